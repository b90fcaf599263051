/*
 * Shows the signed-in user's profile, read from a stored UserProfile, and lets each field be
 * edited in place: photo, name, mobile number, section and password. In onClick, each field's edit
 * icon switches that row into edit mode. Its save icon checks the input and connectivity, then
 * calls an update endpoint through ApiClient. On success, the callback copies the server's
 * returned value into the shared userProfile, writes it back to PreferenceStore, and calls the
 * matching show*Display method, which rebuilds display mode from userProfile. The section list is
 * fetched only when section editing starts, and a successful password change clears stored
 * preferences and returns to login.
 */
package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.selvenix.examfriend.R;
import com.selvenix.examfriend.activities.LoginActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.data.request.RequestParams;
import app.data.model.ApiResponse;
import app.data.model.UserProfile;
import app.data.model.Section;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for all ten edit and save icons and as the section spinner's
 * selection listener, so onClick and onItemSelected tell sources apart by view id.
 */
public class AccountFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Parent view handed to every DialogUtils.showMessage call in this class.
     */
    private FrameLayout snackbarContainer;
    private CircleImageView profileImage;
    /**
     * Each field has an edit/save icon pair where one is visible at a time: an edit click hides
     * edit and shows save, and the show*Display methods switch them back.
     */
    private ImageView editImageButton,saveImageButton;
    private TextView nameText;
    private EditText nameInput;
    private ImageView editNameButton,saveNameButton;
    private TextView mobileText;
    private EditText mobileInput;
    private ImageView editMobileButton, saveMobileButton;
    private TextView categoryText;
    private LinearLayout sectionLayout;
    private TextView sectionText;
    private FrameLayout sectionSpinnerContainer;
    private Spinner sectionSpinner;
    private ImageView editSectionButton,saveSectionButton;
    private TextView emailText;
    private LinearLayout changePasswordLayout;
    private TextView passwordText;
    private EditText oldPasswordInput,newPasswordInput,retypePasswordInput;
    private ImageView editPasswordButton,savePasswordButton;

    /**
     * Set only in onActivityResult; while null, the save-image click just restores display mode
     * without a request.
     */
    private Uri selectedImageUri;

    /**
     * Filled by populateProfile and changed in place by every successful save callback before it
     * is written back; the show*Display methods read from it, so it is the source of every
     * refreshed value. onClick dereferences it, so it must be non-null before any edit or save
     * click.
     */
    private UserProfile userProfile;
    /**
     * Rebuilt on each successful loadSections; onItemSelected indexes it by spinner position, so
     * it must keep the same order as the adapter built from it.
     */
    private ArrayList<Section> sections;
    /**
     * Id of the last spinner row reported by onItemSelected; null until one is reported, and the
     * placeholder id "0" is rejected when saving.
     */
    private String selectedSectionId;

    /**
     * Null-checked in the lifecycle methods, which forward pause, resume and destroy to the ad.
     */
    private AdView adView;

    /**
     * Dereferences the view fields, so it must run after bindViews; onCreateView keeps that order.
     */
    private void setClickListeners(){
        editImageButton.setOnClickListener(this);
        saveImageButton.setOnClickListener(this);
        editSectionButton.setOnClickListener(this);
        saveSectionButton.setOnClickListener(this);
        editNameButton.setOnClickListener(this);
        saveNameButton.setOnClickListener(this);
        editMobileButton.setOnClickListener(this);
        saveMobileButton.setOnClickListener(this);
        editPasswordButton.setOnClickListener(this);
        savePasswordButton.setOnClickListener(this);
        sectionSpinner.setOnItemSelectedListener(this);
    }
    /**
     * Produces the text {"user_id": id} sent as the first part of the image upload; if put threw,
     * the empty object "{}" would be returned instead.
     */
    private String buildUserJson(String user_id){
        JSONObject user = new JSONObject();
        try {
            user.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user.toString();
    }
    /**
     * Each build*Request helper fills userId plus exactly one other field on a fresh
     * RequestParams; which service method receives it decides how it is used.
     */
    private RequestParams buildNameRequest(String userId,String name){
        RequestParams request = new RequestParams();
        request.userId = userId;
        request.userName = name;
        return request;
    }
    private RequestParams buildMobileRequest(String userId,String mobile){
        RequestParams request = new RequestParams();
        request.userId = userId;
        request.mobileNumber = mobile;
        return request;
    }
    private RequestParams buildPasswordRequest(String userId,String password){
        RequestParams request = new RequestParams();
        request.userId = userId;
        request.password = password;
        return request;
    }
    /**
     * Shows a wait dialog and fetches the section list asynchronously to fill the spinner; every
     * exit path, onError, the end of onSuccess and the catch block, dismisses that dialog.
     */
    private void loadSections(){
        Dialog waitDialog = DialogUtils.showProgressDialog(getActivity());
        try{
            ApiClient.getService(getActivity())
                    .getSections()
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<Section>>>() {
                        @Override
                        public void onError(String error) {
                            DialogUtils.showMessage(getActivity(),snackbarContainer,error);
                            DialogUtils.dismissDialog(waitDialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<Section>> response) {
                            // Any other status shows the server's message and leaves the spinner's
                            // previous adapter in place.
                            if(response.getStatus().equalsIgnoreCase(Messages.STATUS_SUCCESS)){
                                // A new list on each success keeps repeated edits from stacking
                                // duplicate rows.
                                sections = new ArrayList<>();
                                if(response.getData().size()>0){
                                    for(int i=0;i<response.getData().size();i++){
                                        String sectionId = response.getData().get(i).getId();
                                        String sectionName;
                                        // The row with id "0" is relabelled as a placeholder:
                                        // server rows (0, any name) and (5, "B") become "Choose
                                        // One" and "B", and saving with "0" selected is refused in
                                        // onClick.
                                        if(sectionId.equalsIgnoreCase("0")){
                                            sectionName ="Choose One";
                                        }else {
                                            sectionName = response.getData().get(i).getName();
                                        }
                                        Section section = new Section(sectionId, sectionName);
                                        sections.add(section);
                                    }
                                    // ArrayAdapter shows each Section through its toString();
                                    // spinner position i is sections index i, which onItemSelected
                                    // relies on.
                                    ArrayAdapter<Section> dataAdapter = new ArrayAdapter<Section>(getActivity(),android.R.layout.simple_spinner_item,sections);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sectionSpinner.setAdapter(dataAdapter);
                                }else {
                                    DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.NO_DATA_FOUND);
                                }
                            }else {
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                            }
                            DialogUtils.dismissDialog(waitDialog);
                        }
                    });
        }catch (Exception e){
            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(waitDialog);
        }
    }
    /**
     * Carries userId and sectionId for updateSection, built like the other request helpers.
     */
    private RequestParams buildSectionRequest(String userId,String sectionId){
        RequestParams request = new RequestParams();
        request.userId = userId;
        request.sectionId = sectionId;
        return request;
    }
    /**
     * Starts the banner ad loading, looks up every view this class uses, and finishes with
     * populateProfile, which needs the text views already assigned.
     */
    private void bindViews(View rootView){
        adView = rootView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        snackbarContainer = rootView.findViewById(R.id.fl_account_details);

        profileImage = rootView.findViewById(R.id.user_profile_photo);
        editImageButton  = rootView.findViewById(R.id.iv_et_image);
        saveImageButton  = rootView.findViewById(R.id.iv_save_img);
        nameText = rootView.findViewById(R.id.tv_name);
        nameInput = rootView.findViewById(R.id.et_name);
        editNameButton = rootView.findViewById(R.id.iv_et_name);
        saveNameButton = rootView.findViewById(R.id.iv_save_name);
        mobileText = rootView.findViewById(R.id.tv_user_mobile_number);
        mobileInput = rootView.findViewById(R.id.et_mobile_number);
        editMobileButton = rootView.findViewById(R.id.iv_et_mobile_number);
        saveMobileButton = rootView.findViewById(R.id.iv_save_mobile_number);
        categoryText = rootView.findViewById(R.id.tv_category);
        sectionLayout = rootView.findViewById(R.id.ll_section);
        sectionText = rootView.findViewById(R.id.tv_section);
        sectionSpinnerContainer = rootView.findViewById(R.id.fl_sp_section);
        sectionSpinner = rootView.findViewById(R.id.sp_section);
        editSectionButton = rootView.findViewById(R.id.iv_et_section);
        saveSectionButton = rootView.findViewById(R.id.iv_save_section);
        emailText = rootView.findViewById(R.id.tv_email);
        changePasswordLayout = rootView.findViewById(R.id.ll_et_change_pass);
        passwordText = rootView.findViewById(R.id.tv_password);
        oldPasswordInput = rootView.findViewById(R.id.et_old_password);
        newPasswordInput = rootView.findViewById(R.id.et_new_password);
        retypePasswordInput = rootView.findViewById(R.id.et_new_retype_password);
        editPasswordButton = rootView.findViewById(R.id.iv_et_password);
        savePasswordButton = rootView.findViewById(R.id.iv_save_password);

        populateProfile();
    }
    /**
     * Clears the stored user preferences, opens LoginActivity, and finishes the host activity so
     * this screen is removed from the back stack.
     */
    private void redirectToLogin(){
        PreferenceStore.getInstance(getActivity(),"",Context.MODE_PRIVATE).clear(PrefKeys.USER_PREFS);
        Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(logoutIntent);
        getActivity().finish();
    }
    /**
     * Reads the UserProfile stored under USER_PROFILE; if none is found, every view keeps its
     * layout default and userProfile stays null.
     */
    private void populateProfile(){
        userProfile = PreferenceStore.getInstance(getActivity(),PrefKeys.USER_PREFS, Context.MODE_PRIVATE).getObject(PrefKeys.USER_PROFILE,UserProfile.class);
        if(userProfile != null){
            nameText.setText(userProfile.getUserName());
            categoryText.setText(userProfile.getCategory());
            mobileText.setText(userProfile.getMobileNumber());
            sectionText.setText(userProfile.getSection());
            // An empty image string shows the default icon; otherwise Picasso loads the URL,
            // showing profile_icon while loading and ic_error on failure.
            if(!userProfile.getProfileImage().equalsIgnoreCase("")){
                Picasso.get()
                        .load(userProfile.getProfileImage())
                        .placeholder(R.drawable.profile_icon)
                        .error(R.drawable.ic_error)
                        .into(profileImage);
            }else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
            }
            // teacherId "0" with categoryId "1" shows the section row, "0" with "3" hides it, and
            // a non-"0" teacherId with categoryId "2" shows it. Any other pair, such as teacherId
            // "0" with categoryId "2", leaves the row's layout visibility unchanged.
            if(userProfile.getTeacherId().equalsIgnoreCase("0") && userProfile.getCategoryId().equalsIgnoreCase("1")){
                sectionLayout.setVisibility(View.VISIBLE);
            }else if(userProfile.getTeacherId().equalsIgnoreCase("0") && userProfile.getCategoryId().equalsIgnoreCase("3")){
                sectionLayout.setVisibility(View.GONE);
            }else if(!userProfile.getTeacherId().equalsIgnoreCase("0") && userProfile.getCategoryId().equalsIgnoreCase("2")){
                sectionLayout.setVisibility(View.VISIBLE);
            }
            emailText.setText(userProfile.getEmailId());
            passwordText.setText(userProfile.getPassword());
        }
    }
    /**
     * Returns the mobile row to display mode and reloads the text from userProfile. After a failed
     * save the old number reappears, and after success the server's value does; the input is
     * cleared so the next edit starts empty.
     */
    private void showMobileDisplay(){
        editMobileButton.setVisibility(View.VISIBLE);
        saveMobileButton.setVisibility(View.GONE);
        mobileInput.setVisibility(View.GONE);
        mobileText.setVisibility(View.VISIBLE);
        mobileText.setText(userProfile.getMobileNumber());
        mobileInput.setText("");
    }
    /**
     * Same switch for the name row, reading userProfile.getUserName() and clearing the name input.
     */
    private void showNameDisplay(){
        editNameButton.setVisibility(View.VISIBLE);
        saveNameButton.setVisibility(View.GONE);
        nameInput.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(userProfile.getUserName());
        nameInput.setText("");
    }
    /**
     * Hides the three-field password layout; unlike the name and mobile rows, it leaves the typed
     * text in those fields.
     */
    private void showPasswordDisplay(){
        editPasswordButton.setVisibility(View.VISIBLE);
        savePasswordButton.setVisibility(View.GONE);
        passwordText.setVisibility(View.VISIBLE);
        changePasswordLayout.setVisibility(View.GONE);
        passwordText.setText(userProfile.getPassword());
    }
    /**
     * Hides the spinner container and shows the section name held in userProfile, which
     * saveSection updates on success.
     */
    private void showSectionDisplay(){
        sectionSpinnerContainer.setVisibility(View.GONE);
        saveSectionButton.setVisibility(View.GONE);
        editSectionButton.setVisibility(View.VISIBLE);
        sectionText.setVisibility(View.VISIBLE);
        sectionText.setText(userProfile.getSection());
    }
    /**
     * Reloads the photo from the stored URL, which replaces any local preview from
     * onActivityResult when an upload fails or is skipped; here both the placeholder and the error
     * image are profile_icon.
     */
    private void showImageDisplay(){
        editImageButton.setVisibility(View.VISIBLE);
        saveImageButton.setVisibility(View.GONE);
        if(!userProfile.getProfileImage().equalsIgnoreCase("")){
            Picasso.get()
                    .load(userProfile.getProfileImage())
                    .placeholder(R.drawable.profile_icon)
                    .error(R.drawable.profile_icon)
                    .into(profileImage);
        }else {
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
        }
    }
    /**
     * Same pattern as the other save methods: show a wait dialog, enqueue the update, and on every
     * outcome show a message, restore display mode and dismiss the dialog.
     */
    private void saveMobile(String userId, final String mobile){
        Dialog waitDialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getService(getActivity())
                    .updateMobileNumber(buildMobileRequest(userId,mobile))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onError(String error) {
                            DialogUtils.showMessage(getActivity(),snackbarContainer,error);
                            showMobileDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            if(response.getStatus().equalsIgnoreCase("success")){
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                                PreferenceStore store = PreferenceStore.getInstance(getActivity(),PrefKeys.USER_PREFS,Context.MODE_PRIVATE);
                                // Stores the string form of the response data rather than the
                                // mobile argument, so the row shows what the server returned.
                                userProfile.setMobileNumber(response.getData().toString());
                                store.putObject(PrefKeys.USER_PROFILE,userProfile);
                                // Each save callback follows putObject with commit, persisting the
                                // changed profile under USER_PROFILE.
                                store.commit();
                            }else {
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                            }
                            showMobileDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }
                    });
        }catch (Exception e){
            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.SOMETHING_WENT_WRONG);
            showMobileDisplay();
            DialogUtils.dismissDialog(waitDialog);
        }
    }
    /**
     * Sends the new password; on success it saves the returned value and sends the user back to
     * login.
     */
    private void savePassword(String userId,String password){
        Dialog waitDialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getService(getActivity())
                    .updatePassword(buildPasswordRequest(userId,password))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onError(String error) {
                            DialogUtils.showMessage(getActivity(),snackbarContainer,error);
                            showPasswordDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            if(response.getStatus().equalsIgnoreCase("success")){
                                // Adds " Login Again" to the server's message, since
                                // redirectToLogin follows in this branch.
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage()+" Login Again");
                                PreferenceStore store = PreferenceStore.getInstance(getActivity(),PrefKeys.USER_PREFS,Context.MODE_PRIVATE);
                                userProfile.setPassword(response.getData().toString());
                                store.putObject(PrefKeys.USER_PROFILE,userProfile);
                                store.commit();
                                showPasswordDisplay();
                                // Runs after the profile is committed; it clears the stored
                                // preferences and finishes the activity, and the dialog is
                                // dismissed after that.
                                redirectToLogin();
                            }else {
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                                showPasswordDisplay();
                            }

                            DialogUtils.dismissDialog(waitDialog);
                        }
                    });
        }catch (Exception e){
            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.SOMETHING_WENT_WRONG);
            showPasswordDisplay();
            DialogUtils.dismissDialog(waitDialog);
        }
    }
    /**
     * The response carries a Section, and both its id and name are copied into userProfile. The id
     * comparison in the save-section click then tests against the new id.
     */
    private void saveSection(String userId,String sectionId){
        Dialog waitDialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getService(getActivity())
                    .updateSection(buildSectionRequest(userId,sectionId))
                    .enqueue(new ApiCallback<ApiResponse<Section>>() {
                        @Override
                        public void onError(String error) {
                            DialogUtils.showMessage(getActivity(),snackbarContainer,error);
                            showSectionDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse<Section> response) {
                            if(response.getStatus().equalsIgnoreCase("success")){
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                                PreferenceStore store = PreferenceStore.getInstance(getActivity(),PrefKeys.USER_PREFS, Context.MODE_PRIVATE);
                                userProfile.setSectionId(response.getData().getId());
                                userProfile.setSection(response.getData().getName());
                                store.putObject(PrefKeys.USER_PROFILE,userProfile);
                                store.commit();
                            }else {
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                            }
                            showSectionDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }
                    });
        }catch (Exception e){
            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.SOMETHING_WENT_WRONG);
            showSectionDisplay();
            DialogUtils.dismissDialog(waitDialog);
        }
    }
    /**
     * Takes both multipart parts already built by the save-image click and uploads them in one
     * request.
     */
    private void saveImage(RequestBody userId, MultipartBody.Part imageFile){
        Dialog waitDialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getService(getActivity())
                    .uploadProfileImage(userId,imageFile)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onError(String error) {
                            DialogUtils.showMessage(getActivity(),snackbarContainer,error);
                            showImageDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            if(response.getStatus().equalsIgnoreCase("success")){
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                                PreferenceStore store = PreferenceStore.getInstance(getActivity(),PrefKeys.USER_PREFS,Context.MODE_PRIVATE);
                                // The server's returned path P is joined to the base URL B as B+P
                                // with no separator added, so one of them must carry the slash.
                                // The result is what Picasso later loads.
                                userProfile.setProfileImage(ApiClient.getBaseUrl(getActivity())+response.getData().toString());
                                store.putObject(PrefKeys.USER_PROFILE,userProfile);
                                store.commit();
                            }else {
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                            }
                            showImageDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }
                    });
        }catch (Exception e){
            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.SOMETHING_WENT_WRONG);
            showImageDisplay();
            DialogUtils.dismissDialog(waitDialog);
        }
    }
    /**
     * Same pattern as saveMobile, storing the server's returned name into userProfile.
     */
    private void saveName(String userId, final String name){
        Dialog waitDialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getService(getActivity())
                    .updateUserName(buildNameRequest(userId,name))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onError(String error) {
                            DialogUtils.showMessage(getActivity(),snackbarContainer,error);
                            showNameDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            if(response.getStatus().equalsIgnoreCase("success")){
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                                PreferenceStore store = PreferenceStore.getInstance(getActivity(),PrefKeys.USER_PREFS, Context.MODE_PRIVATE);
                                userProfile.setUserName(response.getData().toString());
                                store.putObject(PrefKeys.USER_PROFILE,userProfile);
                                store.commit();
                            }else {
                                DialogUtils.showMessage(getActivity(),snackbarContainer,response.getStatusMessage());
                            }
                            showNameDisplay();
                            DialogUtils.dismissDialog(waitDialog);
                        }
                    });
        }catch (Exception e){
            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.SOMETHING_WENT_WRONG);
            showNameDisplay();
            DialogUtils.dismissDialog(waitDialog);
        }
    }
    /**
     * Inflates the layout, binds views and loads the stored profile, then registers listeners; the
     * listeners need the views bound first.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_fragment,container,false);
        bindViews(rootView);
        setClickListeners();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forward this lifecycle event to the AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forward this lifecycle event to the AdView.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forward this lifecycle event to the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Edit cases only switch visibility, plus the image chooser and the section fetch. Save cases
     * validate the input, check connectivity and call the matching save method, or fall back to
     * that row's show*Display.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_et_image:
                editImageButton.setVisibility(View.GONE);
                saveImageButton.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 2 is the value onActivityResult checks, so both must change
                // together. The save icon is already visible here, even if the chooser is
                // cancelled.
                startActivityForResult(Intent.createChooser(intent,"Select Image from here..."), 2);
                break;
            case R.id.iv_et_name:
                editNameButton.setVisibility(View.GONE);
                saveNameButton.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                nameInput.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_et_mobile_number:
                editMobileButton.setVisibility(View.GONE);
                saveMobileButton.setVisibility(View.VISIBLE);
                mobileText.setVisibility(View.GONE);
                mobileInput.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_et_section:
                saveSectionButton.setVisibility(View.VISIBLE);
                editSectionButton.setVisibility(View.GONE);
                sectionText.setVisibility(View.GONE);
                sectionSpinnerContainer.setVisibility(View.VISIBLE);
                // Refetches the list on every section edit click; the spinner is filled only once
                // the response arrives.
                loadSections();

                break;
            case R.id.iv_et_password:
                savePasswordButton.setVisibility(View.VISIBLE);
                editPasswordButton.setVisibility(View.GONE);
                passwordText.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
                break;
//          Save Section
            case R.id.iv_save_section:
                // Saves only when a row has been selected, it is not the placeholder "0", and it
                // differs from the current sectionId. For example, profile "5" with "5" selected
                // just returns to display mode without a request.
                if(selectedSectionId!=null && !selectedSectionId.equalsIgnoreCase("0") && !userProfile.getSectionId().equalsIgnoreCase(selectedSectionId)){
                    if(DialogUtils.isNetworkConnected(getActivity())){
                        saveSection(userProfile.getUserId(),selectedSectionId);
                    }else {
                        showSectionDisplay();
                        DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.NO_INTERNET);
                    }
                }else {
                    showSectionDisplay();
                }
                break;
//          Save Password
            case R.id.iv_save_password:
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String retypePassword = retypePasswordInput.getText().toString();
                // Checks run in this order: old password present (empty cancels the edit), old
                // matches the stored password, new present (empty cancels), new at least 8
                // characters, retype present, retype at least 8 characters, then new equals
                // retype. Other failures keep the edit layout open with a message or field error.
                if(!oldPassword.isEmpty()){
                    if (oldPassword.equals(userProfile.getPassword())) {
                        if (!newPassword.isEmpty()) {
                            if (newPassword.length() >= 8) {
                                if (!retypePassword.isEmpty()) {
                                    if (retypePassword.length() >= 8) {
                                        if (newPassword.equals(retypePassword)) {
                                            if (DialogUtils.isNetworkConnected(getActivity())) {
                                                // retypePassword equals newPassword at this point,
                                                // so either value could be sent.
                                                savePassword(userProfile.getUserId(), retypePassword);
                                            } else {
                                                showPasswordDisplay();
                                                DialogUtils.showMessage(getActivity(), snackbarContainer, Messages.NO_INTERNET);
                                            }
                                        } else {
                                            DialogUtils.showMessage(getActivity(), snackbarContainer, "New Password Doesn't match to Retype Password.");
                                        }
                                    } else {
                                        retypePasswordInput.setError("Password Length Cannot be less than 8 Character");
                                    }
                                } else {
                                    DialogUtils.showMessage(getActivity(), snackbarContainer, "Retype New Password Cannot be Empty.");
                                }
                            } else {
                                newPasswordInput.setError("Password Length Cannot be less than 8 Character");
                            }
                        } else {
                            showPasswordDisplay();
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), snackbarContainer, "Old Password Doesn't match.");
                    }
                }else{
                    showPasswordDisplay();
                }
                break;
//          Save mobile number
            case R.id.iv_save_mobile_number:
                // An empty input counts as cancelling the edit; no other format check is made
                // before sending.
                if(!mobileInput.getText().toString().isEmpty()){
                    if(DialogUtils.isNetworkConnected(getActivity())){
                        saveMobile(userProfile.getUserId(), mobileInput.getText().toString());
                    }else {
                        showMobileDisplay();
                        DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.NO_INTERNET);
                    }
                }else {
                    showMobileDisplay();
                }
                break;

//          Save Name
            case R.id.iv_save_name:
                // Same as the mobile branch: empty cancels, otherwise the name is sent when
                // connected.
                if(!nameInput.getText().toString().isEmpty()){
                    if(DialogUtils.isNetworkConnected(getActivity())){
                        saveName(userProfile.getUserId(), nameInput.getText().toString());
                    }else {
                        showNameDisplay();
                        DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.NO_INTERNET);
                    }
                }else {
                    showNameDisplay();
                }
                break;
//          Save Image
            case R.id.iv_save_img:
                // The JSON user part is built first, even when no image has been picked.
                String userJson = buildUserJson(userProfile.getUserId());
                RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), userJson);

                if(selectedImageUri != null){
                    try {
                        // FileUtils.getFile turns the picked content URI into a File; an
                        // IOException here only logs and restores display mode, with no message
                        // shown.
                        File imageFile = FileUtils.getFile(getActivity(), selectedImageUri);
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
                        // Sent under the form field "user_img_url", carrying the file's own name.
                        MultipartBody.Part imageBody = MultipartBody.Part.createFormData("user_img_url",imageFile.getName(),requestFile);
                        if(DialogUtils.isNetworkConnected(getActivity())){
                            saveImage(userId,imageBody);
                        }else {
                            showImageDisplay();
                            DialogUtils.showMessage(getActivity(),snackbarContainer,Messages.NO_INTERNET);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showImageDisplay();
                    }
                }else {
                    showImageDisplay();
                }
                break;
        }
    }


    /**
     * Records the id of the row at the reported position; the id check limits this to the section
     * spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.sp_section){
            selectedSectionId= sections.get(position).getId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the chooser started with code 2 that returned RESULT_OK with data; this
        // only previews the image, and nothing is uploaded until the save icon is clicked.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK && data!=null){
            if(data.getData() != null){
                selectedImageUri = data.getData();
                try {

                    // Decodes the picked image through MediaStore and hands the bitmap to Glide
                    // for display; if decoding throws, the error is only logged and the URI stays
                    // stored for upload.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                            selectedImageUri);
                    com.bumptech.glide.Glide.with(getActivity())
                            .asBitmap()
                            .load(bitmap)
                            .into(profileImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
