/*
 * Shows the slider images returned by the server in a vertical list and lets an admin replace one.
 * A row's edit action opens a system image picker, and the picked content Uri is kept in a field.
 * A row's save action then uploads that image, together with the row's id, as a multipart request.
 * The loading, empty, error and no-network states all use the same list and empty-text toggle, and
 * each request shows a progress dialog that its callback branches dismiss. After a successful
 * upload the stored Uri is cleared and the list is fetched again.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.data.model.ApiResponse;
import app.data.model.ImageInfo;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.ui.adapter.SliderAdapter;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderUpdateFragment extends Fragment implements View.OnClickListener, SliderAdapter.SliderActionListener {
    private FrameLayout layout;
    private RecyclerView list;
    private TextView emptyView;
    private AdView adView;
    /**
     * Content Uri set in onActivityResult. It is not tied to a row, so the next onSave from any
     * row sends it. It stays set until an upload succeeds.
     */
    private Uri imageUri;

    /**
     * Builds the JSON part of the upload; for example, id 12 gives {"img_id":12}. If put throws,
     * the error is printed and the object's text is returned as it stands.
     */
    private String buildSliderJson(int id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("img_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Fetches all slider images and builds a new adapter each time, so a reload after an upload
     * replaces the whole list. The progress dialog is dismissed on every path, including when the
     * call throws before it is enqueued.
     */
    private void loadSliders() {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getSliders().enqueue(new ApiCallback<ApiResponse<ArrayList<ImageInfo>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<ImageInfo>> apiResponse) {
                    // Only a status equal to "success", in any letter case, counts as success. Any
                    // other status puts the server's message in the empty view.
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        // Each item is copied into a new ImageInfo that holds only its id and url
                        // before it is handed to the adapter.
                        ArrayList<ImageInfo> list_data = new ArrayList<>();
                        if (apiResponse.getData().size() > 0) {
                            list.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            for (int i = 0; i < apiResponse.getData().size(); i++) {
                                int id = apiResponse.getData().get(i).getId();
                                String url = apiResponse.getData().get(i).getUrl();
                                ImageInfo info = new ImageInfo(id,url);
                                list_data.add(info);
                            }
                            DialogUtils.dismissProgress(dialog);
                            // The fragment itself is the adapter's listener, which is how row taps
                            // reach onEdit and onSave.
                            SliderAdapter adapter = new SliderAdapter(list_data,SliderUpdateFragment.this);
                            list.setAdapter(adapter);
                        } else {
                            DialogUtils.dismissProgress(dialog);
                            list.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Messages.NO_DATA);
                        }
                    } else {
                        DialogUtils.dismissProgress(dialog);
                        list.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(apiResponse.getStatusMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    list.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(errorMessage);
                    DialogUtils.dismissProgress(dialog);
                }
            });

        } catch (Exception e) {
            // Reached only if getting the client or enqueueing throws. Server and network failures
            // arrive through the callbacks instead.
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR);
            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Binds the views and starts the first load. The list loads only when a network is reported;
     * otherwise the empty view shows the no-internet message and nothing is requested.
     */
    private void setupViews(View v) {
        TextView toolBarText = v.findViewById(R.id.tv_tool_bar);
        // The root frame is the anchor view passed to every DialogUtils.showMessage call in this
        // fragment.
        layout = v.findViewById(R.id.fl_slider);
        list = v.findViewById(R.id.rv_slider_data_list);
        emptyView = v.findViewById(R.id.tv_empty);
        ImageView backImage = v.findViewById(R.id.iv_toolbar_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        toolBarText.setText("Update Slider Data");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        list.setLayoutManager(linearLayoutManager);
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (DialogUtils.isNetworkAvailable(getActivity())) {
            loadSliders();
        } else {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.NO_INTERNET);
        }
    }

    /**
     * Sends the id part and the image part. On success it clears imageUri, so a second save
     * without picking a new image is refused, and then it reloads the list.
     */
    private void uploadSlider(RequestBody data, MultipartBody.Part image) {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).uploadSlider(data, image)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), layout, apiResponse.getStatusMessage());
                                imageUri = null;
                                loadSliders();
                            } else {
                                DialogUtils.showMessage(getActivity(), layout, apiResponse.getStatusMessage());
                            }
                            DialogUtils.dismissProgress(dialog);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            DialogUtils.showMessage(getActivity(), layout, errorMessage);
                            DialogUtils.dismissProgress(dialog);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), layout, Messages.ERROR);
            DialogUtils.dismissProgress(dialog);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.slider_update_list, container, false);
        setupViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is assigned only in setupViews, so these lifecycle hooks check for null before
        // forwarding to it.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button pops the back stack entry named "slider_update", inclusive. That name must
        // match the one used when this fragment was added.
        getActivity().getSupportFragmentManager().popBackStack("slider_update", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The tapped row's info is not used here; the picked image is matched to a row only when
     * onSave is called. The request code 7 must equal the one checked in onActivityResult.
     */
    @Override
    public void onEdit(ImageInfo info) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image from here..."), 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a data Uri, leaves any earlier imageUri unchanged.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            DialogUtils.showMessage(getActivity(),layout,"IMAGE ATTACHED, PLEASE SAVE IT");
        }
    }

    /**
     * An image must be picked first; with imageUri null this only shows the failed message. The
     * JSON id part and the file part are both typed multipart/form-data, and the file goes under
     * the form field "slider_img_url" with its own file name.
     */
    @Override
    public void onSave(ImageInfo info) {
        String img_slider = buildSliderJson(info.getId());
        RequestBody data = RequestBody.create(MediaType.parse("multipart/form-data"), img_slider);
        if (imageUri != null) {
            try {
                // Turning the Uri into a File can throw IOException. That is reported as a generic
                // error, and no request is made.
                File img = FileUtils.getFile(getActivity(), imageUri);
                RequestBody slider_img_url = RequestBody.create(MediaType.parse("multipart/form-data"), img);
                MultipartBody.Part image = MultipartBody.Part.createFormData("slider_img_url", img.getName(), slider_img_url);
                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    uploadSlider(data,image);
                } else {
                    DialogUtils.showMessage(getActivity(), layout, Messages.NO_INTERNET);
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.showMessage(getActivity(), layout, Messages.ERROR);
            }
        } else {
            DialogUtils.showMessage(getActivity(),layout,Messages.FAILED);
        }
    }
}
