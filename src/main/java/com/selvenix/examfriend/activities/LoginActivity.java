/*
 * Handles sign-in and password-reset requests from one screen. A click on the login button
 * validates the email and password fields in a fixed order, checks connectivity, then sends
 * trimmed credentials through the API client. A successful response is copied into a UserProfile,
 * stored in shared preferences under the key HomeActivity reads, and the screen is replaced by
 * HomeActivity. The forgot-password link opens a modal dialog whose confirm button validates the
 * address and sends a reset request; results and errors are shown as messages on the screen's
 * layouts while a progress dialog is open.
 */
package com.selvenix.examfriend.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.InputValidator;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import app.data.model.ApiResponse;
import app.data.model.UserProfile;
import app.data.request.RequestParams;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText emailField, passwordField;
    private TextView registerButton, forgotPasswordLink;
    private ImageView loginButton, backButton;
    /**
     * Container used for the connectivity message and for the slide animation set in onResume.
     */
    private LinearLayout loginLayout;
    /**
     * Root container on which all API result and error messages are shown.
     */
    private RelativeLayout loginRootLayout;

    /**
     * Must run after setContentView in onCreate; every later method uses these fields.
     */
    private void initViews()
    {
        registerButton = findViewById(R.id.btRegister);
        loginButton = findViewById(R.id.btnLogin);
        loginRootLayout = findViewById(R.id.rlLogin);
        loginLayout = findViewById(R.id.ll_login);
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);
        forgotPasswordLink = findViewById(R.id.tvForgot);
        backButton=findViewById(R.id.iv_back);
    }

    /**
     * The activity itself is the listener; onClick tells the four views apart by id.
     */
    private void setupClickListeners()
    {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btRegister:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;

            case R.id.btnLogin:
                // Checks below run on the raw field text, including any surrounding spaces.
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                
                // Only the first failing rule sets an error: empty email, bad email format, empty
                // password, then length.
                if (email.isEmpty())
                {
                    emailField.setError("Enter Email Id");
                }
                else if (!InputValidator.isValidEmail(email))
                {
                    emailField.setError("Enter Valid Email Id");
                }
                else if (password.isEmpty())
                {
                    passwordField.setError("Enter Password");
                }
                else if (password.length() < 8)
                {
                    // Example: a 7-character password is rejected here, while exactly 8 characters
                    // passes to the network check.
                    passwordField.setError("Password Length Cannot be less than 8 Characters");
                } 
                else
                {
                    // No request and no progress dialog when offline; only the message is shown.
                    if (DialogUtils.isNetworkAvailable(LoginActivity.this))
                    {
                        // The request receives trimmed text, so spaces at either end are not sent.
                        loginUser(emailField.getText().toString().trim(),passwordField.getText().toString().trim());
                    }
                    else
                    {
                        DialogUtils.showMessage(LoginActivity.this, loginLayout, Messages.NO_INTERNET);
                    }
                }
                break;
            case R.id.iv_back:
                // Opens MainActivity and finishes this screen, so back from there does not return
                // here.
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;
            case R.id.tvForgot:
                showForgotPasswordDialog();
                break;
        }
    }

    /**
     * Builds a modal dialog from its own layout; it can only be closed by its confirm or cancel
     * button.
     */
    private void showForgotPasswordDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_forgot_password,null);
        builder.setView(view);
    
        EditText emailInput = view.findViewById(R.id.et_email_forgot);
        Button btn_confirm = view.findViewById(R.id.btn_confirm);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        LinearLayout ll_forgot = view.findViewById(R.id.ll_forgot);
    
        AlertDialog alertDialog = builder.create();

        // Both calls are needed: one blocks taps outside, the other blocks the back button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        btn_confirm.setOnClickListener(v -> {
    
            String email = emailInput.getText().toString();
    
            // Empty and malformed addresses keep the dialog open and show the message inside it.
            if (email.isEmpty())
            {
                DialogUtils.showMessage(LoginActivity.this,ll_forgot,"PLEASE ENTER EMAIL");
            }
            else
            {
                // Uses the platform email pattern, unlike the login form, which uses
                // InputValidator.
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                {
                    // The dialog closes before the network check, so an offline message appears on
                    // the login layout instead.
                    alertDialog.dismiss();
                    if (DialogUtils.isNetworkAvailable(LoginActivity.this))
                        sendPasswordReset(email);
                    else
                    {
                        DialogUtils.showMessage(LoginActivity.this, loginLayout, Messages.NO_INTERNET);
                    }
                }
                else
                {
                    DialogUtils.showMessage(LoginActivity.this,ll_forgot,"PLEASE ENTER VALID EMAIL");
                }
            }
        });

        btn_cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
    }

    /**
     * Request for password reset: only the email field is set.
     */
    private RequestParams buildEmailRequest(String email)
    {
        RequestParams params = new RequestParams();
        params.emailId = email;
        return params;
    }

    /**
     * Request for sign-in with both email and password set.
     */
    private RequestParams buildCredentialsRequest(String email, String password)
    {
        RequestParams params = new RequestParams();
        params.emailId = email;
        params.password = password;
        return params;
    }


    /**
     * Opens a progress dialog, sends the reset request asynchronously and closes the dialog on
     * every path: error callback, either status branch, or an exception while building or
     * enqueuing the call.
     */
    public void sendPasswordReset(String email)
    {
        final Dialog progressDialog = DialogUtils.showProgressDialog(this);
        try
        {
            ApiClient.getApi(this).forgotPassword(buildEmailRequest(email)).enqueue(new ApiCallback<ApiResponse>()
            {
                @Override
                public void onError(String message)
                {
                    DialogUtils.showMessage(LoginActivity.this,loginRootLayout,message);
                    DialogUtils.dismissDialog(progressDialog);
                }
    
                @Override
                public void onSuccess(ApiResponse response)
                {
                    // Both branches close the progress dialog and show the server's status
                    // message; only the status text differs.
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS))
                    {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showMessage(LoginActivity.this,loginRootLayout,response.getStatusMessage());
                    }
                    else
                    {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showMessage(LoginActivity.this,loginRootLayout,response.getStatusMessage());
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Reached only for exceptions thrown before the call is queued; failures after that
            // arrive through onError.
            DialogUtils.showMessage(this,loginRootLayout,Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(progressDialog);
        }
    }


    /**
     * Sends the credentials asynchronously; on a success status it saves the profile and opens
     * HomeActivity, otherwise it shows the server's message. The progress dialog is closed on each
     * path.
     */
    public void loginUser(String email, String password)
    {
        final Dialog progressDialog = DialogUtils.showProgressDialog(this);
        try
        {
            ApiClient.getApi(this).login(buildCredentialsRequest(email,password)).enqueue(new ApiCallback<ApiResponse<UserProfile>>()
            {
                @Override
                public void onError(String message)
                {
                    DialogUtils.showMessage(LoginActivity.this,loginRootLayout,message);
                    DialogUtils.dismissDialog(progressDialog);
                }
    
                @Override
                public void onSuccess(ApiResponse<UserProfile> response)
                {
                    // Status is compared case-insensitively with the success constant; any other
                    // value is treated as a failed login.
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS))
                    {
                        // Shown on this screen's layout just before the activity is finished and
                        // HomeActivity opens.
                        DialogUtils.showMessage(LoginActivity.this,loginRootLayout,response.getStatusMessage());
    
                        String user_id = response.getData().getUserId();
                        String user_name = response.getData().getUserName();
                        String email_id = response.getData().getEmailId();
                        String category_id = response.getData().getCategoryId();
                        String category = response.getData().getCategory();
                        String section_id = response.getData().getSectionId();
                        String section = response.getData().getSection();
                        String teacher_id = response.getData().getTeacherId();
                        String teacher_name = response.getData().getTeacherName();
                        String pass = response.getData().getPassword();
                        String mobile = response.getData().getMobileNumber();
                        // The stored image path is prefixed with the API base URL, so the saved
                        // profile holds a full address.
                        String profile_image = ApiClient.getBaseUrl(LoginActivity.this) + response.getData().getProfileImage();
    
                        //Saving User Details in Shared Preferences
                        UserProfile userProfile = new UserProfile(
                                user_id,
                                user_name,
                                email_id,
                                category_id,
                                category,
                                section_id,
                                section,
                                teacher_id,
                                teacher_name,
                                profile_image,
                                pass,
                                mobile
                        );
    
                        // Saved under the same preference name and key that
                        // HomeActivity.setupBottomNavigation reads to choose the role's navigation
                        // bar.
                        PreferenceStore preferenceStore = PreferenceStore.getInstance(LoginActivity.this,PrefKeys.PREF_NAME,Context.MODE_PRIVATE);
                        preferenceStore.putObject(PrefKeys.USER_DETAILS,userProfile);
                        // Committed before HomeActivity starts, so the profile is stored by the
                        // time HomeActivity reads it in onCreate.
                        preferenceStore.commit();
    
                        DialogUtils.dismissDialog(progressDialog);
    
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack.
                        finish();
    
                    }
                    else
                    {
                        // On a failed login nothing is stored and the user stays on this screen.
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showMessage(LoginActivity.this,loginRootLayout,response.getStatusMessage());
                    }
                }
            });
        }
        catch (Exception e)
        {
            DialogUtils.showMessage(this,loginRootLayout,Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissDialog(progressDialog);
        }
    }


    /**
     * Views are bound before listeners are attached, since setupClickListeners uses the fields
     * initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        initViews();

        setupClickListeners();
    }

    /**
     * Attaches the animation again on every resume, so the layout animates each time the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        //Setting Login Layout Animation
        Animation mSlideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        loginLayout.setAnimation(mSlideDownAnimation);
    }

}
