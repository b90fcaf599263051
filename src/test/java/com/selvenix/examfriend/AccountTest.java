package com.selvenix.examfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.data.model.UserProfile;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import com.google.gson.JsonObject;
import com.selvenix.examfriend.activities.HomeActivity;
import com.selvenix.examfriend.activities.LoginActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13-15: the account screen, the settings entries by role, logout and the chat with the admin. */
public class AccountTest extends AppTestBase {

    private String section;
    private String teacher;

    @Before
    public void addPeople() throws Exception {
        section = addSection("Class 10");
        teacher = addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        addUser("2", "Sam Student", "sam@example.com", section, teacher);
    }

    private static UserProfile stored() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), PrefKeys.PREF_NAME,
                Context.MODE_PRIVATE).getObject(PrefKeys.USER_PROFILE, UserProfile.class);
    }

    private JsonObject login(String email, String password) throws Exception {
        return api("login", "email_id", email, "password", password);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void save(View root, int edit, int field, String text, int save) {
        click(root, edit);
        type(root, field, text);
        click(root, save);
        settle();
    }

    @Test
    public void accountChangesNameMobileAndPassword() throws Exception {
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        View root = tab(home, R.id.nav_account);
        assertTrue(texts(root).contains("Tina Teacher\n9876543210\nTeacher\nClass 10\ntina@example.com"));

        save(root, R.id.iv_et_name, R.id.et_name, "Tina Taylor", R.id.iv_save_name);
        assertEquals("Tina Taylor", stored().getUserName());
        save(root, R.id.iv_et_mobile_number, R.id.et_mobile_number, "9000000001", R.id.iv_save_mobile_number);
        assertEquals("9000000001", stored().getMobileNumber());
        assertTrue(texts(root).contains("Tina Taylor\n9000000001"));
        JsonObject user = login("tina@example.com", PASSWORD).getAsJsonObject("data");
        assertEquals("Tina Taylor", user.get("user_name").getAsString());
        assertEquals("9000000001", user.get("user_mobile_number").getAsString());

        click(root, R.id.iv_et_password);
        type(root, R.id.et_old_password, PASSWORD);
        type(root, R.id.et_new_password, "newsecret1");
        type(root, R.id.et_new_retype_password, "newsecret1");
        click(root, R.id.iv_save_password);
        waitFor(() -> texts(root).contains("Password updated Login Again"));
        assertNull(stored());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("success", login("tina@example.com", "newsecret1").get("status").getAsString());
    }

    @Test
    public void accountChangesSectionAndPhoto() throws Exception {
        addSection("Class 11");
        HomeActivity home = signIn("sam@example.com", PASSWORD).get();
        View root = tab(home, R.id.nav_account);

        click(root, R.id.iv_et_section);
        settle();
        ((Spinner) root.findViewById(R.id.sp_section)).setSelection(2);
        click(root, R.id.iv_save_section);
        settle();
        assertTrue(texts(root).contains("Section updated"));
        assertTrue(texts(root).contains("Class 11"));
        assertEquals("Class 11", stored().getSection());
        JsonObject user = login("sam@example.com", PASSWORD).getAsJsonObject("data");
        assertEquals(stored().getSectionId(), user.get("user_section_id").getAsString());

        File photo = folder.newFile("me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(root, R.id.iv_et_image);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(root, R.id.iv_save_img);
        settle();
        assertTrue(texts(root).contains("Profile photo updated"));
        String image = login("sam@example.com", PASSWORD).getAsJsonObject("data")
                .get("profile_image").getAsString();
        assertTrue(image.startsWith("uploads/"));
        assertEquals(backend.baseUrl() + image, stored().getProfileImage());
    }

    @Test
    public void accountFieldChecks() throws Exception {
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        View root = tab(home, R.id.nav_account);
        click(root, R.id.iv_et_password);
        String shortPassword = "Password Length Cannot be less than 8 Character";
        Object[][] cases = {
                {"wrongpass", "newsecret1", "newsecret1", "Old Password Doesn't match.", 0},
                {PASSWORD, "short", "short", shortPassword, R.id.et_new_password},
                {PASSWORD, "newsecret1", "", "Retype New Password Cannot be Empty.", 0},
                {PASSWORD, "newsecret1", "other", shortPassword, R.id.et_new_retype_password},
                {PASSWORD, "newsecret1", "newsecret2", "New Password Doesn't match to Retype Password.", 0}};
        for (Object[] c : cases) {
            type(root, R.id.et_old_password, (String) c[0]);
            type(root, R.id.et_new_password, (String) c[1]);
            type(root, R.id.et_new_retype_password, (String) c[2]);
            click(root, R.id.iv_save_password);
            settle();
            int field = (Integer) c[4];
            String shown = field == 0 ? texts(root) : "" + ((EditText) root.findViewById(field)).getError();
            assertTrue((String) c[3], shown.contains((String) c[3]));
        }
        save(root, R.id.iv_et_name, R.id.et_name, "", R.id.iv_save_name);
        JsonObject user = login("tina@example.com", PASSWORD).getAsJsonObject("data");
        assertEquals("Tina Teacher", user.get("user_name").getAsString());
        assertEquals("Tina Teacher", stored().getUserName());
    }

    @Test
    public void accountOfflineShowsNoInternet() throws Exception {
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        View root = tab(home, R.id.nav_account);
        offline();
        save(root, R.id.iv_et_name, R.id.et_name, "Tina Taylor", R.id.iv_save_name);
        assertTrue(texts(root).contains("No internet connection"));
        assertTrue(texts(root).contains("Tina Teacher"));
        assertEquals("Tina Teacher", login("tina@example.com", PASSWORD).getAsJsonObject("data")
                .get("user_name").getAsString());
    }

    @Test
    public void settingsEntriesByRole() throws Exception {
        String[] admin = {"Approval status", "Add blog", "Students", "Teachers", "Slider images", "Add course"};
        for (String email : new String[] {"tina@example.com", "sam@example.com"}) {
            String shown = texts(tab(signIn(email, PASSWORD).get(), R.id.nav_setting));
            assertTrue(shown.contains("Send/Receive Message \n To / From Admin \nLog out"));
            for (String entry : admin) {
                assertFalse(entry, shown.contains(entry + "\n"));
            }
        }
        String shown = texts(tab(signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get(), R.id.nav_setting));
        assertTrue(shown.contains("Send/Receive Message\n" + String.join("\n", admin) + "\nLog out"));
    }

    @Test
    public void logoutClearsProfileAndOpensLogin() throws Exception {
        HomeActivity home = signIn("sam@example.com", PASSWORD).get();
        View root = tab(home, R.id.nav_setting);
        click(root, R.id.ll_logout);
        assertNull(stored());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void messageRoundTripWithAdmin() throws Exception {
        View student = tab(signIn("sam@example.com", PASSWORD).get(), R.id.nav_setting);
        click(student, R.id.ll_send_message);
        settle();
        assertTrue(texts(student).contains("Chat With Admin"));
        type(student, R.id.et_message, "When is the test?");
        click(student, R.id.iv_send_message);
        settle();
        assertTrue(texts(student).contains("When is the test?"));

        View admin = tab(signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get(), R.id.nav_setting);
        click(admin, R.id.ll_send_message);
        settle();
        ((Spinner) admin.findViewById(R.id.sp_section)).setSelection(1);
        settle();
        assertTrue(texts(admin).contains("Sam Student\nStudent"));
        RecyclerView list = admin.findViewById(R.id.rv_receive_message);
        list.getChildAt(0).performClick();
        settle();
        assertTrue(texts(admin).contains("Chat With Sam Student"));
        assertEquals("When is the test?", text(admin, R.id.text_message_body));
        type(admin, R.id.et_message, "On Monday.");
        click(admin, R.id.iv_send_message);
        settle();

        student = tab(signIn("sam@example.com", PASSWORD).get(), R.id.nav_setting);
        click(student, R.id.ll_send_message);
        settle();
        assertEquals("When is the test?", text(student, R.id.text_cust_message_body));
        assertEquals("On Monday.", text(student, R.id.text_message_body));
    }
}
