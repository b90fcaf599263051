/*
 * Drives HomeActivity through the subject grid, a subject's topics and a topic's document pager as
 * teacher, student and admin, checking both the screen text and the rows the backend then returns.
 * Every test calls seed() first, which fills the fields section, tina, subject and topic.
 * addDocument, documents(), doc() and url() all read topic, so they must run after seed, and a
 * test that reassigns topic sends later documents to the new topic. The screen helpers find views
 * through all(), which visits only shown views. Because of that, row() and last() return the match
 * on top of the stacked screens and dialogs. Each click helper calls settle() before returning, so
 * the next assertion sees the result.
 */
package com.selvenix.examfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvenix.examfriend.activities.HomeActivity;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8-10: the subject grid by role, the topics of a subject, the documents of a topic. */
public class SubjectsTest extends AppTestBase {

    /** The bytes of every setup upload. */
    private static final byte[] CONTENT = {1, 2, 3};

    /**
     * Ids the backend returned for the seeded rows, set by seed(); the next three are passed on as
     * parameters of later api calls.
     */
    private String section;
    private String tina;
    private String subject;
    private String topic;

    @Test
    public void teacherSeesOwnSubjectsAndStudentTheirTeachers() throws Exception {
        seed();
        // Teachers are added with "0" as the last argument, while Sam gets tina's id, and the
        // student screen below then lists Tina and her subjects.
        String tom = addUser("1", "Tom Teacher", "tom@example.com", section, "0");
        addUser("2", "Sam Student", "sam@example.com", section, tina);
        addSubject(tom, "Biology");
        // Added to Algebra, the topic seed() set; the next line points topic at the new Optics
        // topic, so "Lens notes" lands there instead.
        addDocument("1", "Draft lecture", "draft.mp4", false);
        topic = api("addTopic", "sub_id", subject, "topic_name", "Optics").get("data").getAsString();
        addDocument("1", "Lens notes", "lens.mp4", false);

        HomeActivity teacher = signIn("tina@example.com", PASSWORD).get();
        // Biology is Tom's subject in the same section, so it must stay off Tina's grid.
        assertFalse(texts(root(teacher)).contains("Biology"));
        // The ll_edt_del view of the row is not shown to a teacher; the admin test clicks edit and
        // delete icons on the same kind of row.
        assertFalse(row(root(teacher), "Physics").findViewById(R.id.ll_edt_del).isShown());
        clickRow(root(teacher), "Physics", View.NO_ID);
        clickRow(root(teacher), "Algebra", View.NO_ID);
        // The teacher sees her own draft though it was never approved, unlike the student test,
        // where the same kind of draft is hidden.
        assertShows(root(teacher), "Draft lecture");
        // Back to the topics, then the next topic's documents screen shows its own documents.
        last(root(teacher), R.id.iv_toolbar_back).performClick();
        settle();
        clickRow(root(teacher), "Optics", View.NO_ID);
        assertShows(root(teacher), "Lens notes");
        assertFalse(texts(root(teacher)).contains("Draft lecture"));

        // A second sign-in, as the student; the expected text relies on texts() ending each text
        // with a newline, so it checks that the teacher's name is followed directly by her
        // subject.
        String studentScreen = texts(root(signIn("sam@example.com", PASSWORD).get()));
        assertTrue(studentScreen, studentScreen.contains("Tina Teacher\nPhysics\n"));
        assertFalse(studentScreen.contains("Biology"));
    }

