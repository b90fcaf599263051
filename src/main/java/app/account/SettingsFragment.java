/*
 * Builds the settings screen: it loads a banner ad, reads the signed-in user's stored profile and
 * shows the option rows allowed for that user type. Each row click is routed through onClick; most
 * options open a screen by adding a fragment into the fl_setting container with a named back stack
 * entry, so back returns here. Logout clears the stored preferences and hands over to the login
 * activity. The ad view follows the fragment's pause, resume and destroy callbacks.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;
import com.selvenix.examfriend.activities.LoginActivity;

import java.util.Objects;

import app.data.model.UserProfile;
import app.util.PrefKeys;
import app.util.PreferenceStore;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled in setupViews and read again in onClick to pick the message screen; it is null when
     * no profile is stored.
     */
    private UserProfile userInfo;
    private FrameLayout settingsFrame;
    /**
     * Kept as a field so the lifecycle callbacks can pause, resume and destroy the ad.
     */
    private AdView adView;

    @SuppressLint("SetTextI18n")
    private void setupViews(View v) {
        TextView toolbarTitle = v.findViewById(R.id.tv_tool_bar);
        toolbarTitle.setText("Settings");
        LinearLayout llLogout = v.findViewById(R.id.ll_logout);
        LinearLayout llApproval = v.findViewById(R.id.ll_approval_status);
        LinearLayout llSendMsg = v.findViewById(R.id.ll_send_message);
        LinearLayout llAddBlog = v.findViewById(R.id.ll_blog);
        LinearLayout llUserStudent = v.findViewById(R.id.ll_list_student);
        LinearLayout llUserTeacher = v.findViewById(R.id.ll_list_teacher);
        LinearLayout llSlider = v.findViewById(R.id.ll_slider);
        LinearLayout llCourses = v.findViewById(R.id.ll_courses);
        TextView tvMsgType = v.findViewById(R.id.tv_sr_msg);
        settingsFrame = v.findViewById(R.id.fl_setting);
        // All eight rows share this fragment as their listener; onClick tells them apart by view
        // id.
        llLogout.setOnClickListener(this);
        llSendMsg.setOnClickListener(this);
        llApproval.setOnClickListener(this);
        llAddBlog.setOnClickListener(this);
        llUserStudent.setOnClickListener(this);
        llUserTeacher.setOnClickListener(this);
        llSlider.setOnClickListener(this);
        llCourses.setOnClickListener(this);
        // Visibility is toggled on these outer containers, while clicks are taken by the inner
        // rows bound above.
        RelativeLayout rlSendMsg = v.findViewById(R.id.rl_send_msg);
        RelativeLayout rlApprovalStatus = v.findViewById(R.id.rl_approval);
        RelativeLayout rlAddBlog = v.findViewById(R.id.rl_blog);
        RelativeLayout rlUserStudent = v.findViewById(R.id.rl_list_student);
        RelativeLayout rlUserTeacher = v.findViewById(R.id.rl_list_teacher);
        RelativeLayout rlSlider = v.findViewById(R.id.rl_slider);
        RelativeLayout rlCourses = v.findViewById(R.id.rl_courses);
        RelativeLayout rlLogout = v.findViewById(R.id.rl_logout);
        adView = v.findViewById(R.id.adView);
        // A default request with no extra targeting or keywords.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The profile is the object stored under USER_DATA in the PREFS_NAME preferences file,
        // read back as a UserProfile.
        userInfo = PreferenceStore.getInstance(getActivity(),PrefKeys.PREFS_NAME,Context.MODE_PRIVATE)
                .getObject(PrefKeys.USER_DATA, UserProfile.class);
        // Without a profile, or with a user type other than 1, 2 or 3, every container keeps the
        // visibility declared in the layout.
        if (userInfo !=null) {
            // user types 1 and 2 only message the admin; type 3 gets every option
            if (userInfo.getUserType().equalsIgnoreCase("1") || userInfo.getUserType().equalsIgnoreCase("2")) {
                tvMsgType.setText("Send/Receive Message \n To / From Admin ");
                rlSendMsg.setVisibility(View.VISIBLE);
                rlLogout.setVisibility(View.VISIBLE);
                rlApprovalStatus.setVisibility(View.GONE);
                rlAddBlog.setVisibility(View.GONE);
                rlUserStudent.setVisibility(View.GONE);
                rlUserTeacher.setVisibility(View.GONE);
                rlSlider.setVisibility(View.GONE);
                rlCourses.setVisibility(View.GONE);
            }  else if (userInfo.getUserType().equalsIgnoreCase("3")) {
                // The same row without the admin suffix, since this user type manages messages
                // with everyone.
                tvMsgType.setText("Send/Receive Message");
                rlSendMsg.setVisibility(View.VISIBLE);
                rlLogout.setVisibility(View.VISIBLE);
                rlApprovalStatus.setVisibility(View.VISIBLE);
                rlAddBlog.setVisibility(View.VISIBLE);
                rlUserStudent.setVisibility(View.VISIBLE);
                rlUserTeacher.setVisibility(View.VISIBLE);
                rlSlider.setVisibility(View.VISIBLE);
                rlCourses.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The activity's fragment manager is used and add, not replace, leaves this settings view
     * underneath; pressing back pops the "add_blog" entry and shows it again. The other open
     * helpers follow the same pattern with a different fragment and back stack name.
     */
    private void openBlogFragment() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = new UploadBlogFragment();
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        transaction.add(R.id.fl_setting,fragment);
        transaction.addToBackStack("add_blog");
        transaction.commit();
    }

    private void openCoursesFragment() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = new AddCourseFragment();
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        transaction.add(R.id.fl_setting,fragment);
        transaction.addToBackStack("add_courses");
        transaction.commit();
    }

    private void openApprovalStatus() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = new ApprovalStatusFragment();
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        transaction.add(R.id.fl_setting,fragment);
        transaction.addToBackStack("approval_status");
        transaction.commit();
    }

    private void openStudentList() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = new StudentDataFragment();
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        transaction.add(R.id.fl_setting,fragment);
        transaction.addToBackStack("student_data");
        transaction.commit();
    }

    private void openTeacherList() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = new TeacherDataFragment();
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        transaction.add(R.id.fl_setting,fragment);
        transaction.addToBackStack("teacher_data");
        transaction.commit();
    }

    /**
     * Clears the PREFS_NAME file, including the stored profile, then starts the login screen.
     * Finishing the host activity removes it from the task, so back from login does not return
     * here.
     */
    private void logout() {
        PreferenceStore.getInstance(getActivity(),"",Context.MODE_PRIVATE).clearPreferences(PrefKeys.PREFS_NAME);
        startActivity(new Intent(getActivity(), LoginActivity.class));
        Objects.requireNonNull(getActivity()).finish();
    }

    private void openSliderUpdate() {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        Fragment fragment = new SliderUpdateFragment();
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        transaction.add(R.id.fl_setting,fragment);
        transaction.addToBackStack("slider_update");
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_fragment,container,false);
        setupViews(v);
        return v;
    }

    /**
     * adView is assigned only in setupViews, so the null checks here and below cover a fragment
     * whose view was never created.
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
     * Dispatches on the clicked row's id; ids not listed fall through to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_logout:
                logout();
                break;
            case R.id.ll_send_message:
                // Types 1 and 2 get ChatFragment with "isFrom" set to "Users"; type 3 gets
                // MessageFragment instead. Any other type opens nothing.
                if (userInfo.getUserType().equalsIgnoreCase("1") || userInfo.getUserType().equalsIgnoreCase("2")) {
                    FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                    Fragment fragment = new ChatFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("isFrom","Users");
                    fragment.setArguments(args);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.fl_setting, fragment);
                    transaction.addToBackStack("receiveMessage");
                    transaction.commit();
                }else if (userInfo.getUserType().equalsIgnoreCase("3")) {
                    FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                    Fragment fragment = new MessageFragment();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.fl_setting, fragment);
                    // This entry is named "setting", unlike the "receiveMessage" entry used for
                    // the chat screen above.
                    transaction.addToBackStack("setting");
                    transaction.commit();
                }
                break;
            case R.id.ll_approval_status:
                openApprovalStatus();
                break;
            case R.id.ll_blog:
                openBlogFragment();
                break;
            case R.id.ll_list_student:
                openStudentList();
                break;
            case R.id.ll_list_teacher:
                openTeacherList();
                break;
            case R.id.ll_slider:
                openSliderUpdate();
                break;
            case R.id.ll_courses:
                openCoursesFragment();
                break;
            default:
                break;
        }
    }
}
