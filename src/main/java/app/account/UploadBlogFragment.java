/*
 * Collects a blog title, a description and an optional picked image, and uploads them as one
 * multipart request. A tap on the image view opens a system chooser, and onActivityResult stores
 * the returned Uri in imageUri, which submitBlog later reads. A post tap runs validateAndSubmit.
 * submitBlog then turns the text into a JSON body plus, when an image is attached, a file part,
 * and uploadBlog enqueues the call. A success status clears the text fields and imageUri, so the
 * next post starts with no image.
 */
package app.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.Messages;
import app.data.model.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBlogFragment extends Fragment implements View.OnClickListener {


    private FrameLayout messageLayout;

    private EditText titleInput, descriptionInput;
    private AdView adView;
    private TextView uploadMessage;

    /**
     * Set only by a successful picker result and cleared only after a successful upload; a
     * cancelled pick keeps any earlier image.
     */
    private Uri imageUri;
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so results from other
     * requests are not taken as images.
     */
    private int imageRequestCode = 4;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View masterView = inflater.inflate(R.layout.add_blog_fragment, container, false);
        initViews(masterView);
        return masterView;
    }

    /**
     * image is null when no picture is attached. The dialog is dismissed on every path, and the
     * catch covers errors thrown while building or enqueuing the call.
     */
    private void uploadBlog(RequestBody blogJson, MultipartBody.Part image) {
        Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getInstance(getActivity()).uploadBlog(blogJson, image).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onFailure(String failedMessage) {
                    DialogUtils.showMessage(getActivity(), messageLayout, failedMessage);
                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    // Inputs and the picked image are cleared only when the status matches
                    // STATUS_SUCCESS, ignoring case; the server's status message is shown either way.
                    if (apiResponse.getStatus().equalsIgnoreCase(Messages.STATUS_SUCCESS)) {
                        DialogUtils.dismissDialog(dialog);
                        titleInput.setText("");
                        descriptionInput.setText("");
                        imageUri = null;
                    } else {
                        DialogUtils.dismissDialog(dialog);
                    }
                    DialogUtils.showMessage(getActivity(), messageLayout, apiResponse.getStatusMessage());
                }
            });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), messageLayout, Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Produces an object with keys blog_title and blog_description holding the given strings. If a
     * put fails, the partly filled object is still returned as text.
     */
    private String buildBlogJson(String title,String description){
        JSONObject blogJsonObject = new JSONObject();
        try {
            blogJsonObject.put("blog_title", title);
            blogJsonObject.put("blog_description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blogJsonObject.toString();
    }


    private void initViews(View masterView) {
        TextView toolbarTitle = masterView.findViewById(R.id.tv_tool_bar);
        messageLayout = masterView.findViewById(R.id.fl_blog);
        Button postBlog = masterView.findViewById(R.id.btn_post);
        titleInput = masterView.findViewById(R.id.et_title);
        descriptionInput = masterView.findViewById(R.id.et_description);
        ImageView uploadImage = masterView.findViewById(R.id.iv_image);
        uploadMessage = masterView.findViewById(R.id.tv_upload_message);

        ImageView backButton = masterView.findViewById(R.id.iv_toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);


        toolbarTitle.setText("Add Blog");

        adView = masterView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        uploadImage.setOnClickListener(this::openImagePicker);
        postBlog.setOnClickListener(this::onPostClicked);

    }

    private void openImagePicker(View view) {
        Intent imageIntent = new Intent();
        imageIntent.setType("image/*");
        imageIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(imageIntent, "Select Image from here..."), imageRequestCode);
    }



    private void onPostClicked(View view) {
        validateAndSubmit();
    }

    /**
     * The JSON text travels as its own body labelled multipart/form-data, separate from the image
     * part.
     */
    private void submitBlog(String title,String description) {

        String blogJsonText = buildBlogJson(title,description);

        RequestBody blogJson = RequestBody.create(MediaType.parse("multipart/form-data"), blogJsonText);

        // With an image, the Uri is first turned into a File and wrapped as the "blog_url" part
        // under the file's own name. The network check runs only after that succeeds. Without an
        // image, uploadBlog receives a null part.
        if (imageUri != null) {
            try {
                // requireNonNull throws a NullPointerException here when getActivity() yields null; that
                // exception is not an IOException and escapes this method.
                File originalFile = FileUtils.getFileFromUri(Objects.requireNonNull(getActivity()), imageUri);
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), originalFile);

                MultipartBody.Part multiPartImage = MultipartBody.Part.createFormData("blog_url", originalFile.getName(), requestFile);
                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    uploadBlog(blogJson, multiPartImage);
                } else {
                    DialogUtils.showMessage(getActivity(), messageLayout, Messages.NO_INTERNET);
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.showMessage(getActivity(), messageLayout, Messages.SOMETHING_WENT_WRONG);
            }
        } else {
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                uploadBlog(blogJson, null);
            } else {
                DialogUtils.showMessage(getActivity(), messageLayout, Messages.NO_INTERNET);
            }
        }
    }

    /**
     * Title and then description must be non-empty, and the image is not checked. Only the first
     * gap is reported: both empty shows only "Enter Title".
     */
    private void validateAndSubmit(){

        String title = titleInput.getText().toString();
        String description = descriptionInput.getText().toString();

        if(title.equalsIgnoreCase("")){
            DialogUtils.showMessage(getActivity(), messageLayout, "Enter Title");
        }
        else if(description.equalsIgnoreCase("")){
            DialogUtils.showMessage(getActivity(), messageLayout, "Enter Blog Description");
        }
        else {
            submitBlog(title,description);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is assigned only in initViews, so this guard covers a fragment whose view was
        // never created; onPause and onResume do the same.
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

    /**
     * POP_BACK_STACK_INCLUSIVE removes the "add_blog" entry and any entries added above it.
     */
    @Override
    public void onClick(View view) {
        // Back arrow: pop this screen's entry off the back stack
        getActivity().getSupportFragmentManager().popBackStack("add_blog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled pick or another request code, shows "Upload Image
        // Again" but leaves imageUri unchanged, so an earlier attached image is still sent.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            uploadMessage.setText("Image Attached Successfully");
        }else {
            uploadMessage.setText("Upload Image Again");
        }
    }
}
