/*
 * Drives the guest screens through Robolectric against the backend that AppTestBase starts fresh
 * for each test. Setup data goes straight to the backend, while the app is driven by real typing,
 * clicks and menu actions. Each test opens its activity with start, which runs setup and then
 * settles the main looper so the screen's first backend replies have landed. Drawer screens are
 * reached through nav, and link, current and screen then read what that menu action started or
 * showed. Server messages are taken from the backend's own answer to the same call, so no
 * assertion hard-codes backend wording.
 */
package com.selvenix.examfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.account.ContactFragment;
import app.account.PaytmFragment;
import app.data.model.UserProfile;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvenix.examfriend.activities.HomeActivity;
import com.selvenix.examfriend.activities.LoginActivity;
import com.selvenix.examfriend.activities.MainActivity;
import com.selvenix.examfriend.activities.RegisterActivity;
import com.smarteist.autoimageslider.SliderView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-7: the guest screens of MainActivity's drawer, login, forgot password and registration. */
public class GuestTest extends AppTestBase {

    /**
     * Decoded once and reused: as the file body of setup uploads and as the file the registration
     * photo picker hands back.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4zwAE/wEHAAH/4iOeWQAAAABJRU5ErkJggg==");

    @Test
    public void aboutUsShowsSliderImagesAndLatestBlog() throws Exception {
        // The blog panel starts hidden because nothing has been uploaded yet; the uploads below
        // come after MainActivity is open, so the about screen must fetch its data when it is
        // opened.
        MainActivity main = start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.ll_daily_blog).getVisibility());

        // upload fails the test at once unless the backend answers success, so a later failure
        // points at the app, not the setup.
        upload("uploadSlider", "file", "picture.png", PNG, "img_id", "2");
        upload("uploadBlog", "file", "picture.png", PNG, "blog_title", "Exam tips",
                "blog_description", "Sleep well before the exam.");
        nav(main, R.id.nav_about_us);
        View about = screen(main);
        // texts skips hidden views and EditTexts, so this exact string means the blog title and
        // description are the only texts on the about screen.
        assertEquals("Exam tips\nSleep well before the exam.\n", texts(about));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_image_blog).getVisibility());
        // Picasso loads the picture off the main thread, so the drawable is polled instead of read
        // right away.
        waitForUpload(about.findViewById(R.id.iv_blo));
        SliderView slider = about.findViewById(R.id.imageSlider);
        // The adapter's count is checked before the second child is checked for the uploaded
        // picture.
        assertEquals(3, slider.getAdapter().getCount());
        waitForUpload(slider.getChildAt(1).findViewById(R.id.imageView));
    }

    @Test
    public void coursesListsTheServersCourses() throws Exception {
        // The course exists before MainActivity starts, so the first load of the courses screen
        // already sees it.
        api("addCourse", "course_name", "Bachelor of Science", "course_abbreviation", "B.Sc",
                "course_duration", "3 years");
        MainActivity main = start(MainActivity.class);
        nav(main, R.id.nav_courses);
        RecyclerView list = screen(main).findViewById(R.id.rv_courses);
        // Exactly one row, since each test gets its own backend folder from the TemporaryFolder
        // rule.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Bachelor of Science\nB.Sc\n3 years\n"));
    }

    @Test
    public void coursesOfflineSaysSo() {
        MainActivity main = start(MainActivity.class);
        // offline clears the active network only after start, so just the calls made from here on,
        // such as the courses fetch, find no connection.
        offline();
        nav(main, R.id.nav_courses);
        assertTrue(texts(root(main)).contains(Messages.NO_INTERNET));
    }

    @Test
    public void contactAndPaytmOpenFromTheDrawer() {
        MainActivity main = start(MainActivity.class);
        nav(main, R.id.nav_contact_us);
        // current reads whichever fragment sits in main_framelayout, so this shows the drawer pick
        // put its screen in the frame.
        assertTrue(current(main) instanceof ContactFragment);
        assertEquals("Contact Us\n", texts(screen(main)));
        nav(main, R.id.nav_paytm);
        assertTrue(current(main) instanceof PaytmFragment);
        assertEquals("Paytm\n", texts(screen(main)));
        // After two picks the frame holds one child: the second screen replaced the first rather
        // than being stacked on it.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_framelayout)).getChildCount());
    }

    @Test
    public void drawerLinksOpenOutsideAppsAndLogin() {
        MainActivity main = start(MainActivity.class);
        // Built from the running package name, so the expected share and rate targets follow the
        // app's id.
        String store = "details?id=" + main.getPackageName();
        assertEquals("https://study-site.example/", link(main, R.id.nav_website).getDataString());
        assertTrue(link(main, R.id.nav_utube).getDataString().startsWith("https://youtube.com/channel/"));
        // The share item starts a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = link(main, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store));
        assertEquals("market://" + store, link(main, R.id.nav_rate).getDataString());

        nav(main, R.id.nav_whatsapp);
        // With the messaging package not installed, the item shows a toast and starts nothing.
        assertEquals("What's App is not installed in your phone.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once the package is known to the shadow package manager, the same item starts the send
        // link.
        shadowOf(main.getPackageManager()).installPackage(whatsapp);
        assertTrue(link(main, R.id.nav_whatsapp).getDataString().startsWith("https://api.whatsapp.com/send"));

        // The header login icon starts LoginActivity and finishes MainActivity in one step.
        click(root(main), R.id.iv_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // A new MainActivity is opened because the previous one is finishing; each later check
        // uses its own.
        MainActivity again = start(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), link(again, R.id.nav_login).getComponent().getClassName());
        MainActivity third = start(MainActivity.class);
        nav(third, R.id.nav_exit);
        assertTrue(third.isFinishing());
    }

    @Test
    public void loginStoresProfileAndOpensHome() throws Exception {
        // addUser registers and approves the account in one step, so the login below is accepted.
        String section = addSection("Class 10");
        addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        LoginActivity login = start(LoginActivity.class);
        login(login, "tina@example.com", PASSWORD);
        // The login reply comes back on another thread; a started activity shows it was handled.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Reading the profile back from the preference store shows login saved the server's user
        // record, with the category and section given at registration.
        UserProfile profile = PreferenceStore.getInstance(login, PrefKeys.PREF_NAME, Context.MODE_PRIVATE)
                .getObject(PrefKeys.USER_DETAILS, UserProfile.class);
        assertEquals("Tina Teacher", profile.getUserName());
        assertEquals("1", profile.getCategoryId());
        assertEquals(section, profile.getSectionId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksFieldsBeforeCalling() {
        LoginActivity login = start(LoginActivity.class);
        // Each case is refused before any network call, so the error can be read right after the
        // click.
        assertEquals("Enter Email Id", loginError(login, "", PASSWORD, R.id.etEmail));
        assertEquals("Enter Valid Email Id", loginError(login, "tina@", PASSWORD, R.id.etEmail));
        assertEquals("Enter Password", loginError(login, "tina@example.com", "", R.id.etPassword));
        assertEquals("Password Length Cannot be less than 8 Characters",
                loginError(login, "tina@example.com", "short", R.id.etPassword));
        // With valid fields and no network, the login gets as far as the connection check and
        // stops there.
        offline();
        login(login, "tina@example.com", PASSWORD);
        assertTrue(texts(root(login)).contains(Messages.NO_INTERNET));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginShowsServersMessageForWrongPasswordOrUnapprovedAccount() throws Exception {
        String section = addSection("Class 10");
        addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        // Pat is registered but never approved, so this account's login is refused with the
        // server's message.
        apiMultipart("register", "category_id", "1", "section_id", section, "user_name", "Pat",
                "email_id", "pat@example.com", "password", PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        for (String[] account : new String[][] {{"tina@example.com", "wrong-password"}, {"pat@example.com", PASSWORD}}) {
            // The expected text comes from the same login call made straight to the backend, once
            // per account.
            String message = api("login", "email_id", account[0], "password", account[1])
                    .get("status_message").getAsString();
            login(login, account[0], account[1]);
            waitFor(() -> texts(root(login)).contains(message));
        }
        // Neither refused login opened another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheServersMessage() throws Exception {
        String section = addSection("Class 10");
        addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        // The expected text is the backend's own answer to the same request the dialog will send.
        String message = api("forgotPassword", "email_id", "tina@example.com").get("status_message").getAsString();
        LoginActivity login = start(LoginActivity.class);
        Dialog dialog = forgot(login, "tina@example.com");
        // A valid email closes the dialog at once, before the reply; the message then shows on the
        // login window.
        assertFalse(dialog.isShowing());
        waitFor(() -> texts(root(login)).contains(message));
    }

    @Test
    public void forgotPasswordChecksTheEmail() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        Dialog dialog = forgot(login, "");
        // Invalid input keeps the dialog open with the error inside it, so it is dismissed before
        // the next attempt opens a new one.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("PLEASE ENTER EMAIL"));
        dialog.dismiss();
        dialog = forgot(login, "tina@");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("PLEASE ENTER VALID EMAIL"));
        dialog.dismiss();
        // An unknown email passes the local checks, so what appears is the server's refusal.
        String message = api("forgotPassword", "email_id", "nobody@example.com").get("status_message").getAsString();
        forgot(login, "nobody@example.com");
        waitFor(() -> texts(root(login)).contains(message));
    }

    @Test
    public void registerStudentThroughSpinnersWithPhoto() throws Exception {
        String section = addSection("Class 10");
        addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        RegisterActivity register = start(RegisterActivity.class);
        // choose waits until each label is offered, since section and teacher names come from the
        // backend.
        choose(root(register), R.id.sp_category, "Student");
        choose(root(register), R.id.sp_section, "Class 10");
        choose(root(register), R.id.sp_teacher_id, "Tina Teacher");
        // The photo tap starts a picker; its intent is answered below with a file URI as the
        // chosen image.
        click(root(register), R.id.user_profile_photo);
        File photo = folder.newFile("me.png");
        Files.write(photo.toPath(), PNG);
        // receiveResult hands the result back to the activity as if the picker had returned.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        fill(register, "Sam Student", "sam@example.com", PASSWORD, "9123456789");
        click(root(register), R.id.btn_register);
        // A successful registration moves on to LoginActivity.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // Only Sam is pending, because addUser already approved the teacher.
        JsonArray pending = api("getApprovalList").getAsJsonArray("data");
        assertEquals(1, pending.size());
        JsonObject sam = pending.get(0).getAsJsonObject();
        // Joining the five fields into one string compares them at once and shows every mismatch
        // in one failure message.
        assertEquals("Sam Student Student Class 10 Tina Teacher 9123456789", sam.get("user_name").getAsString()
                + " " + sam.get("user_category").getAsString() + " " + sam.get("user_section").getAsString()
                + " " + sam.get("user_teacher_name").getAsString() + " " + sam.get("mobile_number").getAsString());
        api("updateApprovalStatus", "user_id", sam.get("user_id").getAsString(), "status", "1");
        // After approval, the login reply's profile_image points into uploads, which shows the
        // photo went with the registration.
        assertTrue(api("login", "email_id", "sam@example.com", "password", PASSWORD).getAsJsonObject("data")
                .get("profile_image").getAsString().startsWith("uploads/"));
    }

    @Test
    public void registerTeacherNeedsNoTeacherNorPhoto() throws Exception {
        addSection("Class 10");
        RegisterActivity register = start(RegisterActivity.class);
        choose(root(register), R.id.sp_category, "Teacher");
        choose(root(register), R.id.sp_section, "Class 10");
        // For a teacher the class row is hidden, so registration goes ahead with no teacher chosen
        // and no photo picked.
        assertEquals(View.GONE, register.findViewById(R.id.ll_class).getVisibility());
        fill(register, "Tom Teacher", "tom@example.com", PASSWORD, "9123456789");
        click(root(register), R.id.btn_register);
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        // Index 0, since the teacher is the only pending account.
        JsonObject tom = api("getApprovalList").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Teacher", tom.get("user_category").getAsString());
    }

    @Test
    public void registerChecksChoicesAndFields() throws Exception {
        String section = addSection("Class 10");
        addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        RegisterActivity register = start(RegisterActivity.class);
        // With nothing chosen, the category prompt shows first; the section prompt only once a
        // category is set.
        click(root(register), R.id.btn_register);
        assertTrue(texts(root(register)).contains("Select Teacher/Student"));
        choose(root(register), R.id.sp_category, "Student");
        click(root(register), R.id.btn_register);
        assertTrue(texts(root(register)).contains("Select Primary/Secondary"));
        choose(root(register), R.id.sp_section, "Class 10");

        int name = R.id.et_user_name, email = R.id.user_email_id, pass = R.id.et_user_pass;
        int mobile = R.id.user_mobile_number;
        String ok = "9123456789";
        // Each case puts one bad value in the named field and valid values in the rest, so that
        // field alone should carry the error.
        assertEquals("Enter Full Name", registerError(register, name, "", "sam@example.com", PASSWORD, ok));
        assertEquals("Enter Email Id", registerError(register, email, "Sam", "", PASSWORD, ok));
        assertEquals("Enter Valid Email Id", registerError(register, email, "Sam", "sam@", PASSWORD, ok));
        assertEquals("Enter Password", registerError(register, pass, "Sam", "sam@example.com", "", ok));
        assertEquals("Password Length Cannot be less than 8 Character",
                registerError(register, pass, "Sam", "sam@example.com", "1234567", ok));
        assertEquals("Enter Mobile Number", registerError(register, mobile, "Sam", "sam@example.com", PASSWORD, ""));
        assertEquals("Mobile Number Cannot be less or more than 10 Character",
                registerError(register, mobile, "Sam", "sam@example.com", PASSWORD, "912345"));

        // All fields valid but no teacher chosen for a student: no field error is set, and the
        // class prompt shows instead.
        assertNull(registerError(register, mobile, "Sam", "sam@example.com", PASSWORD, ok));
        assertTrue(texts(root(register)).contains("Select Your Class"));
        choose(root(register), R.id.sp_teacher_id, "Tina Teacher");
        // Tina is already registered, so this direct call adds nobody and gives the server's
        // rejection text.
        String taken = apiMultipart("register", "category_id", "1", "section_id", section, "user_name", "Tina",
                "email_id", "tina@example.com", "password", PASSWORD).get("status_message").getAsString();
        // The app's attempt with the taken email must show that text, open nothing and leave the
        // approval list empty.
        registerError(register, mobile, "Sam", "tina@example.com", PASSWORD, ok);
        waitFor(() -> texts(root(register)).contains(taken));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(0, api("getApprovalList").getAsJsonArray("data").size());

        // a photo that can no longer be read: the user is told, and nothing is sent
        click(root(register), R.id.user_profile_photo);
        // The result points at a file that was never written in the temporary folder.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "gone.png"))));
        registerError(register, mobile, "Sam", "sam@example.com", PASSWORD, ok);
        waitFor(() -> texts(root(register)).contains("Something went wrong"));
        // Still no pending account: the unreadable photo stopped the registration before anything
        // reached the backend.
        assertEquals(0, api("getApprovalList").getAsJsonArray("data").size());
    }

    // ---- steps

    /**
     * Waits until the view shows the uploaded 2:1 picture (not the square placeholder), letting the clock run:
     * Picasso hands its results to the screen in timed batches.
     */
    private static void waitForUpload(ImageView view) {
        // The extra idleFor inside the condition moves the clock further each round than waitFor's
        // own step, giving Picasso's timed batches time to post.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Until the picture lands, the view holds a placeholder that is not a BitmapDrawable,
            // or one of other proportions.
            if (!(view.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            return shown.getWidth() == 2 * shown.getHeight();
        });
    }

