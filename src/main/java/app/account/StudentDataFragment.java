/*
 * Lists the students of one teacher chosen from a spinner and lets each student row trigger a
 * status update on the server. On start the teacher list is fetched and placed in the spinner
 * behind a placeholder entry with id "0". Choosing a real teacher records its id and fetches that
 * teacher's students into the list. A row's delete action sends the student's unique id to
 * updateStatus, and on success the list is fetched again for the recorded teacher. The teachers
 * list and selectedTeacherId are shared between the spinner callback and these reloads.
 */
package app.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.data.model.ApiResponse;
import app.data.model.ClassItem;
import app.data.model.UserRegistration;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.data.request.RequestParams;
import app.ui.adapter.StudentAdapter;
import app.util.DialogUtils;
import app.util.Messages;

import java.util.ArrayList;

public class StudentDataFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener, StudentAdapter.StudentActionListener {
    private FrameLayout layout;
    private RecyclerView list;
    private TextView emptyView;
    private AdView adView;
    private Spinner teacherSpinner;

    /**
     * The same list instance backs the spinner adapter, so a spinner position is also an index
     * into it. It stays null until the teacher request succeeds.
     */
    private ArrayList<ClassItem> teachers;
    /**
     * Id of the teacher whose students are shown, or "0" when the placeholder is selected. It is
     * null before any selection.
     */
    private String selectedTeacherId;

    /**
     * Sends the given id to updateStatus. On success it reloads the students only when a real
     * teacher is recorded, so with the placeholder chosen the list is left as it is. A non-success
     * status shows the generic no-data message rather than the server's text.
     */
    private void submitStudent(String id) {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).updateStatus(buildIdRequest(id))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse apiResponse) {
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), layout, apiResponse.getStatusMessage());
                                DialogUtils.dismissProgress(dialog);
                                if (selectedTeacherId != null && !selectedTeacherId.equalsIgnoreCase("0")) {
                                  loadStudents(selectedTeacherId);
                                }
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
     * Returns a RequestParams with only its teacherId set.
     */
    private RequestParams buildTeacherRequest(String teacherId) {
        RequestParams params = new RequestParams();
        params.teacherId = teacherId;
        return params;
    }

    /**
     * Fetches one teacher's students and installs a fresh StudentAdapter over a copy of the
     * returned list. An empty result or a non-success status hides the list and shows the reason
     * in the empty view.
     */
    private void loadStudents(String teacherId) {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getStudentsByTeacher(buildTeacherRequest(teacherId))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<UserRegistration>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<UserRegistration>> apiResponse) {
                            if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                                ArrayList<UserRegistration> list_data = new ArrayList<>();
                                if (apiResponse.getData().size() > 0) {
                                    list.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    list_data.addAll(apiResponse.getData());
                                    DialogUtils.dismissProgress(dialog);
                                    StudentAdapter studentAdapter = new StudentAdapter(list_data,StudentDataFragment.this);
                                    list.setAdapter(studentAdapter);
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


    /**
     * Fills the spinner. Any server item whose id is "0" has its name replaced by the placeholder
     * text. A further placeholder with id "0" is then inserted at position 0, so the first spinner
     * entry is always the placeholder. For example, server ids 0 and 3 become the list [0
     * placeholder, 0 placeholder, 3 with its name].
     */
    private void loadTeachers() {
        final Dialog dialog = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity()).getClassItems().enqueue(new ApiCallback<ApiResponse<ArrayList<ClassItem>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<ClassItem>> apiResponse) {
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        // Each successful load replaces any earlier list with a new one.
                        teachers = new ArrayList<>();
                        if (apiResponse.getData().size() > 0) {
                            for (int i = 0; i < apiResponse.getData().size(); i++) {
                                String id = apiResponse.getData().get(i).getId();
                                String name = null;
                                if (!id.equalsIgnoreCase("0")) {
                                    name = apiResponse.getData().get(i).getName();
                                } else {
                                    name = "Choose Your Teacher";
                                }
                                ClassItem classItem = new ClassItem(id,name);
                                teachers.add(classItem);
                            }
                            DialogUtils.dismissProgress(dialog);
                            teachers.add(0,new ClassItem("0","Choose Your Teacher"));
                            // ArrayAdapter shows each ClassItem through its toString().
                            ArrayAdapter<ClassItem> arrayAdapter = new ArrayAdapter(getActivity(),
                                    android.R.layout.simple_spinner_item, teachers);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            teacherSpinner.setAdapter(arrayAdapter);
                        } else {
                            // With no teachers the spinner gets no adapter, so onItemSelected is
                            // not reached from it and teachers stays an empty list.
                            DialogUtils.dismissProgress(dialog);
                            DialogUtils.showMessage(getActivity(), layout, Messages.NO_DATA);
                        }
                    } else {
                        DialogUtils.dismissProgress(dialog);
                        DialogUtils.showMessage(getActivity(), layout, apiResponse.getStatusMessage());
                    }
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

    /**
     * Binds the views and registers this fragment for back taps and spinner selections. Teachers
     * load only when a network is reported. Students are not loaded here, only after a spinner
     * selection.
     */
    private void setupViews(View v) {
        TextView toolBarText = v.findViewById(R.id.tv_tool_bar);
        layout = v.findViewById(R.id.fl_student);
        list = v.findViewById(R.id.rv_student_data_list);
        emptyView = v.findViewById(R.id.tv_empty);
        ImageView backImage = v.findViewById(R.id.iv_toolbar_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        teacherSpinner = v.findViewById(R.id.sp_teacher);
        toolBarText.setText("Student Data");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        list.setLayoutManager(linearLayoutManager);
        teacherSpinner.setOnItemSelectedListener(this);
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
        View v = inflater.inflate(R.layout.student_data_list, container, false);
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
     * Passes the student's unique id, not a list position, to the status update.
     */
    @Override
    public void onDelete(UserRegistration info) {
        String unique_id = info.getUniqueId();
        submitStudent(unique_id);
    }

    @Override
    public void onClick(View v) {
        // Back pops the back stack entry named "student_data", inclusive.
        getActivity().getSupportFragmentManager().popBackStack("student_data", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Uses the spinner position directly as an index into teachers, which relies on the adapter
     * being built from that same list with the placeholder at index 0. A real id is stored before
     * the network check, so it is recorded even when offline and later used by the reload in
     * submitStudent.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.sp_teacher) {
            String teacherId = teachers.get(position).getId();
            if (teacherId != null && !teacherId.equalsIgnoreCase("0")) {
                selectedTeacherId = teacherId;
                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    loadStudents(teacherId);
                } else {
                    DialogUtils.showMessage(getActivity(), layout, Messages.NO_INTERNET);
                }
            } else {
                // Choosing the placeholder hides the list and sets the sentinel "0", which stops
                // submitStudent from reloading.
                selectedTeacherId = "0";
                list.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("Choose Teacher");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
