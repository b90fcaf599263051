/*
 * Shows the signed-in user's subjects as a grid and lets the user open, rename, re-image or delete
 * a subject through server calls. initViews reads the stored profile and picks the load path by
 * category id. Categories "1" and "2" load subjects at once from stored ids. Category "3" loads
 * sections into a spinner; choosing a section loads teachers into a second spinner, and choosing a
 * teacher loads the subjects. The chosen sectionId and teacherId are shared state: onSelect passes
 * them to TopicFragment, and the delete and dialog-cancel paths reuse them to redraw the grid,
 * with "0" meaning nothing chosen. Each server call opens a progress dialog and closes it on
 * success, error or a thrown exception, then shows a message or text in tv_empty.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import com.selvenix.examfriend.R;
import app.ui.adapter.SubjectAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import app.data.model.ApiResponse;
import app.data.model.ClassItem;
import app.data.model.Section;
import app.data.model.Subject;
import app.data.model.UserProfile;
import app.data.request.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both spinners, which onItemSelected tells apart by view id. It is
 * also the SubjectAdapter listener, so each card's edit, select and delete actions come back to
 * this fragment.
 */
public class HomeFragment extends Fragment implements SubjectAdapter.SubjectActionListener, AdapterView.OnItemSelectedListener {
    /**
     * Ids taken from the section and teacher spinners. "0" marks the placeholder entry. null means
     * no choice has been made yet, because nothing sets these fields until a spinner reports a
     * selection.
     */
    private String sectionId, teacherId;
    /**
     * Profile read once in initViews. The category branches in the handlers below read its
     * category id.
     */
    private UserProfile userData;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only the
     * image chooser's result is handled there.
     */
    private int PICK_IMAGE_REQUEST = 5;
    /**
     * Teacher spinner rows, rebuilt on each successful loadTeachers with an added placeholder at
     * index 0. onItemSelected indexes this list by spinner position, so it has to match the list
     * behind sp_class's adapter.
     */
    private ArrayList<ClassItem> teachers;
    /**
     * Section spinner rows in the order the server returns them. onItemSelected indexes this list
     * by spinner position.
     */
    private ArrayList<Section> sections;
    private RecyclerView rv_subject;
    private FrameLayout fl_container;
    private Spinner sp_class, sp_section;
    private TextView tv_empty;
    /**
     * Image view of the most recently built edit dialog, replaced each time showEditSubjectDialog
     * runs. onActivityResult and loadSubjectImage both draw into it, so they always act on the
     * newest dialog.
     */
    ImageView iv_sub_img;
    /**
     * This is cleared when an edit dialog is built, so save image sends only an image picked in
     * that dialog.
     */
    private Uri imgUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onEdit(Subject subListModel) {
        showEditSubjectDialog(subListModel);
    }