    /**
     * setup runs create, start and resume; settle then lets the screen's first backend calls come
     * back.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle();
        return activity;
    }

    /** Picks a drawer item as the user does and lets its screen load. */
    private static void nav(MainActivity main, int item) {
        // performIdentifierAction runs the item's selection handler as a tap would, without
        // opening the drawer.
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** Picks a drawer item and gives the intent it started. */
    private static Intent link(MainActivity main, int item) {
        nav(main, item);
        // getNextStartedActivity consumes the intent, so each call sees only what its own item
        // started, or null if it started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    private static View screen(MainActivity main) {
        return current(main).getView();
    }

    /**
     * click idles the main looper once, enough for local checks but not for a network reply.
     */
    private static void login(LoginActivity login, String email, String password) {
        type(root(login), R.id.etEmail, email);
        type(root(login), R.id.etPassword, password);
        click(root(login), R.id.btnLogin);
    }

    /**
     * Errors left from an earlier attempt are cleared first, so the returned error, or null, comes
     * from this attempt only.
     */
    private static CharSequence loginError(LoginActivity login, String email, String password, int field) {
        ((EditText) login.findViewById(R.id.etEmail)).setError(null);
        ((EditText) login.findViewById(R.id.etPassword)).setError(null);
        login(login, email, password);
        return ((EditText) login.findViewById(field)).getError();
    }

    /** Opens the forgot password dialog, types the email and confirms. */
    private static Dialog forgot(LoginActivity login, String email) {
        // The dialog is reached through ShadowDialog, as the newest dialog shown, since the
        // activity gives no handle to it.
        click(root(login), R.id.tvForgot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.et_email_forgot, email);
        click(form, R.id.btn_confirm);
        return dialog;
    }

    private static void fill(RegisterActivity register, String name, String email, String password, String mobile) {
        type(root(register), R.id.et_user_name, name);
        type(root(register), R.id.user_email_id, email);
        type(root(register), R.id.et_user_pass, password);
        type(root(register), R.id.user_mobile_number, mobile);
    }

    /**
     * Clears all four field errors, fills every field and presses register; null means the named
     * field was not flagged.
     */
    private static CharSequence registerError(RegisterActivity register, int field, String name, String email,
            String password, String mobile) {
        for (int id : new int[] {R.id.et_user_name, R.id.user_email_id, R.id.et_user_pass, R.id.user_mobile_number}) {
            ((EditText) register.findViewById(id)).setError(null);
        }
        fill(register, name, email, password, mobile);
        click(root(register), R.id.btn_register);
        return ((EditText) register.findViewById(field)).getError();
    }
}
