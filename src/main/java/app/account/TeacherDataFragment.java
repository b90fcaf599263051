/*
 * Lists every teacher returned by the server and lets each row trigger a status update for that
 * teacher. The list is fetched once the view is created, provided a network is reported, and
 * fetched again after each successful update so the rows match the server. Each request shows a
 * progress dialog that its callback branches and the enqueue catch dismiss. Load failures appear
 * in the empty view, while update results appear as a message anchored on the root frame. The
 * banner ad follows the fragment's pause, resume and destroy callbacks.
 */
package app.account;

import android.app.Dialog;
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
import app.data.model.UserRegistration;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.data.request.RequestParams;
import app.ui.adapter.TeacherAdapter;
import app.util.DialogUtils;
import app.util.Messages;

import java.util.ArrayList;

public class TeacherDataFragment extends Fragment implements View.OnClickListener, TeacherAdapter.TeacherActionListener {
    private FrameLayout layout;
    private RecyclerView list;
    private TextView emptyView;
    private AdView adView;

    /**
     * Backs the current TeacherAdapter. It is replaced by a new list on each successful load and
     * is not edited in place here.
     */
    private ArrayList<UserRegistration> teachers;

    /**
     * Sends the teacher's unique id to updateStatus. Only a "success" status, in any letter case,
     * reloads the list. Any other status shows the generic no-data message, and a transport
     * failure shows the failed message instead of the server's text.
     */
    private void submitTeacher(String id) {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).updateStatus(buildIdRequest(id))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), layout, apiResponse.getStatusMessage());
                                DialogUtils.dismissProgress(dialog);
                                loadTeachers();
                            } else {
                                DialogUtils.dismissProgress(dialog);
                                DialogUtils.showMessage(getActivity(), layout, Messages.NO_DATA);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            DialogUtils.showMessage(getActivity(), layout, Messages.FAILED);
                            DialogUtils.dismissProgress(dialog);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), layout, Messages.ERROR);
            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Returns a RequestParams with only its id set.
     */
    private RequestParams buildIdRequest(String id) {
        RequestParams params = new RequestParams();
        params.id = id;
        return params;
    }

    /**
     * Fetches all teachers. A non-empty result makes the list visible and installs a new adapter,
     * while an empty result or a non-success status hides the list and shows the reason in the
     * empty view.
     */
    private void loadTeachers() {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getTeachers()
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<UserRegistration>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<UserRegistration>> apiResponse) {
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                teachers = new ArrayList<>();
                                if (apiResponse.getData().size() > 0) {
                                    list.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    teachers.addAll(apiResponse.getData());
                                    TeacherAdapter teacherAdapter = new TeacherAdapter(teachers,TeacherDataFragment.this);
                                    list.setAdapter(teacherAdapter);
                                    DialogUtils.dismissProgress(dialog);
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
            // Reached only if getting the client or enqueueing throws. Server and network errors
            // arrive through the callbacks instead.
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR);
            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Binds the views, shows the back arrow wired to onClick, and starts the first load. Without a
     * network nothing is requested, and the empty view shows the no-internet message.
     */
    private void setupViews(View v) {
        TextView toolBarText = v.findViewById(R.id.tv_tool_bar);
        // The root frame is the anchor for every DialogUtils.showMessage call in this fragment.
        layout = v.findViewById(R.id.fl_teacher);
        list = v.findViewById(R.id.rv_teacher_data_list);
        emptyView = v.findViewById(R.id.tv_empty);
        ImageView backImage = v.findViewById(R.id.iv_toolbar_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        toolBarText.setText("Teacher Data");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        list.setLayoutManager(linearLayoutManager);
        adView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            loadTeachers();
        } else {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.NO_INTERNET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.teacher_data_list, container, false);
        setupViews(v);
        return v;
    }
    /**
     * adView is assigned only in setupViews, so each lifecycle hook checks for null before
     * forwarding to it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * TeacherAdapter calls this for a row's delete action. The row's unique id, not its position,
     * identifies the teacher sent to the status update.
     */
    @Override
    public void onDelete(UserRegistration info) {
        String unique_id = info.getUniqueId();
        submitTeacher(unique_id);
    }

    @Override
    public void onClick(View v) {
        // Back pops the back stack entry named "teacher_data", inclusive.
        getActivity().getSupportFragmentManager().popBackStack("teacher_data", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
