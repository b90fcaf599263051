/*
 * Fetches the course list from the API when the network is up and shows it in a vertical
 * RecyclerView through a CoursesAdapter. The whole flow starts from setupViews during
 * onCreateView, so courses load once per view creation unless loadCourses is called again from
 * outside.
 */
package app.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.ui.adapter.CoursesAdapter;
import app.data.model.ApiResponse;
import app.data.model.CourseInfo;
import app.util.DialogUtils;
import app.util.Messages;

import java.util.ArrayList;

public class CoursesFragment extends Fragment {
    private RecyclerView coursesList;
    private LinearLayout courseLayout;

    private void setupData() {
    }

    /**
     * Binds the list and its layout, then attaches the layout manager before fetching. With no
     * network, NO_INTERNET is shown on courseLayout and the list stays empty.
     */
    private void setupViews(View view) {
        coursesList = view.findViewById(R.id.rv_courses);
        courseLayout = view.findViewById(R.id.ll_course);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        coursesList.setLayoutManager(layoutManager);
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            loadCourses();
        } else {
            DialogUtils.showMessage(getActivity(), courseLayout, Messages.NO_INTERNET);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.courses_fragment, container, false);
        setupViews(view);
        setupData();
        return view;
    }

    /**
     * Shows a progress dialog and requests all courses. Only a success status with a non-empty
     * list sets an adapter. Failure, any other status, an empty list and a thrown exception all
     * dismiss the dialog without showing anything, so the list simply stays empty.
     */
    public void loadCourses() {
        final Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getApiService(getActivity())
                    .getCourses()
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<CourseInfo>>>() {
                        @Override
                        public void onFailure(String message) {
                            DialogUtils.dismissDialog(dialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<CourseInfo>> response) {
                            if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS)) {
                                ArrayList<CourseInfo> courseInfoArrayList = new ArrayList<>();
                                // Each item's name, abbreviation and duration are copied into a
                                // new CourseInfo in server order.
                                if (response.getData().size() > 0) {
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        String courseName = response.getData().get(i).getName();
                                        String abbr = response.getData().get(i).getAbbreviation();
                                        String duration = response.getData().get(i).getDuration();
                                        courseInfoArrayList.add(new CourseInfo(courseName, abbr, duration));
                                    }
                                    // The dialog is dismissed before the adapter is set, unlike
                                    // the other branches, which only dismiss it.
                                    DialogUtils.dismissDialog(dialog);
                                    CoursesAdapter adapter = new CoursesAdapter(courseInfoArrayList);
                                    coursesList.setAdapter(adapter);
                                } else {
                                    DialogUtils.dismissDialog(dialog);
                                }
                            } else {
                                DialogUtils.dismissDialog(dialog);
                            }
                        }
                    });
        } catch (Exception e) {
            DialogUtils.dismissDialog(dialog);
        }
    }
}