    @Override
    public void onSelect(Subject subListModel) {
        // Replaces whatever sits in the view with id fl_home_fragment with the topic screen.
        // Adding the transaction to the back stack means Back returns to this grid.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        TopicFragment topicFragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("subjectResponse", subListModel);

        // Category "1" passes its own user id as teacher_id. Category "3" passes both spinner
        // choices. Other categories pass only the subject.
        if (userData.getCategoryId().equalsIgnoreCase("1")) {
            bundle.putSerializable("teacher_id", userData.getUserId());
        } else if (userData.getCategoryId().equalsIgnoreCase("3")) {
            bundle.putSerializable("teacher_id", teacherId);
            bundle.putSerializable("section_id", sectionId);
        }
        topicFragment.setArguments(bundle);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fl_home_fragment, topicFragment);
        transaction.addToBackStack("subjectFragment");
        transaction.commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this callback, so the id of the reporting view decides which branch
        // runs.
        switch (parent.getId()) {
            case R.id.sp_section:
                // position indexes sections directly. A real section triggers a teacher reload.
                // The "0" entry or a null id goes to the reset branch below.
                sectionId = sections.get(position).getId();

                if (sectionId != null && !sectionId.equalsIgnoreCase("0")) {
                    if (DialogUtils.isOnline(getActivity())) {
                        loadTeachers(sectionId);
                    } else {
                        DialogUtils.showMessage(getActivity(), fl_container, Messages.NO_NETWORK);
                    }
                } else {
                    // Both ids go back to "0" so an earlier teacher is not carried into onSelect
                    // or into the reload rules in resetSelection and the delete refresh.
                    teacherId = "0";
                    sectionId = "0";
                    rv_subject.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText("Choose Your Section");
                }
                break;
            case R.id.sp_class:
                // Skips events that arrive before any teacher list has loaded. Index 0 is always
                // the added placeholder with id "0", which leads to the teacher prompt.
                if (teachers != null && teachers.size() > 0) {
                    teacherId = teachers.get(position).getId();
                    if (teacherId != null) {
                        if (!teacherId.equalsIgnoreCase("0")) {
                            if (DialogUtils.isOnline(getActivity())) {
                                String section_id;
                                // Category "3" uses the section chosen in the spinner, and other
                                // categories use the section stored in the profile. For example,
                                // category "3" with section "4" and teacher "9" chosen calls
                                // loadSubjects("4", "9").
                                if (userData.getCategoryId().equalsIgnoreCase("3")) {
                                    section_id = sectionId;
                                } else {
                                    section_id = userData.getSectionId();
                                }

                                loadSubjects(section_id, teacherId);
                            } else {
                                rv_subject.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                                tv_empty.setText(Messages.NO_NETWORK);
                            }
                        } else {
                            rv_subject.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText("Choose Your Teacher");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDelete(Subject subListModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do You Really Want to Delete this Subject? All the Topics ,Documents related to this subject will also get deleted.");
        builder.setTitle("Subject Delete");

        // The delete runs only from the positive button. confirmDeleteSubject checks the network
        // and then closes this dialog itself.
        builder.setPositiveButton("Delete",
                (dialog, id) -> confirmDeleteSubject(subListModel, dialog, id));

        builder.setNegativeButton("No",
                (dialog, id) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Sends the delete. On success it redraws the grid by the same rules as resetSelection: a real
     * section and teacher reload subjects for category "3", a "0" teacher shows the teacher
     * prompt, and a "0" section resets both ids and shows the section prompt.
     */
    private void deleteSubject(String subId) {
        Dialog progress = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity())
                    .deleteSubject(buildDeleteRequest(subId))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase("success")
                            ) {
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                                // If no section or no teacher was ever chosen (null), the grid is
                                // left as it is and only the server message is shown.
                                if (sectionId != null) {
                                    if (!sectionId.equalsIgnoreCase("0")) {
                                        if (teacherId != null) {
                                            if (!teacherId.equalsIgnoreCase("0")) {
                                                if (DialogUtils.isOnline(getActivity())) {
                                                    // Only category "3" reloads here. Other categories
                                                    // see the message alone.
                                                    if (userData.getCategoryId().equalsIgnoreCase("3")) {
                                                        loadSubjects(sectionId, teacherId);
                                                    }
                                                } else {
                                                    rv_subject.setVisibility(View.GONE);
                                                    tv_empty.setVisibility(View.VISIBLE);
                                                    tv_empty.setText(Messages.NO_NETWORK);
                                                }
                                            } else {
                                                rv_subject.setVisibility(View.GONE);
                                                tv_empty.setVisibility(View.VISIBLE);
                                                tv_empty.setText("Choose Your Teacher");
                                            }
                                        }
                                    } else {
                                        teacherId = "0";
                                        sectionId = "0";
                                        rv_subject.setVisibility(View.GONE);
                                        tv_empty.setVisibility(View.VISIBLE);
                                        tv_empty.setText("Choose Your Section");
                                    }
                                }
                            } else {
                                // A non-success status shows the server's message and leaves the
                                // grid unchanged.
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                            }

                            DialogUtils.dismissDialog(progress);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.dismissDialog(progress);
                            DialogUtils.showMessage(getActivity(), fl_container, message);
                        }
                    });

        } catch (Exception e) {
            // Catches failures thrown while building or enqueueing the call. Failures of the call
            // itself arrive through onError instead.
            DialogUtils.dismissDialog(progress);
            DialogUtils.showMessage(getActivity(), fl_container, Messages.GENERIC_ERROR);
        }
    }

