/*
 * Lets a user enter a course name, abbreviation and duration and send them to the server as one
 * add-course request. onCreateView inflates the layout, and initViews binds the inputs, the back
 * arrow, the banner ad and the submit handler. A submit tap runs validateAndSubmit, which checks
 * the inputs and connectivity before submitCourse builds the RequestParams and enqueues the call.
 * The callbacks share the three EditText fields and messageLayout.
 */
package app.account;

import android.app.Dialog;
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
import app.util.Messages;
import app.data.model.ApiResponse;
import app.data.request.RequestParams;

public class AddCourseFragment extends Fragment implements View.OnClickListener {


    /**
     * Every message on this screen goes through this container: validation, connectivity and
     * server replies.
     */
    private FrameLayout messageLayout;

    private AdView adView;
    private EditText nameInput, durationInput, abbreviationInput;


    /**
     * The dialog from showProgressDialog is dismissed once on each path: in either callback or in
     * the catch. The catch covers errors thrown while building or enqueuing the call.
     */
    private void submitCourse(String name, String abbreviation, String duration){
        Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getInstance(getActivity()).addCourse(buildCourseRequest(name, abbreviation, duration)).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onFailure(String failedMessage) {
                    DialogUtils.showMessage(getActivity(), messageLayout, failedMessage);

                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    // A status matching Messages.STATUS_SUCCESS in any letter case clears all
                    // three inputs; any other status keeps the typed values so the user can
                    // correct them.
                    if (apiResponse.getStatus().equalsIgnoreCase(Messages.STATUS_SUCCESS)) {
                        DialogUtils.dismissDialog(dialog);
                        nameInput.setText("");
                        abbreviationInput.setText("");
                        durationInput.setText("");
                    } else {
                        DialogUtils.dismissDialog(dialog);
                    }
                    // Runs after both branches, so the server's status message is shown whether or
                    // not the course was added.
                    DialogUtils.showMessage(getActivity(), messageLayout, apiResponse.getStatusMessage());
                }
            });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), messageLayout, Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(dialog);
        }
    }


    /**
     * The strings are copied untrimmed, so an empty abbreviation is sent as an empty string.
     */
    private RequestParams buildCourseRequest(String name,String abbreviation, String duration){
        RequestParams params = new RequestParams();
        params.courseName = name;
        params.courseAbbreviation = abbreviation;
        params.courseDuration = duration;

        return params;
    }

    private void initViews(View masterView) {
        TextView toolbarTitle = masterView.findViewById(R.id.tv_tool_bar);
        messageLayout = masterView.findViewById(R.id.fl_course);
        Button submit = masterView.findViewById(R.id.btn_submit);
        nameInput = masterView.findViewById(R.id.et_course_name);
        abbreviationInput = masterView.findViewById(R.id.et_course_abbreviation);
        durationInput = masterView.findViewById(R.id.et_course_duration);

        ImageView backButton = masterView.findViewById(R.id.iv_toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);


        toolbarTitle.setText("Add Courses");


        adView = masterView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Submit has its own handler, so onClick only ever receives the back arrow.
        submit.setOnClickListener(this::onSubmitClicked);
    }


    private void onSubmitClicked(View view) {
        validateAndSubmit();
    }
    private void validateAndSubmit(){

        String name = nameInput.getText().toString();
        String abbreviation = abbreviationInput.getText().toString();
        String duration = durationInput.getText().toString();


        // Only name and duration are required, checked in that order, so just the first gap is
        // reported: both empty shows only "Enter course Name". Spaces count as input.
        if(name.equalsIgnoreCase("")){
            DialogUtils.showMessage(getActivity(), messageLayout, "Enter course Name");
        }
        else if(duration.equalsIgnoreCase("")){
            DialogUtils.showMessage(getActivity(), messageLayout, "Enter course Duration");
        }
        else {
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                submitCourse(name, abbreviation,duration);
            } else {
                DialogUtils.showMessage(getActivity(), messageLayout, Messages.NO_INTERNET);
            }
        }
    }

    /**
     * POP_BACK_STACK_INCLUSIVE removes the entry named "add_courses" together with any entries
     * added above it.
     */
    @Override
    public void onClick(View view) {
        // Back arrow: pop this screen's entry off the back stack
        getActivity().getSupportFragmentManager().popBackStack("add_courses", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View masterView = inflater.inflate(R.layout.add_courses, container, false);
        initViews(masterView);
        return masterView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is set only in initViews, so it is null if the view was never created; each
        // lifecycle method checks this before forwarding.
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
}
