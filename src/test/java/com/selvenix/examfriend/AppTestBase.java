package com.selvenix.examfriend;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import app.network.ApiClient;
import backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvenix.examfriend.activities.HomeActivity;
import com.selvenix.examfriend.activities.LoginActivity;
import com.squareup.picasso.PicassoProvider;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for every test: the stand-in backend on a free port with the app's base URL pointed at
 * it, the content providers Robolectric doesn't create, and small steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String ADMIN_EMAIL = "admin@example.com";
    public static final String ADMIN_PASSWORD = "admin12345";
    public static final String PASSWORD = "secret123";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Backend backend;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startBackend() throws IOException {
        backend = Backend.start(0, folder.newFolder("backend").toPath());
        System.setProperty(ApiClient.BASE_URL_PROPERTY, backend.baseUrl());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // as with an accessibility service on, message bars come and go without animation, so one that
        // replaces another is shown at once and not left waiting behind a weak reference
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(List.of(new AccessibilityServiceInfo()));
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    /**
     * Runs the main looper until the condition holds: the backend answers on other threads, and the clock
     * moves on a little each round, so that animations and queued messages go on as on a phone.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every call in flight come back and be shown: runs the main looper until it stays quiet. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 800) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text shown in the view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.setText(text);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the backend directly, for a test's setup: a JSON body of keys and values. */
    public JsonObject api(String method, String... keysAndValues) throws IOException {
        return send(new Request.Builder().url(backend.baseUrl() + method)
                .post(RequestBody.create(MediaType.parse("application/json"), json(keysAndValues).toString())));
    }

    /** A multipart call with the JSON part "data" and no file, as the app's uploads send it. */
    public JsonObject apiMultipart(String method, String... keysAndValues) throws IOException {
        return send(new Request.Builder().url(backend.baseUrl() + method).post(withData(keysAndValues).build()));
    }

    /** A setup upload: the JSON part "data" and the file part; fails unless the backend answers success. */
    public JsonObject upload(String method, String part, String fileName, byte[] content, String... keysAndValues)
            throws IOException {
        MultipartBody multipart = withData(keysAndValues)
                .addFormDataPart(part, fileName, RequestBody.create(MediaType.parse("multipart/form-data"), content))
                .build();
        JsonObject reply = send(new Request.Builder().url(backend.baseUrl() + method).post(multipart));
        if (!"success".equals(reply.get("status").getAsString())) {
            throw new AssertionError(reply.toString());
        }
        return reply;
    }

    private static MultipartBody.Builder withData(String... keysAndValues) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("data", null,
                RequestBody.create(MediaType.parse("multipart/form-data"), json(keysAndValues).toString()));
    }

    private static JsonObject json(String... keysAndValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    private JsonObject send(Request.Builder request) throws IOException {
        try (okhttp3.Response response = http.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Adds a section and gives its id. */
    public String addSection(String name) throws IOException {
        api("addSection", "section_name", name);
        for (com.google.gson.JsonElement row : send(new Request.Builder().url(backend.baseUrl() + "getSections"))
                .getAsJsonArray("data")) {
            if (row.getAsJsonObject().get("user_section").getAsString().equals(name)) {
                return row.getAsJsonObject().get("user_section_id").getAsString();
            }
        }
        throw new AssertionError("section not added: " + name);
    }

    /** Registers an account (category "1" teacher, "2" student), approves it and gives its user id. */
    public String addUser(String category, String name, String email, String sectionId, String teacherId)
            throws IOException {
        JsonObject reply = apiMultipart("register", "category_id", category, "section_id", sectionId,
                "teacher_id", teacherId, "user_name", name, "email_id", email, "password", PASSWORD,
                "mobile_number", "9876543210");
        if (!"success".equals(reply.get("status").getAsString())) {
            throw new AssertionError(reply.toString());
        }
        String userId = reply.get("data").getAsString();
        api("updateApprovalStatus", "user_id", userId, "status", "1");
        return userId;
    }

    /** Logs in through LoginActivity and opens the HomeActivity it starts. */
    public ActivityController<HomeActivity> signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.etEmail, email);
        type(root, R.id.etPassword, password);
        click(root, R.id.btnLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        settle();
        return home;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Clicks an item of the bottom bar shown for the signed-in role and gives the window. */
    public static View tab(HomeActivity home, int item) {
        for (int bar : new int[] {R.id.teacher_bottom_navigation, R.id.student_bottom_navigation,
                R.id.admin_bottom_navigation}) {
            if (home.findViewById(bar).isShown()) {
                click(home.findViewById(bar), item);
            }
        }
        settle();
        return root(home);
    }

    /** Waits for the spinner to offer the label, then selects it and lets what follows load. */
    public static void choose(View root, int id, String label) {
        Spinner spinner = root.findViewById(id);
        waitFor(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        settle();
    }

    private static int position(Spinner spinner, String label) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the network away: the app's next call finds no connection. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
