/*
 * Exercises the Add tab's section, subject, topic and document dialogs, and the notification list
 * that follows from added documents, by driving the signed-in home screen and then checking the
 * stored records through api calls. seed fills the section, teacher, subject and topic fields in
 * that order, because each record needs the id returned for the one before it, and later queries
 * reuse those ids. Dialog work goes through dialog, submit and pick: submit returns the dialog's
 * visible text so validation messages can be checked, and pick answers the file picker the app has
 * just started.
 */
package com.selvenix.examfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.selvenix.examfriend.activities.HomeActivity;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the Add tab's dialogs (section, subject, topic, document) and the notifications. */
public class AddTest extends AppTestBase {

    /**
     * Ids returned by seed; they stay null in tests that never call it.
     */
    private String section;
    private String teacher;
    private String subject;
    private String topic;

    @Test
    public void adminAddsSectionAndSeesTheServersRefusal() throws Exception {
        HomeActivity home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        tab(home, R.id.nav_add);
        click(root(home), R.id.rl_section);
        View dialog = dialog(R.id.et_section_name);
        // An empty name is refused inside the dialog before anything is sent, so the same dialog
        // is reused for the valid entry that follows.
        assertTrue(submit(dialog).contains("PLEASE ENTER SECTION"));
        type(dialog, R.id.et_section_name, "Class 9");
        submit(dialog);
        assertEquals("Section Class 9 added", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShown());
        assertTrue(api("getSections").toString().contains("Class 9"));

        // the same name again: the server refuses it, its message is shown and the dialog stays
        click(root(home), R.id.rl_section);
        dialog = dialog(R.id.et_section_name);
        type(dialog, R.id.et_section_name, "Class 9");
        submit(dialog);
        // The refusal is read from the screen's text rather than from a toast, and the still-open
        // dialog lets the next submit reuse the typed name.
        assertTrue(texts(root(home)).contains("The section Class 9 already exists"));
        assertTrue(dialog.isShown());

        // With the dialog left open, going offline and submitting again shows that the connection
        // check comes before any request.
        offline();
        submit(dialog);
        assertTrue(texts(root(home)).contains("No internet connection"));
    }

    @Test
    public void teacherAddsSubjectWithImageShownOnTheirHomeGrid() throws Exception {
        seed();
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        tab(home, R.id.nav_add);
        // A teacher never sees the section entry; in the admin part of addDialogsCheckTheirFields
        // the subject dialog also asks for a section and a teacher.
        assertFalse(home.findViewById(R.id.rl_section).isShown());
        // rl_send_msg opens the subject dialog, as the et_sub_name lookup on the next line depends
        // on.
        click(root(home), R.id.rl_send_msg);
        View dialog = dialog(R.id.et_sub_name);
        click(dialog, R.id.tv_upload_sub_img);
        pick(home, "physics.png", "png bytes");
        assertTrue(texts(dialog).contains("Image Attached Successfully"));
        type(dialog, R.id.et_sub_name, "Physics");
        submit(dialog);
        assertEquals("Subject Physics added", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShown());
        // Index 1 is the new subject, because seed already added Maths as the first entry for this
        // section and teacher.
        JsonObject added = api("getSubjects", "section_id", section, "teacher_id", teacher)
                .getAsJsonArray("data").get(1).getAsJsonObject();
        // The saved image path, read back through stored, must hold exactly the bytes that pick
        // wrote.
        assertEquals("png bytes", stored(added.get("sub_image_url").getAsString()));

        // the next subject dialog starts with no image
        click(root(home), R.id.rl_send_msg);
        dialog = dialog(R.id.et_sub_name);
        type(dialog, R.id.et_sub_name, "Botany");
        // The image attached to the earlier dialog is not carried over, so Botany is refused and
        // the count stays at Maths plus Physics, 2.
        assertTrue(submit(dialog).contains("Upload Image Again"));
        assertEquals(2, api("getSubjects", "section_id", section, "teacher_id", teacher)
                .getAsJsonArray("data").size());

        tab(home, R.id.nav_home);
        assertTrue(texts(root(home)).contains("Physics"));
    }