    @Test
    public void adminPicksSectionThenTeacherAndEditsAndDeletesSubject() throws Exception {
        seed();
        addSubject(tina, "Chemistry");
        HomeActivity home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        // The admin must pick a section and then a teacher on the two spinners before the subject
        // grid shows.
        assertShows(root(home), "Choose Your Section");
        choose(root(home), R.id.sp_section, "Class 10");
        assertShows(root(home), "Choose Your Teacher");
        choose(root(home), R.id.sp_class, "Tina Teacher");
        assertShows(root(home), "Physics");

        clickRow(root(home), "Physics", R.id.iv_sub_edit);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The pencil icon opens the name field and the save icon sends it; settle lets the reply
        // reach the dialog before the text check.
        click(dialog, R.id.iv_et_name);
        type(dialog, R.id.et_name, "Astrophysics");
        click(dialog, R.id.iv_save_name);
        settle();
        assertShows(dialog, "Astrophysics");
        click(dialog, R.id.iv_et_img);
        // pickFile answers the picker that the iv_et_img click started, so it must come between
        // that click and the save.
        pickFile(home, "stars.png");
        click(dialog, R.id.iv_save_img);
        settle();
        // Checked on the backend, not the screen: the image url must be a new .png and not the
        // Physics.png upload from seed, so the upload replaced it.
        JsonObject row = api("getSubjects", "section_id", section, "teacher_id", tina)
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Astrophysics", row.get("subject_name").getAsString());
        assertTrue(row.get("sub_image_url").getAsString().endsWith(".png"));
        assertFalse(row.get("sub_image_url").getAsString().endsWith("Physics.png"));
        click(dialog, R.id.btn_cancel);
        settle();
        assertShows(root(home), "Astrophysics");

        // the picker is left without a choice: saving keeps Chemistry's own image
        clickRow(root(home), "Chemistry", R.id.iv_sub_edit);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, R.id.iv_et_img);
        click(dialog, R.id.iv_save_img);
        settle();
        // Index 1 relies on getSubjects listing Tina's subjects in the order added: Physics, now
        // Astrophysics, then Chemistry.
        assertTrue(api("getSubjects", "section_id", section, "teacher_id", tina).getAsJsonArray("data").get(1)
                .getAsJsonObject().get("sub_image_url").getAsString().endsWith("Chemistry.png"));
        click(dialog, R.id.btn_cancel);
        settle();

