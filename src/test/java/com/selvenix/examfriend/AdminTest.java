/*
 * Drives the admin's Settings screens through open, which signs in once per test and keeps the
 * home screen in the home field, then selects Settings and taps one entry. Each test checks what
 * the screen shows, waiting with waitFor or shows for background work, and then checks the stored
 * records through api calls. clickRow lays out a list by hand so its rows exist before one is
 * clicked, and pickImage answers the image chooser a screen has started. The ads test reads the
 * private interstitial field by reflection and counts scheduled-executor threads to see that a
 * timer ends when the screen is destroyed.
 */
package com.selvenix.examfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import app.data.model.UserProfile;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.selvenix.examfriend.activities.HomeActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 16-21: the admin's Settings entries (courses, slider, students and teachers, blog, approvals) and the ads. */
public class AdminTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so this starts null in every test and open signs
     * in on first use.
     */
    private HomeActivity home;

    /** Signs in as the admin, opens Settings from the bottom bar and taps the entry. */
    private View open(int entry) {
        // Signing in only once lets one test open several entries from the same home screen; tests
        // go back with onBackPressed between entries.
        if (home == null) {
            home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        }
        BottomNavigationView bar = home.findViewById(R.id.admin_bottom_navigation);
        bar.setSelectedItemId(R.id.nav_setting);
        settle();
        click(root(home), entry);
        settle();
        // The screen shown for the entry is the fragment in fl_setting.
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_setting).getView();
    }

    private void shows(String text) {
        waitFor(() -> texts(root(home)).contains(text));
    }

    /** Clicks a view of the list's row at position. */
    private static void clickRow(View screen, int list, int position, int id) {
        RecyclerView rows = screen.findViewById(list);
        // Without a real layout pass no rows are bound, and findViewHolderForAdapterPosition would
        // give null; the fixed 1000 by 2000 size must be large enough to bind the wanted position.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        settle();
    }

    /** Picks the image file through the chooser the screen started. */
    private void pickImage() throws Exception {
        File image = folder.newFile("picked.png");
        // The file gets a few bytes under a .png name; the tests check only the stored name's
        // extension and prefix.
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Unlike the picker in AddTest, this screen starts a chooser without asking for a result,
        // so it is taken with getNextStartedActivity and confirmed to be a chooser.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle();
    }

    @Test
    public void addCourse() throws Exception {
        View screen = open(R.id.ll_courses);
        type(screen, R.id.et_course_name, "Bachelor of Science");
        type(screen, R.id.et_course_abbreviation, "B.Sc");
        type(screen, R.id.et_course_duration, "3 years");
        click(screen, R.id.btn_submit);
        shows("Course Bachelor of Science added");
        // A cleared name field shows the form is reset after a successful save.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_course_name)).getText().toString());
        JsonObject course = api("getCourses").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("B.Sc", course.get("course_abbreviation").getAsString());
        assertEquals("3 years", course.get("course_duration").getAsString());
    }

    @Test
    public void replaceSliderImage() throws Exception {
        View screen = open(R.id.ll_slider);
        waitFor(() -> texts(screen).contains("SLIDE 1"));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.rv_slider_data_list)).getAdapter().getItemCount());
        // Position 1 is the second slide, which the message reports as image 2 and the api returns
        // at index 1.
        clickRow(screen, R.id.rv_slider_data_list, 1, R.id.edit);
        pickImage();
        shows("IMAGE ATTACHED, PLEASE SAVE IT");
        clickRow(screen, R.id.rv_slider_data_list, 1, R.id.save);
        shows("Slider image 2 updated");
        String url = api("getSliders").getAsJsonArray("data").get(1).getAsJsonObject().get("img_url").getAsString();
        // The new image is stored under uploads with the picked file's extension.
        assertTrue(url, url.startsWith("uploads/") && url.endsWith(".png"));
    }

    @Test
    public void studentsAndTeachersAreListedAndRemoved() throws Exception {
        String section = addSection("Class 9");
        String teacher = addUser("1", "Tara Teacher", "tara@example.com", section, "0");
        addUser("2", "Sam Student", "sam@example.com", section, teacher);
        View screen = open(R.id.ll_list_student);
        Spinner teachers = screen.findViewById(R.id.sp_teacher);
        // Two entries mean the teacher list has loaded; selection 1 is the entry after the first,
        // which loads that teacher's students.
        waitFor(() -> teachers.getCount() == 2);
        teachers.setSelection(1);
        waitFor(() -> texts(screen).contains("Sam Student"));
        assertTrue(texts(screen).contains("sam@example.com"));
        clickRow(screen, R.id.rv_student_data_list, 0, R.id.delete);
        shows("Sam Student was removed");
        waitFor(() -> texts(screen).contains("No data found"));
        assertEquals(0, api("getStudentsByTeacher", "teacher_id", teacher).getAsJsonArray("data").size());

        home.onBackPressed();
        View list = open(R.id.ll_list_teacher);
        waitFor(() -> texts(list).contains("Tara Teacher"));
        clickRow(list, R.id.rv_teacher_data_list, 0, R.id.delete);
        shows("Tara Teacher was removed");
        waitFor(() -> texts(list).contains("No data found"));
    }

    @Test
    public void uploadBlogWithImage() throws Exception {
        View screen = open(R.id.ll_blog);
        click(screen, R.id.iv_image);
        pickImage();
        assertTrue(texts(screen).contains("Image Attached Successfully"));
        type(screen, R.id.et_title, "Exam dates");
        type(screen, R.id.et_description, "Exams start in March.");
        click(screen, R.id.btn_post);
        shows("Blog posted");
        JsonObject blog = api("getBlog").getAsJsonObject("data");
        assertEquals("Exam dates", blog.get("blog_title").getAsString());
        assertEquals("Exams start in March.", blog.get("blog_description").getAsString());
        assertTrue(blog.get("blog_image").getAsString().endsWith(".png"));
    }

    @Test
    public void approveAndReject() throws Exception {
        String section = addSection("Class 8");
        apiMultipart("register", "category_id", "1", "section_id", section, "user_name", "Ann New",
                "email_id", "ann@example.com", "password", PASSWORD);
        apiMultipart("register", "category_id", "1", "section_id", section, "user_name", "Rex New",
                "email_id", "rex@example.com", "password", PASSWORD);
        View screen = open(R.id.ll_approval_status);
        waitFor(() -> texts(screen).contains("Rex New"));
        assertTrue(texts(screen).contains("ann@example.com"));
        // Approving row 0 removes Ann, so she was first; the next row 0 is then Rex, who is
        // rejected.
        clickRow(screen, R.id.rv_approval_list, 0, R.id.approve);
        shows("STATUS UPDATED");
        waitFor(() -> !texts(screen).contains("Ann New"));
        clickRow(screen, R.id.rv_approval_list, 0, R.id.reject);
        waitFor(() -> texts(screen).contains("No data found"));
        // Ann can now sign in, and the profile saved in preferences carries her name.
        assertEquals("Ann New", PreferenceStore.getInstance(signIn("ann@example.com", PASSWORD).get(),
                PrefKeys.PREF_NAME, 0).getObject(PrefKeys.USER_DETAILS, UserProfile.class).getUserName());
        assertEquals("Your account was not approved", api("login", "email_id", "rex@example.com",
                "password", PASSWORD).get("status_message").getAsString());
    }

    @Test
    public void adsLoadAndTheAppGoesOn() throws Exception {
        ActivityController<HomeActivity> controller = signIn(ADMIN_EMAIL, ADMIN_PASSWORD);
        home = controller.get();
        // interstitialAd is private to HomeActivity, so it is read by reflection.
        java.lang.reflect.Field field = HomeActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(home);
        assertEquals(home.getString(R.string.mInterstitialAdUnitId), interstitial.getAdUnitId());
        assertTrue(interstitial.isLoading());
        // Each Settings entry has its own banner, which must be sized, use the banner unit id and
        // be loading.
        for (int entry : new int[] {R.id.ll_courses, R.id.ll_slider, R.id.ll_list_student, R.id.ll_list_teacher,
                R.id.ll_blog, R.id.ll_approval_status}) {
            AdView banner = open(entry).findViewById(R.id.adView);
            assertNotNull(banner.getAdSize());
            assertEquals(home.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
            assertTrue(banner.isLoading());
            home.onBackPressed();
            settle();
        }
        // After going back, the Settings screen itself sits in home_framelayout and also has a
        // loading banner.
        View settings = home.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView();
        assertTrue(((AdView) settings.findViewById(R.id.adView)).isLoading());
        // A full stop and restart of the activity must leave it usable.
        controller.pause().stop().restart().start().resume();
        settle();
        open(R.id.ll_courses);
        assertFalse(home.isFinishing());
        // the timer that shows the full-screen ad ends with the screen
        long timers = timers();
        controller.pause().stop().destroy();
        waitFor(() -> timers() == timers - 1);
    }

    /** Live threads of the plain executors that wait for a scheduled task. */
    private static long timers() {
        // Executors' default thread names start with pool-, and an idle scheduled-executor thread
        // waits in DelayedWorkQueue, so both checks pick out threads that wait for a scheduled
        // task.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().isAlive()
                && thread.getKey().getName().startsWith("pool-")
                && Arrays.toString(thread.getValue()).contains("DelayedWorkQueue")).count();
    }

    @Test
    public void courseAndBlogFieldChecks() {
        View screen = open(R.id.ll_courses);
        click(screen, R.id.btn_submit);
        // The name is checked first; with a name but no abbreviation, the next message is about
        // the duration.
        shows("Enter course Name");
        type(screen, R.id.et_course_name, "Diploma");
        click(screen, R.id.btn_submit);
        shows("Enter course Duration");
        home.onBackPressed();
        View blog = open(R.id.ll_blog);
        click(blog, R.id.btn_post);
        shows("Enter Title");
        type(blog, R.id.et_title, "News");
        click(blog, R.id.btn_post);
        shows("Enter Blog Description");
    }

    @Test
    public void offlineAndServerMessages() throws Exception {
        String section = addSection("Class 7");
        String user = apiMultipart("register", "category_id", "1", "section_id", section, "user_name", "Gone Soon",
                "email_id", "gone@example.com", "password", PASSWORD).get("data").getAsString();
        View screen = open(R.id.ll_approval_status);
        waitFor(() -> texts(screen).contains("Gone Soon"));
        // The user is changed through the api behind the open list, so the approve click gets the
        // server's refusal, shown with the user id.
        api("updateStatus", "id", user);
        clickRow(screen, R.id.rv_approval_list, 0, R.id.approve);
        shows("Unknown user: " + user);

        home.onBackPressed();
        // Only the app goes offline; the api call on the next lines still reaches the backend and
        // confirms nothing was saved.
        offline();
        View course = open(R.id.ll_courses);
        type(course, R.id.et_course_name, "Diploma");
        type(course, R.id.et_course_duration, "1 year");
        click(course, R.id.btn_submit);
        shows("No internet connection");
        assertEquals(0, api("getCourses").getAsJsonArray("data").size());
        home.onBackPressed();
        assertTrue(texts(open(R.id.ll_list_teacher)).contains("No internet connection"));
    }
}
