/*
 * Runs the sign-up form. On start it loads a category list. Once a category other than "0" is
 * picked it loads a section list, and when the category is "2" it loads a class list for the
 * chosen section; each list goes into its own spinner. onItemSelected copies spinner choices into
 * the shared id and name fields. onClick then checks the text fields and those ids in a fixed
 * order before submitRegistration builds a JSON body and an optional image part for
 * postRegistration. A picked profile image arrives through onActivityResult with request code 1,
 * and a successful post opens LoginActivity and finishes this screen.
 */
package com.selvenix.examfriend.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.selvenix.examfriend.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.InputValidator;
import app.util.Messages;

import app.data.model.ApiResponse;
import app.data.model.ClassItem;
import app.data.model.Section;
import app.data.model.UserCategory;
import app.data.request.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Spinner categorySpinner, sectionSpinner, teacherSpinner;
    private RelativeLayout rootLayout;
    private EditText userNameField, mobileField, emailField, passwordField;
    private ImageView registerButton;
    private LinearLayout sectionLayout, classLayout;
    private CircleImageView profilePhoto;
    /**
     * Backing lists for the three spinners; onItemSelected indexes them by spinner position, so
     * each must be the same list that spinner's adapter shows.
     */
    ArrayList<UserCategory> categories;
    ArrayList<Section> sections;
    ArrayList<ClassItem> teachers;
    /**
     * Current selections; "0" means no choice, and null means the matching spinner has not
     * reported a choice yet.
     */
    private String categoryId, teacherId, sectionId;
    private String categoryName, teacherName, sectionName;
    /**
     * Set only by a successful image pick; while null the registration is sent without an image
     * part.
     */
    Uri imageUri;


    /**
     * The activity itself handles all three spinners and both clickable views, telling them apart
     * by view id.
     */
    private void setListeners() {
        categorySpinner.setOnItemSelectedListener(this);
        sectionSpinner.setOnItemSelectedListener(this);
        teacherSpinner.setOnItemSelectedListener(this);
        registerButton.setOnClickListener(this);
        profilePhoto.setOnClickListener(this);
    }


    /**
     * Wraps the section id as the request for that section's class list.
     */
    private RequestParams buildSectionRequest(String sectionId) {
        RequestParams params = new RequestParams();
        params.sectionId = sectionId;
        return params;
    }


    /**
     * The keys here are the field names sent in the registration body. A JSONException from put is
     * only logged, and whatever was added so far is still returned as text.
     */
    private String buildRegistrationJson(String category_id, String section_id, String teacher_id, String user_name, String email_id, String user_pass, String category_name, String section_name, String teacher_name, String user_mobile_number) {

        JSONObject json = new JSONObject();
        try {
            json.put("category_id", category_id);
            json.put("section_id", section_id);
            json.put("teacher_id", teacher_id);
            json.put("user_name", user_name);
            json.put("email_id", email_id);
            json.put("password", user_pass);
            json.put("category", category_name);
            json.put("section", section_name);
            json.put("teacher_name", teacher_name);
            json.put("mobile_number", user_mobile_number);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void initViews() {

        rootLayout = findViewById(R.id.rlayout);
        categorySpinner = findViewById(R.id.sp_category);
        sectionSpinner = findViewById(R.id.sp_section);
        teacherSpinner = findViewById(R.id.sp_teacher_id);
        userNameField = findViewById(R.id.et_user_name);
        mobileField = findViewById(R.id.user_mobile_number);
        emailField = findViewById(R.id.user_email_id);
        passwordField = findViewById(R.id.et_user_pass);
        registerButton = findViewById(R.id.btn_register);
        classLayout = findViewById(R.id.ll_class);
        sectionLayout = findViewById(R.id.ll_section);
        profilePhoto = findViewById(R.id.user_profile_photo);


        // The category list is fetched only when a network is reported; otherwise the spinner is
        // left without an adapter and a snackbar says so.
        if (DialogUtils.isNetworkAvailable(this)) {
            loadCategories();
        } else {
            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_INTERNET);
        }

    }

    private void submitRegistration(String category_id, String section_id, String teacher_id, String user_name, String email_id, String user_pass, String category_name, String section_name, String teacher_name, String user_mobile_number) {


        String registrationJson = buildRegistrationJson(category_id, section_id, teacher_id, user_name, email_id, user_pass, category_name, section_name, teacher_name, user_mobile_number);
        // The JSON text is sent as its own multipart part with a form-data media type, next to the
        // optional image part.
        RequestBody registerRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), registrationJson);

        if (imageUri != null) {
            try {

                // If the Uri cannot be turned into a file, nothing is posted and the user is told.
                File userImage = FileUtils.getFileFromUri(this, imageUri);
                // The file itself becomes the image body; the server gets it under the part name
                // "user_img_url" with the file's own name.
                RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), userImage);
                MultipartBody.Part imageFilePart = MultipartBody.Part.createFormData("user_img_url", userImage.getName(), imageBody);

                // The network check comes after the file conversion, so a failed conversion shows
                // the generic message even when offline.
                if (DialogUtils.isNetworkAvailable(RegisterActivity.this)) {
                    postRegistration(registerRequestBody, imageFilePart);
                } else {
                    DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_INTERNET);
                }


            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.SOMETHING_WENT_WRONG);
            }
        } else {

            if (DialogUtils.isNetworkAvailable(RegisterActivity.this)) {
                // A null part sends the registration with no image.
                postRegistration(registerRequestBody, null);
            } else {
                DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_INTERNET);
            }
        }
    }

    /**
     * Fetches categories, drops any with id "3", puts a "Choose One" entry with id "0" at index 0
     * and shows the list in categorySpinner. Example: server ids 1, 2 and 3 give spinner rows 0, 1
     * and 2 holding ids "0", "1" and "2".
     */
    public void loadCategories() {

        // The dialog is dismissed on every path: success, empty list, non-success status, failure
        // callback and an exception thrown while queuing.
        Dialog progressDialog = DialogUtils.showProgressDialog(RegisterActivity.this);

        try {


            ApiClient.getInstance(this).getCategories().enqueue(new ApiCallback<ApiResponse<ArrayList<UserCategory>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<UserCategory>> response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS)) {

                        // A fresh list replaces the old one, and it is the list the adapter below
                        // shows, which keeps onItemSelected's positions in step with the rows.
                        categories = new ArrayList<>();

                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                String catId = response.getData().get(i).getCategoryId();
                                String cat = response.getData().get(i).getCategory();
                                UserCategory category = new UserCategory(catId, cat);
                                if (!catId.equalsIgnoreCase("3")) {
                                    categories.add(category);
                                }
                            }
                            DialogUtils.dismissDialog(progressDialog);

                            // Inserted after filtering, so position 0 is always the unselected
                            // entry whatever the server returns.
                            categories.add(0, new UserCategory("0", "Choose One"));

                            // ArrayAdapter shows each item's toString in the spinner rows.
                            ArrayAdapter<UserCategory> adapter = new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_item, categories);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            categorySpinner.setAdapter(adapter);


                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_DATA);
                        }

                    } else {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, response.getStatusMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, errorMessage);
                    DialogUtils.dismissDialog(progressDialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.SERVER_ERROR);
            DialogUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Fetches the classes for the given section into teachers and teacherSpinner, following the
     * same dialog and status handling as loadCategories. Rows whose id is "0" are labelled "Choose
     * One", and a "Choose One" entry with id "0" is also put at index 0.
     */
    public void loadTeachers(String sectionId) {

        Dialog progressDialog = DialogUtils.showProgressDialog(RegisterActivity.this);

        try {


            // The section id goes to the server wrapped by buildSectionRequest.
            ApiClient.getInstance(this).getTeachers(buildSectionRequest(sectionId)).enqueue(new ApiCallback<ApiResponse<ArrayList<ClassItem>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<ClassItem>> response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS)) {

                        teachers = new ArrayList<>();

                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                String classId = response.getData().get(i).getClassId();
                                String className;
                                if (!classId.equalsIgnoreCase("0")) {
                                    className = response.getData().get(i).getClassName();
                                } else {
                                    className = "Choose One";
                                }
                                ClassItem classItem = new ClassItem(classId, className);

                                teachers.add(classItem);
                            }
                            DialogUtils.dismissDialog(progressDialog);

                            // Position 0 is the unselected entry, which onClick rejects for
                            // category "2" by its "0" id.
                            teachers.add(0, new ClassItem("0", "Choose One"));

                            ArrayAdapter<ClassItem> adapter = new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_item, teachers);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            teacherSpinner.setAdapter(adapter);


                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_DATA);
                        }

                    } else {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, response.getStatusMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, errorMessage);
                    DialogUtils.dismissDialog(progressDialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.SERVER_ERROR);
            DialogUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Fetches sections into sections and sectionSpinner. Unlike the other two lists, no leading
     * entry is inserted: only rows with id "0" are shown as "Choose One", and every other row
     * keeps the server's name in the server's order.
     */
    public void loadSections() {

        Dialog progressDialog = DialogUtils.showProgressDialog(RegisterActivity.this);

        try {


            ApiClient.getInstance(this).getSections().enqueue(new ApiCallback<ApiResponse<ArrayList<Section>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<Section>> response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS)) {

                        sections = new ArrayList<>();

                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                String id = response.getData().get(i).getSectionId();
                                String name;
                                if (!id.equalsIgnoreCase("0")) {
                                    name = response.getData().get(i).getSection();
                                } else {
                                    name = "Choose One";
                                }
                                Section section = new Section(id, name);

                                sections.add(section);
                            }
                            DialogUtils.dismissDialog(progressDialog);

                            ArrayAdapter<Section> adapter = new ArrayAdapter<>(RegisterActivity.this, android.R.layout.simple_spinner_item, sections);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sectionSpinner.setAdapter(adapter);


                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_DATA);
                        }

                    } else {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, response.getStatusMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, errorMessage);
                    DialogUtils.dismissDialog(progressDialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.SERVER_ERROR);
            DialogUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * On a success status the server's message is shown in a toast and LoginActivity replaces this
     * screen. Any other status or a failure leaves the form as filled in and shows the message in
     * a snackbar.
     */
    public void postRegistration(RequestBody json, MultipartBody.Part file) {
        Dialog progressDialog = DialogUtils.showProgressDialog(RegisterActivity.this);
        try {

            ApiClient.getInstance(this).register(json, file).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS)) {
                        DialogUtils.showToast(RegisterActivity.this, response.getStatusMessage());
                        DialogUtils.dismissDialog(progressDialog);
                        // The dialog is dismissed before this screen finishes and the next one
                        // starts.
                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                        RegisterActivity.this.finish();

                    } else {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, response.getStatusMessage());
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, errorMessage);
                    DialogUtils.dismissDialog(progressDialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.SERVER_ERROR);
            DialogUtils.dismissDialog(progressDialog);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser started with request code 1 is handled; a cancelled pick or an empty
        // result leaves imageUri as it was.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // imageUri is stored before decoding, so even if the preview fails with an
            // IOException, submitRegistration still tries to send this image.
            imageUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // Glide loads the decoded bitmap into the circular preview.
                com.bumptech.glide.Glide.with(this).asBitmap().load(bitmap).into(profilePhoto);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_category:

                // Category change: a real category shows the section row and loads sections. "0"
                // hides the row and resets the section and class ids to "0".
                categoryId = categories.get(position).getCategoryId();
                categoryName = categories.get(position).getCategory();

                if (categoryId != null) {
                    if (!categoryId.equalsIgnoreCase("0")) {
                        sectionLayout.setVisibility(View.VISIBLE);
                        if (DialogUtils.isNetworkAvailable(RegisterActivity.this)) {
                            loadSections();
                        } else {
                            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_INTERNET);
                        }
                    } else {
                        sectionLayout.setVisibility(View.GONE);
                        teacherId = "0";
                        sectionId = "0";
                    }
                } else {
                    // A null id from the list is turned into "0" for all three ids, so onClick
                    // treats it as no choice.
                    sectionLayout.setVisibility(View.GONE);
                    teacherId = "0";
                    sectionId = "0";
                    categoryId = "0";
                }
                break;
            case R.id.sp_section:

                // Section change: only category "2" shows the class row and loads that section's
                // classes. Any other category, or section "0", hides the class row and sets
                // teacherId to "0", so onClick has no class to check.
                sectionId = sections.get(position).getSectionId();
                sectionName = sections.get(position).getSection();

                if (categoryId != null) {
                    if (categoryId.equalsIgnoreCase("0")) {
                        sectionLayout.setVisibility(View.GONE);
                        classLayout.setVisibility(View.GONE);
                        teacherId = "0";
                        sectionId = "0";
                    } else {
                        if (sectionId != null) {
                            if (!sectionId.equalsIgnoreCase("0")) {
                                // Category "2" is the only one that needs a class, matching the
                                // branch in onClick.
                                if (categoryId.equalsIgnoreCase("2")) {
                                    classLayout.setVisibility(View.VISIBLE);
                                    if (DialogUtils.isNetworkAvailable(RegisterActivity.this)) {
                                        loadTeachers(sectionId);
                                    } else {
                                        DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, Messages.NO_INTERNET);
                                    }
                                } else {
                                    classLayout.setVisibility(View.GONE);
                                    teacherId = "0";
                                }
                            } else {
                                classLayout.setVisibility(View.GONE);
                                teacherId = "0";
                            }
                        } else {
                            classLayout.setVisibility(View.GONE);
                            teacherId = "0";
                        }
                    }
                } else {
                    sectionLayout.setVisibility(View.GONE);
                    classLayout.setVisibility(View.GONE);
                    teacherId = "0";
                    sectionId = "0";
                    categoryId = "0";
                }
                break;
            case R.id.sp_teacher_id:

                // The class choice just records its id and name; onClick checks them only for
                // category "2".
                teacherId = teachers.get(position).getClassId();
                teacherName = teachers.get(position).getClassName();

                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        // Set again on every resume, including a return from the image chooser.
        rootLayout.setAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                String user_name = userNameField.getText().toString();
                String email_id = emailField.getText().toString();
                String mobile_number = mobileField.getText().toString();
                String password = passwordField.getText().toString();
                // A missing id (e.g. lists not loaded) counts as nothing selected
                if (categoryId != null && !categoryId.equalsIgnoreCase("0")) {
                    if (sectionId != null && !sectionId.equalsIgnoreCase("0")) {
                        // The checks run in order: name, email present, email format, password
                        // present, password length, mobile present, mobile length. The first
                        // failure sets an error on its field, and nothing is sent.
                        if (user_name.isEmpty()) {

                            userNameField.setError("Enter Full Name");
                        } else {
                            if (email_id.isEmpty()) {

                                emailField.setError("Enter Email Id");
                            } else {
                                if (InputValidator.isValidEmail(email_id)) {

                                    if (password.isEmpty()) {

                                        passwordField.setError("Enter Password");
                                    } else {
                                        // Example: a 7-character password fails here, an
                                        // 8-character one passes.
                                        if (password.length() < 8) {

                                            passwordField.setError("Password Length Cannot be less than 8 Character");
                                        } else {
                                            if (mobile_number.isEmpty()) {

                                                mobileField.setError("Enter Mobile Number");
                                            } else {
                                                // Only mobile numbers of exactly 10 characters pass.
                                                if (mobile_number.length() != 10) {

                                                    mobileField.setError("Mobile Number Cannot be less or more than 10 Character");
                                                } else {
                                                    // These locals start empty and are filled only on
                                                    // the paths that submit.
                                                    String category_id = "", section_id = "", teacher_id = "";
                                                    String category_name = "", teacher_name = "", section_name = "";
                                                    // Category "2" needs a chosen class; every other
                                                    // category sends teacher id "0" and an empty teacher
                                                    // name.
                                                    if (categoryId.equalsIgnoreCase("2")) {
                                                        if (teacherId != null && !teacherId.equalsIgnoreCase("0")) {
                                                            category_id = categoryId;
                                                            section_id = sectionId;
                                                            teacher_id = teacherId;
                                                            category_name = categoryName;
                                                            section_name = sectionName;
                                                            teacher_name = teacherName;
                                                            submitRegistration(category_id, section_id, teacher_id, user_name, email_id, password, category_name, section_name, teacher_name, mobile_number);
                                                        } else {

                                                            DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, "Select Your Class");
                                                        }
                                                    } else {
                                                        category_id = categoryId;
                                                        section_id = sectionId;
                                                        category_name = categoryName;
                                                        section_name = sectionName;
                                                        teacher_id = "0";
                                                        teacher_name = "";
                                                        submitRegistration(category_id, section_id, teacher_id, user_name, email_id, password, category_name, section_name, teacher_name, mobile_number);
                                                    }


                                                }
                                            }
                                        }
                                    }
                                } else {

                                    emailField.setError("Enter Valid Email Id");
                                }
                            }
                        }
                    } else {

                        // Reached when no section is chosen, including when the section list never
                        // loaded.
                        DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, "Select Primary/Secondary");
                    }
                } else {

                    DialogUtils.showSnackbar(RegisterActivity.this, rootLayout, "Select Teacher/Student");
                }
                break;

            case R.id.user_profile_photo:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 must match the check in onActivityResult; the chooser offers only
                // image types.
                startActivityForResult(Intent.createChooser(intent, "Select Image from here..."), 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initViews needs the layout set first and starts the category load; setListeners then
        // attaches this activity as the handler.
        initViews();
        setListeners();
    }

}
