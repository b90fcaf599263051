/*
 * Lists users waiting for approval and lets the viewer approve or reject each one. initViews sets
 * up the recycler, the banner ad and the back arrow, and calls loadApprovals only when a
 * UserProfile is stored and the network is up. Each load failure hides the list and puts a message
 * in emptyView instead. ApprovalAdapter reports row taps through onApprove and onReject, which
 * pass the user's id and status "1" or "2" to updateStatus. A successful update runs loadApprovals
 * again, so the list is rebuilt from a new server response rather than edited in place.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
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

import app.ui.adapter.ApprovalAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.Messages;
import app.util.PreferenceStore;
import app.util.PrefKeys;
import app.data.model.ApiResponse;
import app.data.model.UserInfo;
import app.data.model.UserProfile;
import app.data.request.RequestParams;

import java.util.ArrayList;

public class ApprovalStatusFragment extends Fragment implements View.OnClickListener, ApprovalAdapter.ApprovalListener {

    /**
     * Holds messages about status updates; load results and errors are shown in emptyView instead.
     */
    private FrameLayout messageLayout;

    /**
     * approvalList and emptyView are kept in opposite visibility: the list is VISIBLE only after a
     * successful load that returned at least one user.
     */
    private RecyclerView approvalList;
    private TextView emptyView;
    private AdView adView;

    /**
     * Each call opens its own progress dialog and dismisses it on every path. On success a new
     * adapter replaces the old one, so repeated loads never append to an earlier list.
     */
    private void loadApprovals(){
        Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getApprovalList().enqueue(new ApiCallback<ApiResponse<ArrayList<UserInfo>>>() {
                @Override
                public void onFailure(String failedMessage) {

                    approvalList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(failedMessage);
                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onSuccess(ApiResponse<ArrayList<UserInfo>> apiResponse) {
                    // Compared with the literal "success", ignoring case. Any other status shows
                    // the server's statusMessage in emptyView.
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        // Copies each entry field by field into a new UserInfo in server order:
                        // three entries yield three rows carrying id, name, email, category,
                        // section, teacher name and mobile number.
                        ArrayList<UserInfo> userList = new ArrayList<>();
                        if (apiResponse.getData().size() > 0) {
                            approvalList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            for (int j = 0; j < apiResponse.getData().size(); j++) {
                                String id = apiResponse.getData().get(j).getUserId();
                                String name = apiResponse.getData().get(j).getUserName();
                                String emailId = apiResponse.getData().get(j).getEmailId();
                                String category = apiResponse.getData().get(j).getCategory();
                                String section = apiResponse.getData().get(j).getSection();
                                String teacherName = apiResponse.getData().get(j).getTeacherName();
                                String mobileNumber = apiResponse.getData().get(j).getMobileNumber();

                                userList.add(new UserInfo(id, name, emailId, category, section, teacherName, mobileNumber));
                            }
                            // The fragment is passed as the listener, so row actions arrive in
                            // onApprove and onReject.
                            ApprovalAdapter approvalAdapter = new ApprovalAdapter(getActivity(), userList,ApprovalStatusFragment.this);
                            approvalList.setAdapter(approvalAdapter);
                        } else {
                            // A successful response with an empty list shows Messages.NO_DATA
                            // rather than an empty recycler.
                            approvalList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Messages.NO_DATA);
                        }
                    } else {
                        approvalList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(apiResponse.getStatusMessage());
                    }
                    DialogUtils.dismissDialog(dialog);
                }
            });
        } catch (Exception e) {
            approvalList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Failure and server messages go to messageLayout, not emptyView, so the current list stays on
     * screen while an update fails. The dialog is dismissed on every path.
     */
    private void updateStatus(String userId, String status){
        Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getInstance(getActivity()).updateApprovalStatus(buildStatusRequest(userId, status)).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onFailure(String failedMessage) {
                    DialogUtils.showMessage(getActivity(), messageLayout, failedMessage);
                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onSuccess(ApiResponse apiResponse) {
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        // On success the list is fetched again. loadApprovals opens its own dialog
                        // before this one is dismissed below.
                        DialogUtils.showMessage(getActivity(), messageLayout, "STATUS UPDATED");
                        loadApprovals();
                    } else {
                        DialogUtils.showMessage(getActivity(), messageLayout, apiResponse.getStatusMessage());
                    }
                    DialogUtils.dismissDialog(dialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), messageLayout, Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Only userId and status are set; the other RequestParams fields keep their defaults.
     */
    private RequestParams buildStatusRequest(String userId, String status){
        RequestParams params = new RequestParams();
        params.userId = userId;
        params.status = status;
        return params;
    }

    private void initViews(View masterView) {
        TextView toolbarTitle = masterView.findViewById(R.id.tv_tool_bar);
        messageLayout = masterView.findViewById(R.id.fl_aprrove);
        approvalList = masterView.findViewById(R.id.rv_approval_list);
        emptyView = masterView.findViewById(R.id.tv_empty);

        ImageView backButton = masterView.findViewById(R.id.iv_toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);



        toolbarTitle.setText("Approve Teacher and Student");

        // A vertical, non-reversed layout, so rows appear top to bottom in the order the server
        // sent them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        approvalList.setLayoutManager(linearLayoutManager);

        adView = masterView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Only load the list when a signed-in profile is stored
        UserProfile profile = PreferenceStore.getInstance(getActivity(), PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getObject(PrefKeys.KEY_USER_PROFILE, UserProfile.class);
        // With no stored profile, no request is made and emptyView shows
        // Messages.SOMETHING_WENT_WRONG. With a profile but no network, it shows
        // Messages.NO_INTERNET.
        if (profile != null) {
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                loadApprovals();
            } else {
                approvalList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(Messages.NO_INTERNET);
            }
        } else {
            approvalList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.SOMETHING_WENT_WRONG);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View masterView = inflater.inflate(R.layout.approval_status_fragment, container, false);
        initViews(masterView);
        return masterView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is assigned only in initViews, so this guard covers a fragment whose view was
        // never created; onPause and onResume use the same check.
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
    public void onReject(UserInfo userInfo) {
     // Status "2" marks a rejection and onApprove uses "1"; both strings go to the server
     // unchanged.
     updateStatus(userInfo.getUserId(), "2");
    }

    /**
     * POP_BACK_STACK_INCLUSIVE removes the "approval_status" entry and any entries added above it.
     */
    @Override
    public void onClick(View view) {
        // Back arrow: pop this screen's entry off the back stack
        getActivity().getSupportFragmentManager().popBackStack("approval_status", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onApprove(UserInfo userInfo) {
        updateStatus(userInfo.getUserId(), "1");
    }
}
