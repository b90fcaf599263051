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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.data.model.ApiResponse;
import app.data.model.ImageInfo;
import app.data.network.ApiCallback;
import app.data.network.ApiClient;
import app.ui.adapter.SliderAdapter;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import m.b0;
import m.f0;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderUpdateFragment extends Fragment implements View.OnClickListener, SliderAdapter.SliderActionListener {
    private FrameLayout layout;
    private RecyclerView list;
    private TextView emptyView;
    private AdView adView;
    private Uri imageUri;

    /**
     * Builds the JSON text sent as the "img_id" part of the upload. If the put fails, the
     * exception is only printed and "{}" is returned, so the request still goes out without an id.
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
     * Fetches slider images and rebuilds the list adapter. Every outcome, whether success, empty,
     * error status, failure callback or thrown exception, dismisses the progress dialog and sets
     * list and empty-view visibility, so the spinner never stays up.
     */
    private void loadSliders() {
        final Dialog dialog = DialogUtils.showProgress(B());
        try {
            ApiClient.getInstance(B()).getSliders().execute(new ApiCallback<ApiResponse<ArrayList<ImageInfo>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<ImageInfo>> apiResponse) {
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        ArrayList<ImageInfo> list_data = new ArrayList<>();
                        // An empty data list counts as success with nothing to show. The empty
                        // view is used instead of an adapter with no items.
                        if (apiResponse.getData().size() > 0) {
                            list.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Each item is copied into a new ImageInfo of id and url only, so any
                            // other fields of the response item are dropped before reaching the
                            // adapter.
                            for (int i = 0; i < apiResponse.getData().size(); i++) {
                                int id = apiResponse.getData().get(i).getId();
                                String url = apiResponse.getData().get(i).getUrl();
                                ImageInfo info = new ImageInfo(id,url);
                                list_data.add(info);
                            }
                            DialogUtils.dismissProgress(dialog);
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
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR);
            DialogUtils.dismissProgress(dialog);
        }
    }

    private void setupViews(View v) {
        TextView toolBarText = v.findViewById(R.id.tv_tool_bar);
        layout = v.findViewById(R.id.fl_slider);
        list = v.findViewById(R.id.rv_slider_data_list);
        emptyView = v.findViewById(R.id.tv_empty);
        ImageView backImage = v.findViewById(R.id.iv_toolbar_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        toolBarText.setText("Update Slider Data");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(B(), LinearLayoutManager.VERTICAL,
                false);
        list.setLayoutManager(linearLayoutManager);
        adView = v.findViewById(R.id.adView);
        // The ad request is built and loaded before any data call, so the ad appears even when
        // there is no network.
        com.google.android.gms.ads.e adRequest = new com.google.android.gms.ads.e.a().d();
        adView.b(adRequest);

        // Without a connection no request is made. The empty view shows the no-internet text and
        // the list stays hidden.
        if (DialogUtils.isNetworkAvailable(B())) {
            loadSliders();
        } else {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.NO_INTERNET);
        }
    }

    /**
     * Sends the multipart upload. On a "success" status the slider list is reloaded so the new
     * image shows up. The status message is shown whether the server accepts or rejects the
     * upload.
     */
    private void uploadSlider(f0 data, b0.c image) {
        final Dialog dialog = DialogUtils.showProgress(B());
        try {
            ApiClient.getInstance(B()).uploadSlider(data, image)
                    .execute(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(B(), layout, apiResponse.getStatusMessage());
                                loadSliders();
                            } else {
                                DialogUtils.showMessage(B(), layout, apiResponse.getStatusMessage());
                            }
                            DialogUtils.dismissProgress(dialog);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            DialogUtils.showMessage(B(), layout, errorMessage);
                            DialogUtils.dismissProgress(dialog);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(B(), layout, Messages.ERROR);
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

    /**
     * Each of these three lifecycle overrides forwards to the ad view. The null check covers a
     * callback that arrives before setupViews has assigned adView.
     */
    @Override
    public void C0() {
        super.C0();
        if (adView != null) {
            adView.a();
        }
    }

    @Override
    public void N0() {
        super.N0();
        if (adView != null) {
            adView.c();
        }
    }

    @Override
    public void S0() {
        super.S0();
        if (adView != null) {
            adView.d();
        }
    }

    @Override
    public void onClick(View v) {
        // The back button pops the back stack entry named "slider_update", flag 1. That name must
        // match the one used when this fragment was added.
        B().q().i("slider_update", 1);
    }

    @Override
    public void pickImage(ImageInfo info) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 7 must match the check in onActivityResult. The chosen image applies to
        // whichever row is saved next, because the info argument is not stored.
        startActivityForResult(Intent.createChooser(intent, "Select Image from here..."), 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves imageUri unchanged, so an image picked
        // earlier stays attached.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            DialogUtils.showMessage(B(),layout,"IMAGE ATTACHED, PLEASE SAVE IT");
        }
    }

    @Override
    public void uploadImage(ImageInfo info) {
        String img_slider = buildSliderJson(info.getId());
        // The id JSON is sent as its own request body, and the file goes in a part named
        // "slider_img_url".
        f0 data = f0.d(m.a0.g("multipart/form-data"), img_slider);
        if (imageUri != null) {
            try {
                File img = FileUtils.getFile(B(), imageUri);
                f0 slider_img_url = f0.c(m.a0.g("multipart/form-data"), img);
                b0.c image = b0.c.b("slider_img_url", img.getName(), slider_img_url);
                if (DialogUtils.isNetworkAvailable(B())) {
                    uploadSlider(data,image);
                } else {
                    DialogUtils.showMessage(B(), layout, Messages.NO_INTERNET);
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.showMessage(B(), layout, Messages.ERROR);
            }
        } else {
            // Saving before any image has been picked only shows the failed message and sends
            // nothing.
            DialogUtils.showMessage(B(),layout,Messages.FAILED);
        }
    }
}