    /**
     * Each request builder sets only the fields named for its call and leaves the other
     * RequestParams fields unset.
     */
    private RequestParams buildUpdateNameRequest(String subId, String subName) {
        RequestParams params = new RequestParams();
        params.subjectId = subId;
        params.subjectName = subName;
        return params;
    }

    private RequestParams buildDeleteRequest(String subId) {
        RequestParams params = new RequestParams();
        params.subjectId = subId;
        return params;
    }

    private RequestParams buildClassTeacherRequest(String sectionId, String teacherId) {
        RequestParams params = new RequestParams();
        params.sectionId = sectionId;
        params.teacherId = teacherId;
        return params;
    }

    private RequestParams buildSectionIdRequest(String sectionId) {
        RequestParams params = new RequestParams();
        params.sectionId = sectionId;
        return params;
    }

    /**
     * Builds the JSON text sent as a form part beside the uploaded image. For example, subject id
     * "12" becomes {"sub_id":"12"}. A null id drops the key and gives {}, because JSONObject.put
     * with a null value removes the mapping.
     */
    private String buildSubIdJson(String subId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sub_id", subId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    //Alert Dialog for editing subject name and image
    private void showEditSubjectDialog(Subject subListModel) {
        imgUri = null;
        androidx.appcompat.app.AlertDialog.Builder mBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Inflated without a parent because the dialog supplies its own container. All lookups
        // below must go through this view, not the fragment's layout.
        View dialog_view_upd_sub = getLayoutInflater().inflate(R.layout.dialog_update_sub, null);
        mBuilder.setView(dialog_view_upd_sub);
        ImageView iv_et_name = dialog_view_upd_sub.findViewById(R.id.iv_et_name);
        ImageView iv_save_name = dialog_view_upd_sub.findViewById(R.id.iv_save_name);
        EditText et_name = dialog_view_upd_sub.findViewById(R.id.et_name);
        TextView tv_sub_name = dialog_view_upd_sub.findViewById(R.id.tv_sub_name);
        Button btn_cancel = dialog_view_upd_sub.findViewById(R.id.btn_cancel);
        ImageView iv_et_img = dialog_view_upd_sub.findViewById(R.id.iv_et_img);
        ImageView iv_save_img = dialog_view_upd_sub.findViewById(R.id.iv_save_img);
        // Kept in the field so onActivityResult can preview a picked image inside this same
        // dialog.
        iv_sub_img = dialog_view_upd_sub.findViewById(R.id.sub_img);
        LinearLayout rl_send_msg = dialog_view_upd_sub.findViewById(R.id.rl_send_msg);

        androidx.appcompat.app.AlertDialog dialog = mBuilder.create();
        // Touch-outside and Back are both disabled. The only close path set up here is the cancel
        // button, which also redraws the grid.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        tv_sub_name.setText(subListModel.getSubjectName());
        // Server image paths are joined onto the base URL. The logo shows while loading and the
        // error icon if the load fails.
        Picasso.get().load(ApiClient.getBaseUrl(getActivity()) + subListModel.getImageUrl()).placeholder(R.drawable.logo_icon).error(R.drawable.ic_error).into(iv_sub_img);

        //Subject Name Click Listener
        iv_et_name.setOnClickListener(v -> {
            // Tapping the pencil swaps the name label for the edit field, which starts empty
            // because showNameView clears it, and shows the save icon.
            iv_save_name.setVisibility(View.VISIBLE);
            iv_et_name.setVisibility(View.GONE);
            tv_sub_name.setVisibility(View.GONE);
            et_name.setVisibility(View.VISIBLE);
        });

        //Save the subject name
        iv_save_name.setOnClickListener(v -> {
            // Only a truly empty field counts as no change: the label comes back with the old name
            // and nothing is sent. Text made only of spaces is not empty, so it is sent as the new
            // name.
            if (!et_name.getText().toString().isEmpty()) {
                if (DialogUtils.isOnline(getActivity())) {
                    updateSubjectName(subListModel.getSubjectId(),
                            et_name.getText().toString(),
                            iv_et_name,
                            iv_save_name,
                            et_name,
                            tv_sub_name,
                            subListModel.getSubjectName());
                } else {
                    // Offline, the row returns to the old name first. The message then shows
                    // inside the dialog's rl_send_msg rather than over the fragment.
                    showNameView(iv_et_name, iv_save_name, et_name, tv_sub_name, subListModel.getSubjectName());
                    DialogUtils.showMessage(getActivity(), rl_send_msg, Messages.NO_NETWORK);
                }
            } else {
                showNameView(iv_et_name, iv_save_name, et_name, tv_sub_name, subListModel.getSubjectName());
            }
        });

        //Save the subject image
        iv_save_img.setOnClickListener(v -> {
            // The subject id travels as a separate JSON body part, paired with the file part named
            // sub_image.
            final String json = buildSubIdJson(subListModel.getSubjectId());

            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), json);

            // Pressing save without picking an image in this dialog only restores the current
            // image and sends nothing.
            if (imgUri != null) {
                try {
                    // FileUtils turns the content URI into a File. An IOException here goes to the
                    // catch below.
                    File file = FileUtils.getFile(getActivity(), imgUri);
                    RequestBody requestFile =
                            RequestBody.create(MediaType.parse("multipart/form-data"), file);

                    // MultipartBody.Part is used to send also the actual file name
                    MultipartBody.Part subImage = MultipartBody.Part.createFormData("sub_image", file.getName(), requestFile);

                    // The network is checked only after the file and its parts are built.
                    if (DialogUtils.isOnline(getActivity())) {
                        uploadSubjectImage(body, subImage, iv_et_img, iv_save_img, subListModel.getImageUrl());
                    } else {
                        // Offline, the dialog shows the server's current image again, dropping the
                        // preview. imgUri stays set, so pressing save again later can still send
                        // the picked image.
                        loadSubjectImage(iv_et_img, iv_save_img, subListModel.getImageUrl());
                        DialogUtils.showMessage(getActivity(), fl_container, Messages.NO_NETWORK);
                    }

                } catch (IOException e) {
                    // If the picked URI cannot be turned into a file, the dialog says so and falls
                    // back to the current image.
                    e.printStackTrace();
                    loadSubjectImage(iv_et_img, iv_save_img, subListModel.getImageUrl());
                    DialogUtils.showMessage(getActivity(), rl_send_msg, Messages.GENERIC_ERROR);
                }
            } else {
                loadSubjectImage(iv_et_img, iv_save_img, subListModel.getImageUrl());
            }
        });