    @Test
    public void teacherAddsTopic() throws Exception {
        seed();
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        tab(home, R.id.nav_add);
        // rl_logout opens the topic dialog, as the et_topic_name lookup shows.
        click(root(home), R.id.rl_logout);
        View dialog = dialog(R.id.et_topic_name);
        choose(dialog, R.id.sp_sub, "Maths");
        type(dialog, R.id.et_topic_name, "Geometry");
        submit(dialog);
        assertEquals("Topic Geometry added", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShown());
        assertTrue(api("getTopics", "sub_id", subject, "section_id", section, "teacher_id", teacher).toString()
                .contains("Geometry"));
    }

    @Test
    public void adminAddsLinkDocumentThroughTheSpinners() throws Exception {
        seed();
        HomeActivity home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        // As the admin, the document dialog needs the section and teacher spinners set before the
        // subject and topic spinners can be chosen.
        View dialog = documentDialog(home);
        choose(dialog, R.id.sp_section, "Class 10");
        choose(dialog, R.id.sp_class, "Tina Teacher");
        choose(dialog, R.id.sp_sub, "Maths");
        choose(dialog, R.id.sp_topic, "Algebra");
        choose(dialog, R.id.sp_type_doc, "Link");
        // The link field is checked only after Link is chosen in the type spinner.
        assertTrue(dialog.findViewById(R.id.et_enter_link).isShown());
        type(dialog, R.id.et_document_name, "Khan video");
        type(dialog, R.id.et_enter_link, "https://example.com/algebra");
        submit(dialog);
        assertTrue(texts(root(home)).contains("Document Khan video added"));
        assertFalse(dialog.isShown());
        assertTrue(api("getDocuments", "doc_type_id", "6", "topic_id", topic).toString()
                .contains("https://example.com/algebra"));
    }

    @Test
    public void teacherAddsFileDocument() throws Exception {
        seed();
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        View dialog = documentDialog(home);
        attachNotes(home, dialog);
        assertTrue(texts(dialog).contains("Attached Successfully"));
        type(dialog, R.id.et_document_name, "Chapter 1");
        submit(dialog);
        assertFalse(dialog.isShown());
        JsonObject doc = api("getDocuments", "doc_type_id", "3", "topic_id", topic, "section_id", section,
                "teacher_id", teacher).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Chapter 1", doc.get("doc_name").getAsString());
        assertEquals("pdf bytes", stored(doc.get("doc_url").getAsString()));
        // The original name of the picked file is kept next to the stored path.
        assertEquals("notes.pdf", doc.get("doc_file_name").getAsString());
    }

    @Test
    public void addDialogsCheckTheirFields() throws Exception {
        seed();
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        tab(home, R.id.nav_add);
        click(root(home), R.id.rl_send_msg);
        View dialog = dialog(R.id.et_sub_name);
        // The subject dialog checks its name before its image, so after typing a name the missing
        // image is reported.
        assertTrue(submit(dialog).contains("PLEASE ENTER SUBJECT NAME"));
        type(dialog, R.id.et_sub_name, "Physics");
        assertTrue(submit(dialog).contains("Upload Image Again"));
        click(dialog, R.id.btn_cancel);

        click(root(home), R.id.rl_logout);
        dialog = dialog(R.id.et_topic_name);
        // Choosing the first entry of a spinner counts as no choice, which is how each "PLEASE
        // SELECT" message is reached.
        choose(dialog, R.id.sp_sub, "Choose One");
        assertTrue(submit(dialog).contains("PLEASE SELECT SUBJECT"));
        choose(dialog, R.id.sp_sub, "Maths");
        assertTrue(submit(dialog).contains("PLEASE ENTER TOPIC NAME"));
        click(dialog, R.id.btn_cancel);

        click(root(home), R.id.ll_add_doc);
        dialog = dialog(R.id.et_document_name);
        // The document dialog reports problems in a fixed order: subject, topic, document type,
        // document name, then the link or file needed by the chosen type.
        choose(dialog, R.id.sp_sub, "Choose One");
        assertTrue(submit(dialog).contains("PLEASE SELECT SUBJECT"));
        choose(dialog, R.id.sp_sub, "Maths");
        choose(dialog, R.id.sp_topic, "Choose One");
        assertTrue(submit(dialog).contains("PLEASE SELECT TOPIC"));
        choose(dialog, R.id.sp_topic, "Algebra");
        choose(dialog, R.id.sp_type_doc, "Choose One");
        assertTrue(submit(dialog).contains("PLEASE SELECT DOCUMENT TYPE"));
        choose(dialog, R.id.sp_type_doc, "Link");
        assertTrue(submit(dialog).contains("PLEASE ENTER DOCUMENT NAME"));
        type(dialog, R.id.et_document_name, "Chapter 1");
        assertTrue(submit(dialog).contains("PLEASE ENTER LINK"));
        // Switching the type to Notes swaps the link check for the file check, so an empty link no
        // longer blocks the dialog but the missing file does.
        choose(dialog, R.id.sp_type_doc, "Notes");
        assertTrue(submit(dialog).contains("Upload Again"));
        click(dialog, R.id.btn_cancel);

        // the admin picks the section and the teacher first
        home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        tab(home, R.id.nav_add);
        click(root(home), R.id.rl_send_msg);
        dialog = dialog(R.id.et_sub_name);
        choose(dialog, R.id.sp_section, "Choose Your Section");
        type(dialog, R.id.et_sub_name, "Physics");
        assertTrue(submit(dialog).contains("PLEASE SELECT SECTION"));
        choose(dialog, R.id.sp_section, "Class 10");
        choose(dialog, R.id.sp_class, "Choose One");
        assertTrue(submit(dialog).contains("PLEASE SELECT TEACHER"));
        // Only seed's Maths exists, so none of the refused Physics attempts reached the backend.
        assertEquals(1, api("getSubjects", "section_id", section, "teacher_id", teacher)
                .getAsJsonArray("data").size());
    }