        clickRow(root(home), "Astrophysics", R.id.iv_sub_delete);
        // The positive button confirms the delete, leaving one of Tina's two subjects.
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, api("getSubjects", "section_id", section, "teacher_id", tina).getAsJsonArray("data").size());
        // The newlines on both sides keep a match inside a longer text from counting.
        assertFalse(texts(root(home)).contains("\nAstrophysics\n"));
    }

    @Test
    public void adminRenamesDeletesAndOpensTopics() throws Exception {
        seed();
        // A second topic, listed after Algebra, so one topic can be renamed and the other deleted.
        api("addTopic", "sub_id", subject, "topic_name", "Waves");
        HomeActivity home = adminHome();
        clickRow(root(home), "Physics", View.NO_ID);
        assertShows(root(home), "Algebra\nWaves\n");

        clickRow(root(home), "Algebra", R.id.iv_topic_edit);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, R.id.iv_et_tname);
        type(dialog, R.id.et_tname, "Optics");
        click(dialog, R.id.iv_save_tname);
        settle();
        assertShows(dialog, "Optics");
        click(dialog, R.id.btn_cancel);
        settle();

        clickRow(root(home), "Waves", R.id.iv_topic_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertShows(root(home), "Optics\n");
        assertFalse(texts(root(home)).contains("\nWaves\n"));
        // The backend must agree with the screen: only the renamed topic is left.
        JsonArray topics = api("getTopics", "sub_id", subject).getAsJsonArray("data");
        assertEquals(1, topics.size());
        assertEquals("Optics", topics.get(0).getAsJsonObject().get("topic_name").getAsString());

        clickRow(root(home), "Optics", View.NO_ID);
        // These six tab titles are pager positions 0 to 5; pagerTab below uses 1 for PDF, 3 for
        // Image and 5 for Link.
        assertShows(root(home), "Video\nDocuments (PDF)\nNotes\nImage\nQuestion Papers\nLink\n");
    }

    @Test
    public void studentSeesApprovedDocumentsOpensAndDownloadsThem() throws Exception {
        seed();
        addUser("2", "Sam Student", "sam@example.com", section, tina);
        // Document type ids are one more than their tab position: type 1 shows on tab 0, type 2 on
        // tab 1, type 4 on tab 3 and type 6 on tab 5.
        String video = addDocument("1", "Lecture one", "lecture.mp4", true);
        addDocument("1", "Draft lecture", "draft.mp4", false);
        String pdf = addDocument("2", "Chapter one", "chapter.pdf", true);
        String diagram = addDocument("4", "Diagram", "diagram.png", true);
        // A link document carries a file_link field instead of a file part.
        String link = apiMultipart("addDocument", "doc_type_id", "6", "topic_id", topic, "doc_name", "Reference",
                "file_link", "https://example.com/ref").get("data").getAsString();
        api("updateApprovalStatus", "doc_id", link, "appr_unapp", "1");
        HomeActivity home = signIn("sam@example.com", PASSWORD).get();
        clickRow(root(home), "Physics", View.NO_ID);
        clickRow(root(home), "Algebra", View.NO_ID);
        assertShows(root(home), "Lecture one");
        assertFalse(texts(root(home)).contains("Draft lecture"));

        // The storage permission is granted before the download click, and the shadow
        // DownloadManager then records exactly one request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickRow(root(home), "Lecture one", R.id.tv_download);
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // doc_url is a path relative to the API base; the same value joined to the backend folder
        // at the Files.delete step finds the stored file.
        assertEquals(backend.baseUrl() + url("1", video),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        clickRow(root(home), "Lecture one", R.id.tv_open);
        VideoView player = (VideoView) last(root(home), R.id.vv_file);
        assertEquals(backend.baseUrl() + url("1", video), shadowOf(player).getVideoPath());
        // the three bytes are no video: the player fails and the wait ends
        Dialog waiting = ShadowDialog.getLatestDialog();
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(waiting.isShowing());

        pagerTab(home, 1);
        clickRow(root(home), "Chapter one", R.id.tv_open);
        // A PDF opens in the WebView through the Google Docs viewer, with the backend file url
        // appended after url=.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + backend.baseUrl() + url("2", pdf),
                shadowOf((WebView) last(root(home), R.id.wv_doc)).getLastLoadedUrl());

        // the picture is gone from the server: the image fails and the wait ends
        Files.delete(folder.getRoot().toPath().resolve("backend").resolve(url("4", diagram)));
        pagerTab(home, 3);
        clickRow(root(home), "Diagram", R.id.tv_open);
        assertTrue(last(root(home), R.id.pv_files).isShown());
        // Taken right after the open, so waitFor watches the dialog the image open showed until it
        // closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());

        pagerTab(home, 5);
        clickRow(root(home), "Reference", R.id.tv_open);
        // A link document loads its own URL directly, without the viewer wrapping used for PDFs.
        assertEquals("https://example.com/ref", shadowOf((WebView) last(root(home), R.id.wv_doc)).getLastLoadedUrl());
    }

    @Test
    public void adminApprovesRejectsAndDeletesDocuments() throws Exception {
        seed();
        String one = addDocument("1", "Lecture one", "one.mp4", false);
        String two = addDocument("1", "Lecture two", "two.mp4", false);
        HomeActivity home = openTopicAsAdmin();

        // The positive answer stores file_status "1" and the negative one "2", as the two
        // assertions below read back.
        clickRow(root(home), "Lecture one", R.id.tv_approve_reject);
        confirm(AlertDialog.BUTTON_POSITIVE);
        clickRow(root(home), "Lecture two", R.id.tv_approve_reject);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", doc("1", one).get("file_status").getAsString());
        assertEquals("2", doc("1", two).get("file_status").getAsString());
        // Once a document is approved, its row no longer shows the approve/reject control.
        assertFalse(row(root(home), "Lecture one").findViewById(R.id.tv_approve_reject).isShown());

        clickRow(root(home), "Lecture two", R.id.tv_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        // documents("1") lists type 1 documents whatever their status, so before the delete it
        // held both lectures.
        assertEquals(1, documents("1").size());
        assertFalse(texts(root(home)).contains("\nLecture two\n"));
    }

    @Test
    public void adminRenamesDocumentAndChangesItsFileOrLink() throws Exception {
        seed();
        String video = addDocument("1", "Lecture one", "one.mp4", false);
        String two = addDocument("1", "Lecture two", "two.mp4", false);
        // Added unapproved, yet the admin still sees it on tab 5 below.
        String link = apiMultipart("addDocument", "doc_type_id", "6", "topic_id", topic, "doc_name", "Reference",
                "file_link", "https://example.com/ref").get("data").getAsString();
        HomeActivity home = openTopicAsAdmin();

        clickRow(root(home), "Lecture one", R.id.tv_edit);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, R.id.iv_et_doc_name);
        type(dialog, R.id.et_doc_name, "Lecture 1");
        click(dialog, R.id.iv_save_doc_name);
        settle();
        click(dialog, R.id.iv_et_doc_img);
        // Answered after the iv_et_doc_img click; the dialog confirms the pick before the save
        // sends the file.
        pickFile(home, "better.mp4");
        assertShows(dialog, "Document Selected Successfully");
        click(dialog, R.id.iv_save_doc_img);
        settle();
        assertShows(dialog, "Lecture 1\n");
        assertShows(dialog, "New Document Attached");
        assertEquals("Lecture 1", doc("1", video).get("doc_name").getAsString());
        // The stored url now points to the new upload, no longer one.mp4.
        assertTrue(url("1", video).endsWith(".mp4") && !url("1", video).endsWith("one.mp4"));
        click(dialog, R.id.btn_cancel);
        settle();
        assertShows(root(home), "Lecture 1\n");

        // the picker is left without a choice: saving keeps Lecture two's own file
        clickRow(root(home), "Lecture two", R.id.tv_edit);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(dialog, R.id.iv_et_doc_img);
        click(dialog, R.id.iv_save_doc_img);
        settle();
        // Saving with no pick keeps the original two.mp4 url.
        assertTrue(url("1", two).endsWith("two.mp4"));
        click(dialog, R.id.btn_cancel);
        settle();

        pagerTab(home, 5);
        clickRow(root(home), "Reference", R.id.tv_edit);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertShows(dialog, "https://example.com/ref");
        // For a link document the same control edits the text in et_doc_link; no picker is
        // answered, and the saved link replaces doc_url.
        click(dialog, R.id.iv_et_doc_img);
        type(dialog, R.id.et_doc_link, "https://example.com/new");
        click(dialog, R.id.iv_save_doc_img);
        settle();
        assertEquals("https://example.com/new", url("6", link));
        assertShows(dialog, "https://example.com/new");
    }

    @Test
    public void failedAndOfflineCallsShowTheirMessage() throws Exception {
        seed();
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        // The subject is deleted on the backend while the app still lists it, so opening it shows
        // the backend's failure text, subject id included.
        api("deleteSubject", "sub_id", subject);
        clickRow(root(home), "Physics", View.NO_ID);
        assertShows(root(home), "Unknown subject: " + subject);

        // After going offline, reselecting the home tab makes the app fetch again and show the
        // connection message instead of the grid.
        offline();
        home.<BottomNavigationView>findViewById(R.id.teacher_bottom_navigation).setSelectedItemId(R.id.nav_home);
        settle();
        assertShows(root(home), "No internet connection");
    }

    // ---- setup through the backend

    /** Section "Class 10", teacher Tina with the subject "Physics" and its topic "Algebra". */
    private void seed() throws IOException {
        section = addSection("Class 10");
        tina = addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        subject = addSubject(tina, "Physics");
        // The topic id is the "data" value of the addTopic reply.
        topic = api("addTopic", "sub_id", subject, "topic_name", "Algebra").get("data").getAsString();
    }

    /** addSubject as the Add screen sends it: the JSON part "data" and the image part "sub_url". */
    private String addSubject(String teacher, String name) throws IOException {
        // The image is named after the subject, which is why Chemistry's url is expected to end in
        // Chemistry.png.
        return upload("addSubject", "sub_url", name + ".png", CONTENT, "section_id", section,
                "teacher_id", teacher, "sub_name", name).get("data").getAsString();
    }

    private String addDocument(String type, String name, String fileName, boolean approved) throws IOException {
        // Every document is uploaded unapproved; approval, when asked for, is a second call with
        // appr_unapp "1".
        String id = upload("addDocument", "file", fileName, CONTENT, "doc_type_id", type, "topic_id", topic,
                "doc_name", name).get("data").getAsString();
        if (approved) {
            api("updateApprovalStatus", "doc_id", id, "appr_unapp", "1");
        }
        return id;
    }

    private JsonArray documents(String type) throws IOException {
        return api("getDocuments", "doc_type_id", type, "topic_id", topic).getAsJsonArray("data");
    }

    private JsonObject doc(String type, String id) throws IOException {
        // A linear scan of the topic's documents of that type, comparing ids as strings.
        for (JsonElement row : documents(type)) {
            if (row.getAsJsonObject().get("doc_id").getAsString().equals(id)) {
                return row.getAsJsonObject();
            }
        }
        // A missing id fails the test with that id rather than returning null.
        throw new AssertionError("no document " + id);
    }

    private String url(String type, String id) throws IOException {
        return doc(type, id).get("doc_url").getAsString();
    }

    // ---- steps on screen

    private static void assertShows(View root, String text) {
        // On failure the message lists every shown text, so the screen can be read from the test
        // report.
        assertTrue("no " + text + " in:\n" + texts(root), texts(root).contains(text));
    }

    private HomeActivity adminHome() {
        // The same steps as the admin test's spinner choices, without its assertions.
        HomeActivity home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        choose(root(home), R.id.sp_section, "Class 10");
        choose(root(home), R.id.sp_class, "Tina Teacher");
        return home;
    }

    private HomeActivity openTopicAsAdmin() {
        HomeActivity home = adminHome();
        clickRow(root(home), "Physics", View.NO_ID);
        clickRow(root(home), "Algebra", View.NO_ID);
        return home;
    }

    /** Picks a view of the document pager's tab. */
    private static void pagerTab(Activity activity, int position) {
        ((ViewPager) last(root(activity), R.id.viewpager)).setCurrentItem(position, false);
        // The page is switched without smooth scrolling, and settle then lets the new tab's list
        // fill before rows are looked up.
        settle();
    }

    /** Answers the file or image picker the app started with a small file. */
    private void pickFile(Activity activity, String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Three bytes that differ from CONTENT, written into the test folder and passed back as a
        // file Uri.
        Files.write(file.toPath(), new byte[] {4, 5, 6});
        // getNextStartedActivity takes the started intent off the queue, so each pickFile answers
        // one picker, and a click that started none gives nothing to answer.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    private static void confirm(int button) {
        // Always answers the most recent alert dialog, the one the preceding click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    /** Clicks the view id in the list row that shows text, or the row itself for View.NO_ID. */
    private static void clickRow(View root, String text, int id) {
        // Fails with an AssertionError, listing the screen's texts, when no row shows the text.
        View row = row(root, text);
        (id == View.NO_ID ? row : row.findViewById(id)).performClick();
        settle();
    }

    /** The list row on top that shows text. */
    private static View row(View root, String text) {
        // Every match is checked and the last one kept; all() lists views in drawing order, so a
        // row on the screen in front wins over one behind it.
        View found = null;
        for (View view : all(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                    && view.getParent().getParent() != null) {
                View row = view;
                // Climbs to the direct child of a RecyclerView, which is the list row.
                while (row.getParent() != null && !(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                // A match outside any RecyclerView, such as a toolbar title, climbs to the root
                // and is skipped.
                if (row.getParent() != null) {
                    found = row;
                }
            }
        }
        if (found == null) {
            throw new AssertionError("no row " + text + " in:\n" + texts(root));
        }
        return found;
    }

    /** The last shown view with the id: the one on top. */
    private static View last(View root, int id) {
        // Keeps the last view with the id in drawing order; the result is null when no shown view
        // has the id.
        View found = null;
        for (View view : all(root)) {
            if (view.getId() == id) {
                found = view;
            }
        }
        return found;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        // A view that is not shown is left out together with all its children, so hidden screens
        // and closed dialogs are never searched.
        if (root.isShown()) {
            views.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views.addAll(all(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return views;
    }
}