        //Change the subject image
        iv_et_img.setOnClickListener(v -> {
            // The save icon appears before any image is picked. If the chooser returns nothing,
            // imgUri keeps its earlier value; in a freshly built dialog that value is null, and
            // save then only restores the current image.
            iv_et_img.setVisibility(View.GONE);
            iv_save_img.setVisibility(View.VISIBLE);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult with PICK_IMAGE_REQUEST.
            startActivityForResult(Intent.createChooser(intent, "Select Image from here..."), PICK_IMAGE_REQUEST);
        });

        dialog.show();

        //Cancel btn click event
        btn_cancel.setOnClickListener(v -> resetSelection(dialog, v));
    }

    /**
     * Binds the views, registers this fragment on both spinners, then reads the saved profile and
     * starts the load path for its category.
     */
    private void initViews(View view) {
        rv_subject = view.findViewById(R.id.rv_subject);
        fl_container = view.findViewById(R.id.fl_home_fragment);
        FrameLayout fl_class_spin = view.findViewById(R.id.fl_spin);
        FrameLayout fl_section_spin = view.findViewById(R.id.fl_section_spin);
        CircleImageView profile_photo = view.findViewById(R.id.user_profile_photo);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_section = view.findViewById(R.id.tv_section);
        sp_class = view.findViewById(R.id.sp_class);
        sp_section = view.findViewById(R.id.sp_section);
        TextView tv_class = view.findViewById(R.id.tv_class);
        tv_empty = view.findViewById(R.id.tv_empty);
        // Two subject cards per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_subject.setLayoutManager(gridLayoutManager);
        sp_class.setOnItemSelectedListener(this);
        sp_section.setOnItemSelectedListener(this);

        //Get data from Shared PReferences
        userData = PreferenceStore
                .open(getActivity(), PrefKeys.PREF_NAME, Context.MODE_PRIVATE)
                .read(PrefKeys.KEY_USER, UserProfile.class);

        // With no stored profile, the header stays empty and nothing loads.
        if (userData != null) {
            tv_name.setText(userData.getUserName());
            tv_section.setText(userData.getSection());
            // An empty image string shows the default profile icon directly instead of handing an
            // empty path to Picasso.
            if (!userData.getProfileImage().equalsIgnoreCase("")) {
                Picasso.get().load(userData.getProfileImage()).placeholder(R.drawable.profile_icon).error(R.drawable.profile_icon).into(profile_photo);
            } else {
                profile_photo.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
            }

            // Category "1" hides the teacher picker and loads subjects using the user's own id as
            // the teacher id.
            if (userData.getCategoryId().equalsIgnoreCase("1")) {
                fl_class_spin.setVisibility(View.GONE);
                tv_class.setVisibility(View.GONE);
                if (DialogUtils.isOnline(getActivity())) {
                    loadSubjects(userData.getSectionId(), userData.getUserId());
                } else {
                    rv_subject.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(Messages.NO_NETWORK);
                }
            } else if (userData.getCategoryId().equalsIgnoreCase("2")) {
                // Category "2" shows the stored teacher name as plain text and loads subjects for
                // the stored section and teacher.
                fl_class_spin.setVisibility(View.GONE);
                tv_class.setVisibility(View.VISIBLE);
                tv_class.setText(userData.getTeacherName());
                if (DialogUtils.isOnline(getActivity())) {
                    loadSubjects(userData.getSectionId(), userData.getTeacherId());
                } else {
                    rv_subject.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(Messages.NO_NETWORK);
                }
            } else if (userData.getCategoryId().equalsIgnoreCase("3")) {
                // Category "3" swaps both header labels for spinners. Subjects load only after a
                // section and then a teacher are chosen in onItemSelected.
                fl_class_spin.setVisibility(View.VISIBLE);
                tv_class.setVisibility(View.GONE);
                fl_section_spin.setVisibility(View.VISIBLE);
                tv_section.setVisibility(View.GONE);
                if (DialogUtils.isOnline(getActivity())) {
                    loadSections();
                } else {
                    rv_subject.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(Messages.NO_NETWORK);
                }
            }
        }
    }

    /**
     * Fetches sections into sp_section. Choosing a section from them starts the section, teacher,
     * subject chain in onItemSelected.
     */
    private void loadSections() {
        Dialog progress = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity())
                    .getSections()
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<Section>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<Section>> response) {
                            if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {
                                // A fresh list on every successful response, so sections never
                                // holds entries from an earlier load.
                                sections = new ArrayList<>();
                                if (response.getData().size() > 0) {

                                    for (int i = 0; i < response.getData().size(); i++) {
                                        String sec_id = response.getData().get(i).getId();
                                        String sec_name;
                                        // The server's own entry with id "0" is labelled as the
                                        // prompt, and choosing it resets the selection in
                                        // onItemSelected. No extra placeholder is added for
                                        // sections.
                                        if (sec_id.equalsIgnoreCase("0")) {
                                            sec_name = "Choose Your Section";
                                        } else {
                                            sec_name = response.getData().get(i).getName();
                                        }

                                        Section section = new Section(sec_id, sec_name);
                                        sections.add(section);
                                    }
                                    DialogUtils.dismissDialog(progress);

                                    ArrayAdapter<Section> sectionAdapter =
                                            new ArrayAdapter<>(
                                                    getActivity(),
                                                    android.R.layout.simple_spinner_item,
                                                    sections);

                                    sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sp_section.setAdapter(sectionAdapter);
                                } else {
                                    // An empty section list shows the no-data message and sets no
                                    // adapter.
                                    DialogUtils.dismissDialog(progress);
                                    DialogUtils.showMessage(getActivity(), fl_container, Messages.NO_DATA);
                                }
                            } else {
                                DialogUtils.dismissDialog(progress);
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                            }
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), fl_container, message);
                            DialogUtils.dismissDialog(progress);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), fl_container, Messages.GENERIC_ERROR);
            DialogUtils.dismissDialog(progress);
        }
    }

    /**
     * Fetches the teachers of one section into sp_class. Each rebuild starts with an added
     * placeholder whose id is "0".
     */
    private void loadTeachers(String sectionId) {
        Dialog progress = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity())
                    .getTeachers(buildSectionIdRequest(sectionId))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<ClassItem>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<ClassItem>> response) {
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                teachers = new ArrayList<>();
                                if (response.getData().size() > 0) {

                                    for (int i = 0; i < response.getData().size(); i++) {
                                        // This local shadows the teacherId field, so building the
                                        // list never changes the current teacher choice.
                                        String teacherId = response.getData().get(i).getId();
                                        String teacherName;
                                        // A server entry with id "0" gets the prompt label, the
                                        // same way sections do.
                                        if (teacherId.equalsIgnoreCase("0")) {
                                            teacherName = "Choose Your Teacher";
                                        } else {
                                            teacherName = response.getData().get(i).getName();
                                        }

                                        ClassItem teacher = new ClassItem(teacherId, teacherName);
                                        teachers.add(teacher);
                                    }
                                    DialogUtils.dismissDialog(progress);

                                    // The placeholder is inserted after the loop, so position 0 is
                                    // always the prompt and server entries start at 1. For
                                    // example, two teachers from the server give three spinner
                                    // rows, with positions 1 and 2 mapping to the teachers.
                                    teachers.add(0, new ClassItem("0", "Choose Your Teacher"));
                                    ArrayAdapter<ClassItem> classAdapter =
                                            new ArrayAdapter<>(
                                                    getActivity(),
                                                    android.R.layout.simple_spinner_item,
                                                    teachers);

                                    classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sp_class.setAdapter(classAdapter);
                                } else {
                                    DialogUtils.dismissDialog(progress);
                                    // An empty teacher list shows the no-data message and leaves
                                    // sp_class with whatever adapter it had.
                                    DialogUtils.showMessage(getActivity(), fl_container, Messages.NO_DATA);
                                }
                            } else {
                                DialogUtils.dismissDialog(progress);
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                            }
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), fl_container, message);
                            DialogUtils.dismissDialog(progress);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), fl_container, Messages.GENERIC_ERROR);
            DialogUtils.dismissDialog(progress);
        }


    }

    /**
     * Fetches the subjects for one section and teacher and fills the grid. Every result path makes
     * either the grid or tv_empty visible and hides the other.
     */
    private void loadSubjects(String section_id, String teacher_id) {
        Dialog progress = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity())
                    .getSubjects(buildClassTeacherRequest(section_id, teacher_id))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<Subject>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<Subject>> response) {
                            if (response.getStatus().equalsIgnoreCase("success")
                            ) {
                                // Copies only id, name and image path into new Subject objects for
                                // the adapter.
                                ArrayList<Subject> subjects = new ArrayList<>();
                                if (response.getData().size() > 0) {
                                    // The grid is made visible before the items are copied, and
                                    // the adapter is set after the progress dialog closes.
                                    rv_subject.setVisibility(View.VISIBLE);
                                    tv_empty.setVisibility(View.GONE);
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        String subject_id = response.getData().get(i).getSubjectId();
                                        String subject_name = response.getData().get(i).getSubjectName();
                                        String image_url = response.getData().get(i).getImageUrl();
                                        Subject subject = new Subject(subject_id, subject_name, image_url);
                                        subjects.add(subject);
                                    }
                                    DialogUtils.dismissDialog(progress);

                                    // A new adapter is built on each load, with this fragment as
                                    // the listener, so card actions reach onEdit, onSelect and
                                    // onDelete.
                                    SubjectAdapter subjectListAdapter = new SubjectAdapter(getActivity(), subjects, HomeFragment.this);
                                    rv_subject.setAdapter(subjectListAdapter);
                                } else {
                                    DialogUtils.dismissDialog(progress);
                                    rv_subject.setVisibility(View.GONE);
                                    tv_empty.setVisibility(View.VISIBLE);
                                    tv_empty.setText(Messages.NO_DATA);
                                }
                            } else {
                                // A non-success status puts the server's message where the grid
                                // was.
                                DialogUtils.dismissDialog(progress);
                                rv_subject.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                                tv_empty.setText(response.getStatusMessage());
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // A call failure shows its message in tv_empty, so an empty grid
                            // always carries a reason.
                            rv_subject.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(message);
                            DialogUtils.dismissDialog(progress);
                        }
                    });

        } catch (Exception e) {
            // An exception while starting the call falls back to the generic error text.
            rv_subject.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(Messages.GENERIC_ERROR);
            DialogUtils.dismissDialog(progress);
        }


    }

    private void confirmDeleteSubject(Subject subListModel, DialogInterface dialog, int id) {
        // Offline, no delete is sent and only the message shows. In both cases the confirmation
        // dialog closes.
        if (DialogUtils.isOnline(getActivity())) {
            deleteSubject(subListModel.getSubjectId());
        } else {
            DialogUtils.showMessage(getActivity(), fl_container, Messages.NO_NETWORK);
        }
        dialog.dismiss();
    }

    /**
     * Sends the new name, then returns the dialog's name row to view mode. On success the row
     * shows the server's returned data; on any failure it shows old_name.
     */
    private void updateSubjectName(String sub_id, String sub_name, ImageView iv_et_name, ImageView iv_save_name,
                                   EditText et_name, TextView tv_sub_name, String old_name) {
        Dialog progress = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity())
                    .updateSubjectName(buildUpdateNameRequest(sub_id, sub_name))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase("success")
                            ) {
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                                // The label shows the response data as text, so the name on screen
                                // is whatever the server returns, not what was typed.
                                showNameView(iv_et_name, iv_save_name, et_name, tv_sub_name, response.getData().toString());
                            } else {
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                                // A non-success status shows the server message and puts the old
                                // name back.
                                showNameView(iv_et_name, iv_save_name, et_name, tv_sub_name, old_name);
                            }
                            DialogUtils.dismissDialog(progress);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), fl_container, message);
                            showNameView(iv_et_name, iv_save_name, et_name, tv_sub_name, old_name);
                            DialogUtils.dismissDialog(progress);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), fl_container, Messages.GENERIC_ERROR);
            showNameView(iv_et_name, iv_save_name, et_name, tv_sub_name, old_name);
            DialogUtils.dismissDialog(progress);

        }


    }

    /**
     * Returns the name row to view mode: pencil and label shown, save icon and field hidden, and
     * the field emptied so the next edit starts blank.
     */
    private void showNameView(ImageView iv_et_name, ImageView iv_save_name, EditText et_name, TextView tv_sub_name, String name) {
        iv_et_name.setVisibility(View.VISIBLE);
        iv_save_name.setVisibility(View.GONE);
        et_name.setVisibility(View.GONE);
        tv_sub_name.setVisibility(View.VISIBLE);
        tv_sub_name.setText(name);
        et_name.setText("");
    }

    /**
     * Uploads the picked image. On success the dialog shows the path the server returns. The
     * non-success, onError and exception paths all restore old_image.
     */
    private void uploadSubjectImage(RequestBody body, MultipartBody.Part subImage, ImageView iv_et_img, ImageView iv_save_img
            , String old_image) {
        Dialog progress = DialogUtils.showProgress(getActivity());
        try {
            ApiClient.getInstance(getActivity())
                    .uploadSubjectImage(body, subImage)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                                // The response data is used as a server-relative image path and
                                // joined onto the base URL in loadSubjectImage.
                                loadSubjectImage(iv_et_img, iv_save_img, response.getData().toString());
                            } else {
                                DialogUtils.showMessage(getActivity(), fl_container, response.getStatusMessage());
                                loadSubjectImage(iv_et_img, iv_save_img, old_image);
                            }
                            DialogUtils.dismissDialog(progress);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), fl_container, message);
                            loadSubjectImage(iv_et_img, iv_save_img, old_image);
                            DialogUtils.dismissDialog(progress);
                        }
                    });

        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), fl_container, Messages.GENERIC_ERROR);
            loadSubjectImage(iv_et_img, iv_save_img, old_image);
            DialogUtils.dismissDialog(progress);
        }
    }

    /**
     * Puts the image row back in view mode and loads url, joined onto the server base, into the
     * current dialog's image. url must therefore be a server-relative path.
     */
    private void loadSubjectImage(ImageView iv_et_img, ImageView iv_save_img, String url) {
        iv_et_img.setVisibility(View.VISIBLE);
        iv_save_img.setVisibility(View.GONE);
        Picasso.get().load(ApiClient.getBaseUrl(getActivity()) + url).placeholder(R.drawable.logo_icon).error(R.drawable.ic_error).into(iv_sub_img);
    }

    // Shows the picked image in the edit dialog
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this fragment's chooser that carries a URI is kept. A
        // cancelled chooser leaves imgUri unchanged.
        if (requestCode == PICK_IMAGE_REQUEST
                && resultCode == Activity.RESULT_OK
                && data != null
                && data.getData() != null) {

            imgUri = data.getData();
            // Previews the pick in the open dialog. Nothing is uploaded until the save icon is
            // pressed.
            Picasso.get().load(imgUri).placeholder(R.drawable.logo_icon).error(R.drawable.ic_error).into(iv_sub_img);
        }
    }

    /**
     * Closes the edit dialog and redraws the grid from the current spinner choices, using the same
     * rules as the refresh after a delete.
     */
    private void resetSelection(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
        if (sectionId != null) {
            if (!sectionId.equalsIgnoreCase("0")) {
                // A section chosen while no teacher has been chosen yet (null) leaves the grid
                // untouched.
                if (teacherId == null) {
                    return;
                }
                if (!teacherId.equalsIgnoreCase("0")) {
                    if (DialogUtils.isOnline(getActivity())) {
                        // Only category "3" reloads here. Other categories keep the grid they
                        // have.
                        if (userData.getCategoryId().equalsIgnoreCase("3")) {
                            loadSubjects(sectionId, teacherId);
                        }
                    } else {
                        rv_subject.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText(Messages.NO_NETWORK);
                    }
                } else {
                    rv_subject.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText("Choose Your Teacher");
                }
            } else {
                // A "0" section resets both ids and shows the section prompt, the same as choosing
                // the placeholder in the section spinner.
                teacherId = "0";
                sectionId = "0";
                rv_subject.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setText("Choose Your Section");
            }
        }
    }
}