    @Test
    public void documentDialogSendsNoUnchosenOrStaleSubjectAndTopic() throws Exception {
        seed();
        // Physics is added before signing in so the subject spinner lists it; it has no topics.
        apiMultipart("addSubject", "section_id", section, "teacher_id", teacher, "sub_name", "Physics");
        HomeActivity home = signIn("tina@example.com", PASSWORD).get();
        View dialog = documentDialog(home);
        attachNotes(home, dialog);
        type(dialog, R.id.et_document_name, "Chapter 1");
        // Physics has no topics, so Algebra is no longer chosen
        choose(dialog, R.id.sp_sub, "Physics");
        assertTrue(submit(dialog).contains("PLEASE SELECT TOPIC"));
        click(dialog, R.id.btn_cancel);

        // a teacher with no subjects yet chooses nothing
        addUser("1", "Ted Teacher", "ted@example.com", section, "0");
        // Ted has no subjects, so his subject spinner offers nothing to pick and the dialog stops
        // at the subject check.
        dialog = documentDialog(signIn("ted@example.com", PASSWORD).get());
        type(dialog, R.id.et_document_name, "Chapter 1");
        assertTrue(submit(dialog).contains("PLEASE SELECT SUBJECT"));
        // Neither refused attempt saved a document under seed's topic.
        assertEquals(0, api("getDocuments", "doc_type_id", "3", "topic_id", topic).getAsJsonArray("data").size());
    }

    @Test
    public void teacherAndStudentNotificationsListApprovedDocumentsAndOpenThem() throws Exception {
        seed();
        documents();
        addUser("2", "Sam Student", "sam@example.com", section, teacher);
        // The teacher and a student of that teacher must both see the same list.
        for (String email : new String[] {"tina@example.com", "sam@example.com"}) {
            HomeActivity home = signIn(email, PASSWORD).get();
            tab(home, R.id.nav_notification);
            String list = texts(home.findViewById(R.id.rv_notification));
            // Each row's subject, topic, type and document name appear in that order on separate
            // lines; Draft, never approved, must be absent.
            assertTrue(list, list.contains("Maths\nAlgebra\nLink\nOld notes") && !list.contains("Draft"));
            assertTrue(openFirstLinks(home).contains("Old notes"));
        }
    }

    @Test
    public void adminNotificationsListAllLatestDocumentsAndOpenThem() throws Exception {
        seed();
        documents();
        HomeActivity home = signIn(ADMIN_EMAIL, ADMIN_PASSWORD).get();
        tab(home, R.id.nav_notification);
        String list = texts(home.findViewById(R.id.rv_notification));
        // The admin also sees the unapproved Draft, listed before Old notes because it was added
        // later.
        assertTrue(list, list.indexOf("Draft") >= 0 && list.indexOf("Draft") < list.indexOf("Old notes"));
        assertTrue(openFirstLinks(home).contains("Draft"));
    }

    /** A section, its teacher Tina Teacher with the subject Maths and its topic Algebra. */
    private void seed() throws IOException {
        // Each call needs the id from the one before it: the teacher joins the section, the
        // subject joins both, the topic joins the subject.
        section = addSection("Class 10");
        teacher = addUser("1", "Tina Teacher", "tina@example.com", section, "0");
        subject = apiMultipart("addSubject", "section_id", section, "teacher_id", teacher, "sub_name", "Maths")
                .get("data").getAsString();
        topic = api("addTopic", "sub_id", subject, "topic_name", "Algebra").get("data").getAsString();
    }

    /** Two links in Algebra: "Old notes", approved, then "Draft", waiting for approval. */
    private void documents() throws IOException {
        // Only Old notes is approved here; the order of the two additions is what the admin list's
        // newest-first check compares.
        String old = apiMultipart("addDocument", "doc_type_id", "6", "topic_id", topic, "doc_name", "Old notes",
                "file_link", "https://example.com/old").get("data").getAsString();
        api("updateApprovalStatus", "doc_id", old, "appr_unapp", "1");
        apiMultipart("addDocument", "doc_type_id", "6", "topic_id", topic, "doc_name", "Draft",
                "file_link", "https://example.com/draft");
    }

    /** Taps the first notification's "Check it" and gives what its documents screen lists under Link. */
    private static String openFirstLinks(HomeActivity home) {
        // The first notification's button is clicked through root(home); the screen it opens must
        // have Algebra in its toolbar.
        click(root(home), R.id.check_it);
        settle();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Algebra", ((TextView) home.findViewById(R.id.fl_sub_service).findViewById(R.id.tv_tool_bar))
                .getText().toString());
        // The sixth tab is selected by position, and the next assertion confirms it is labelled
        // Link, so a change in tab order fails there instead of reading another list.
        tabs.getTabAt(5).select();
        settle();
        assertEquals("Link", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        return texts(home.findViewById(R.id.viewpager));
    }

    /** Opens the Add tab's document dialog and gives its window. */
    private static View documentDialog(HomeActivity home) {
        tab(home, R.id.nav_add);
        click(root(home), R.id.ll_add_doc);
        return dialog(R.id.et_document_name);
    }

    /** Chooses Maths, Algebra and Notes in the document dialog and attaches the picked notes.pdf. */
    private void attachNotes(HomeActivity home, View dialog) throws IOException {
        choose(dialog, R.id.sp_sub, "Maths");
        choose(dialog, R.id.sp_topic, "Algebra");
        choose(dialog, R.id.sp_type_doc, "Notes");
        click(dialog, R.id.iv_upload_file);
        pick(home, "notes.pdf", "pdf bytes");
    }

    /**
     * Stored paths are relative to the backend folder inside the temporary folder.
     */
    private String stored(String path) throws IOException {
        return Files.readString(folder.getRoot().toPath().resolve("backend").resolve(path));
    }

    /**
     * The dialog's text is returned after the click has settled; a dismissed dialog's text can
     * still be read, so callers check isShown separately.
     */
    private static String submit(View dialog) {
        click(dialog, R.id.btn_submit);
        settle();
        return texts(dialog);
    }

    /** The window of the latest dialog still shown that holds the view id. */
    static View dialog(int id) {
        // Dismissed dialogs can stay in this list, so each one is also checked with isShowing,
        // walking from the newest so the topmost match wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                // The decor view covers the whole dialog window, so findViewById and isShown work
                // on it like on any view.
                return shown.get(i).getWindow().getDecorView();
            }
        }
        // No match fails the test with the id that was looked for.
        throw new AssertionError("no dialog shows " + id);
    }

    /** Answers the picker the app started with a file holding the text. */
    private void pick(Activity activity, String name, String text) throws IOException {
        // TemporaryFolder.newFile fails when the name already exists, so one test can pick each
        // file name only once.
        File file = folder.newFile(name);
        Files.writeString(file.toPath(), text);
        // This takes the request the app started for a result; without a pending request this call
        // has none to return.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries a file Uri to the picked file, and settle then lets the app read it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }
}
