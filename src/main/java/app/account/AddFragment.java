/*
 * Drives the screen where signed-in users add sections, subjects, topics and documents to the
 * server. Each of the four entry rows opens its own modal dialog. In that dialog, cascading
 * spinners are filled by asynchronous loads in the order section, class, subject, topic, document
 * type, and each load starts from the previous spinner's listener. The spinner, list and dialog
 * fields are shared by all dialogs and are re-pointed to the newest dialog's views whenever one
 * opens. A URI picked in an external picker comes back through onActivityResult and is read at
 * submit time, when the form is validated and posted as JSON or as multipart JSON plus a file.
 */
package app.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import app.data.model.ApiResponse;
import app.data.model.ClassItem;
import app.data.model.DocType;
import app.data.model.Section;
import app.data.model.Subject;
import app.data.model.Topic;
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
 * Acts as the single click listener for the four entry rows. onClick tells them apart by view id
 * and opens the matching dialog.
 */
public class AddFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the image picker. onActivityResult compares against it to decide that a
     * result belongs in imageUri. It must stay different from fileRequestCode (1), or a picked
     * file and a picked image could not be told apart.
     */
    private int imageRequestCode = 3;
    /**
     * rootLayout is the anchor for most status and error messages. The four other layouts are the
     * tap targets wired up in bindClickListeners.
     */
    private RelativeLayout rootLayout, addSubjectLayout, addTopicLayout, addSectionLayout, addDocumentLayout;

    /**
     * Read once in initViews. Its user type ("1" or "3") decides which spinners are shown and
     * whether the section and teacher ids sent come from the profile or from the spinners.
     */
    private UserProfile userSession;
    /**
     * Each list is replaced by a fresh list on a successful, non-empty load, and spinner listeners
     * index into it by position. The list must therefore match the adapter the spinner holds. A
     * null list means that kind of data has not loaded yet in this fragment.
     */
    private ArrayList<ClassItem> classes;
    private ArrayList<Section> sections;
    private ArrayList<Subject> subjects;
    private ArrayList<Topic> topics;
    private ArrayList<DocType> docTypes;
    /**
     * Re-assigned each time a dialog opens. Load callbacks that arrive later set their adapter on
     * whichever spinner the field points to at that moment, which is the one in the most recently
     * opened dialog.
     */
    private Spinner sectionSpinner, classSpinner, subjectSpinner, topicSpinner, docTypeSpinner;
    /**
     * Kept as fields so the post callbacks and cancel handlers can dismiss the dialog that started
     * the request.
     */
    private AlertDialog sectionDialog, subjectDialog,  topicDialog, documentDialog;

    /**
     * Status lines in the subject and document dialogs. Both onActivityResult and the upload
     * methods write to them, so they must point at the open dialog's views.
     */
    private TextView imageMessage, fileMessage;

    /**
     * A picked URI counts only inside the dialog it was picked in. Each add dialog starts with
     * none.
     */
    private Uri fileUri, imageUri;
    /**
     * Banner ad whose pause, resume and destroy calls follow the fragment's lifecycle methods
     * below.
     */
    private AdView adView;
    /**
     * Request code for the any-type file picker. It is matched in onActivityResult to store the
     * result in fileUri.
     */
    private int fileRequestCode = 1;

    /**
     * Fetches the classes for one section and fills classSpinner, with a "0" placeholder at the
     * top. It is called from a section spinner listener once a real section id (not "0") is
     * chosen.
     */
    private void loadClasses(String secId) {

        // The progress dialog is dismissed on each branch below: success, empty data, error
        // status, onError and a synchronous exception.
        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {

            // The request carries only the section id, through createClassRequest.
            ApiClient.getApi(getActivity()).getClasses(createClassRequest(secId)).enqueue(new ApiCallback<ApiResponse<ArrayList<ClassItem>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<ClassItem>> response) {
                    // Anything other than a case-insensitive "success" status falls to the else
                    // branch, which clears the spinner and shows the server's message.
                    if (response.getStatus().equalsIgnoreCase("success")) {

                        classes = new ArrayList<>();
                        ClassItem classItem;
                        String cId, cName;

                        // An empty result clears the spinner rather than leaving classes from an
                        // earlier section visible.
                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {

                                cId = response.getData().get(i).getId();

                                // A server entry whose id is "0" is shown as "Choose One" instead
                                // of its own name, matching the placeholder added below.
                                if (cId.equalsIgnoreCase("0")) {
                                    cName = "Choose One";
                                } else {
                                    cName = response.getData().get(i).getName();
                                }

                                classItem = new ClassItem(cId, cName);
                                classes.add(classItem);
                            }

                            // Prepending the placeholder makes position 0 carry id "0", which the
                            // validation treats as unchosen. For example, a server list [A, B]
                            // becomes [Choose One, A, B], so spinner position 2 maps to B's id.
                            classes.add(0, new ClassItem("0", "Choose One"));
                            ArrayAdapter<ClassItem> classAdapter = new ArrayAdapter<ClassItem>(getActivity(), android.R.layout.simple_spinner_item, classes);
                            classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            classSpinner.setAdapter(classAdapter);
                        } else {

                            // Setting a null adapter empties the spinner. The classes field still
                            // holds whatever it held before, so the class listeners check its size
                            // before indexing.
                            classSpinner.setAdapter(null);

                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);
                        }
                    } else {

                        classSpinner.setAdapter(null);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }

                    DialogUtils.dismissProgress(dialog);
                }

                @Override
                public void onError(String msg) {

                    // The error text passed in is not shown here; the user sees NO_DATA_FOUND
                    // instead.
                    classSpinner.setAdapter(null);

                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);

                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueueing the request throws synchronously. Failures
            // after the call is sent arrive through onError.
            classSpinner.setAdapter(null);

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Fetches the document types and fills docTypeSpinner with a "0" placeholder first. It is
     * triggered by the document dialog's topic listener each time a real topic is chosen.
     */
    private void loadDocTypes() {

        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).getDocumentTypes().enqueue(new ApiCallback<ApiResponse<ArrayList<DocType>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<DocType>> response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        docTypes = new ArrayList<>();
                        String docTypeId, docTypeName;
                        DocType docType;
                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                docTypeId = response.getData().get(i).getId();
                                docTypeName = response.getData().get(i).getName();
                                docType = new DocType(docTypeId, docTypeName);
                                docTypes.add(docType);
                            }

                            // The progress dialog is closed before the adapter is set here.
                            // loadClasses closes it after all branches instead.
                            DialogUtils.dismissProgress(dialog);

                            // The placeholder at position 0 keeps docTypeId at "0" until the user
                            // picks a real type, so submitDocument can reject an unchosen type.
                            docTypes.add(0, new DocType("0", "Choose One"));
                            ArrayAdapter<DocType> docTypeAdapter = new ArrayAdapter<DocType>(getActivity(), android.R.layout.simple_spinner_item, docTypes);
                            docTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            docTypeSpinner.setAdapter(docTypeAdapter);
                        } else {

                            DialogUtils.dismissProgress(dialog);

                            docTypeSpinner.setAdapter(null);

                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);
                        }
                    } else {

                        DialogUtils.dismissProgress(dialog);

                        docTypeSpinner.setAdapter(null);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {

                    // onError ignores the server or transport text and shows NO_DATA_FOUND.
                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);

                    docTypeSpinner.setAdapter(null);

                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            docTypeSpinner.setAdapter(null);

            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Serialises the document fields into JSON text, which the upload methods wrap as a request
     * body. A JSONException is only logged, and whatever keys were added before it are still
     * returned.
     */
    private String buildDocumentJson(String docType, String topic, String subId, String teachId, String secId, String docName, String fileLink) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doc_type_id", docType);
            jsonObject.put("topic_id", topic);
            jsonObject.put("sub_id", subId);
            jsonObject.put("teacher_id", teachId);
            jsonObject.put("section_id", secId);
            jsonObject.put("doc_name", docName);

            // document type "6" is a link, sent without a file
            if ( docType.equalsIgnoreCase("6")) {
                // For example, docType "6" with link "x" yields the six id and name keys plus
                // file_link "x". Any other type, such as "2", leaves file_link out entirely,
                // whatever fileLink holds.
                jsonObject.put("file_link", fileLink);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Builds the class-list request. Only sectionId is set, and the other RequestParams fields
     * stay at their defaults.
     */
    private RequestParams createClassRequest(String id) {

        RequestParams params = new RequestParams();

        params.sectionId = id;

        return params;
    }

    /**
     * The classId argument goes into teacherId. Callers pass either the class spinner's chosen id
     * (user type "3") or the user's own id (user type "1").
     */
    private RequestParams createSubjectRequest(String secId, String classId) {
        RequestParams params = new RequestParams();

        params.sectionId = secId;
        params.teacherId = classId;

        return params;
    }

    /**
     * Same field mapping as createSubjectRequest, plus the subject whose topics are listed.
     */
    private RequestParams createTopicListRequest(String sId,  String secId, String classId) {
        RequestParams params = new RequestParams();

        params.subjectId = sId;
        params.sectionId = secId;
        params.teacherId = classId;

        return params;
    }

    /**
     * Carries everything postTopic sends. The section and teacher ids come either from the profile
     * or from the spinners, depending on user type.
     */
    private RequestParams createTopicRequest(String secId, String teachId,  String subId,String topicName) {
        RequestParams params = new RequestParams();

        params.sectionId = secId;
        params.teacherId = teachId;
        params.subjectId = subId;
        params.topicName = topicName;

        return params;
    }

    /**
     * Only sectionName is set, since a new section needs no other field.
     */
    private RequestParams createSectionRequest(String secName) {
        RequestParams params = new RequestParams();

        params.sectionName = secName;

        return params;
    }

    /**
     * Fetches all sections into sectionSpinner. Unlike the other loaders it prepends no
     * placeholder. It relies on a server entry with id "0", relabelled "Choose Your Section", to
     * stand for no choice. Without one, position 0 is a real section, and its selection starts
     * loadClasses at once.
     */
    private void loadSections() {

        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).getSections().enqueue(new ApiCallback<ApiResponse<ArrayList<Section>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<Section>> response) {
                    // Compares against Messages.SUCCESS, whereas several other loaders use the
                    // literal "success".
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {
                        sections = new ArrayList<>();
                        String secId, secName;
                        Section section;
                        // An empty result leaves the spinner's current adapter as it is and only
                        // shows a message. The sections field is then a new empty list.
                        if (response.getData().size() > 0) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                secId = response.getData().get(i).getId();

                                if (secId.equalsIgnoreCase("0")) {
                                    secName = "Choose Your Section";
                                } else {
                                    secName = response.getData().get(i).getName();
                                }

                                section = new Section(secId, secName);
                                sections.add(section);
                            }

                            DialogUtils.dismissProgress(dialog);

                            ArrayAdapter<Section> sectionAdapter = new ArrayAdapter<Section>(getActivity(), android.R.layout.simple_spinner_item, sections);
                            sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sectionSpinner.setAdapter(sectionAdapter);
                        } else {

                            DialogUtils.dismissProgress(dialog);

                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);
                        }
                    } else {

                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());

                    }
                }

                @Override
                public void onError(String msg) {
                    // Unlike most loaders, this shows the error text it was given.
                    DialogUtils.showMessage(getActivity(), rootLayout, msg);
                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Fetches subjects for a section and teacher id pair and fills subjectSpinner with a "0"
     * placeholder first. It is called directly when a type "1" user opens the topic or document
     * dialog, and from the class listener for type "3" users.
     */
    private void loadSubjects(String secId, String classId) {

        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).getSubjects(createSubjectRequest(secId, classId)).enqueue(new ApiCallback<ApiResponse<ArrayList<Subject>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<Subject>> response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        if ( response.getData().size() > 0 ) {

                            // The list is replaced only when data arrived. On empty or failed
                            // loads the old subjects list survives while the spinner is cleared.
                            subjects = new ArrayList<>();

                            String sId, sName, sUrl;
                            Subject subject;

                            for (int i = 0; i < response.getData().size(); i++) {
                                sId = response.getData().get(i).getId();
                                sName = response.getData().get(i).getName();
                                // Each subject keeps its image URL as well as its id and name. The
                                // placeholder added below is built without one.
                                sUrl = response.getData().get(i).getUrl();

                                subject = new Subject(sId, sName, sUrl);
                                subjects.add(subject);
                            }

                            DialogUtils.dismissProgress(dialog);

                            // The placeholder makes subId stay "0" until a real subject is chosen,
                            // which submitTopic and submitDocument reject.
                            subjects.add(0, new Subject("0", "Choose One"));

                            ArrayAdapter<Subject> subjectSpinnerAdapter = new ArrayAdapter<Subject>(getActivity(), android.R.layout.simple_spinner_item, subjects);
                            subjectSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            subjectSpinner.setAdapter(subjectSpinnerAdapter);
                        } else {

                            DialogUtils.dismissProgress(dialog);

                            subjectSpinner.setAdapter(null);

                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);
                        }
                    } else {

                        DialogUtils.dismissProgress(dialog);

                        subjectSpinner.setAdapter(null);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {

                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);

                    subjectSpinner.setAdapter(null);

                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            subjectSpinner.setAdapter(null);

            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Fetches topics for a subject within a section and teacher id pair and fills topicSpinner. It
     * is started by the document dialog's subject listener whenever a real subject is picked.
     */
    private void loadTopics(String subId,  String secId, String classId) {
        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).getTopics(createTopicListRequest(subId, secId, classId)).enqueue(new ApiCallback<ApiResponse<ArrayList<Topic>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<Topic>> response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        if ( response.getData().size() > 0) {
                            topics = new ArrayList<>();
                            String topicId, topicName, subjectId, subjectName;
                            Topic topic;
                            for (int i = 0; i < response.getData().size(); i++) {
                                // Topic ids are read with getTopicId, and the topic listener reads
                                // them the same way, so both must use the same getter.
                                topicId = response.getData().get(i).getTopicId();
                                topicName = response.getData().get(i).getTopicName();
                                subjectId = response.getData().get(i).getSubjectId();
                                subjectName = response.getData().get(i).getSubjectName();
                                topic = new Topic(topicId, topicName, subjectId, subjectName);
                                topics.add(topic);
                            }

                            DialogUtils.dismissProgress(dialog);

                            // The placeholder at position 0 is what lets the topic listener skip
                            // loadDocTypes and keep topicId at "0".
                            topics.add(0, new Topic("0", "Choose One"));
                            ArrayAdapter<Topic> topicAdapter = new ArrayAdapter<Topic>(getActivity(), android.R.layout.simple_spinner_item, topics);
                            topicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            topicSpinner.setAdapter(topicAdapter);
                        } else {
                            DialogUtils.dismissProgress(dialog);

                            topicSpinner.setAdapter(null);

                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);
                        }
                    } else {
                        DialogUtils.dismissProgress(dialog);

                        topicSpinner.setAdapter(null);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {

                    topicSpinner.setAdapter(null);

                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_DATA_FOUND);

                    DialogUtils.dismissProgress(dialog);

                }
            });
        } catch (Exception e) {

            topicSpinner.setAdapter(null);

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Builds the JSON text for a new subject. uploadSubjectImage sends it next to the image part.
     * A JSONException is logged, and the partly filled object is still returned.
     */
    private String buildSubjectJson(String secId, String teachId, String subName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("section_id", secId);
            jsonObject.put("teacher_id", teachId);
            jsonObject.put("sub_name", subName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Binds the screen's views, loads the profile and the banner ad, and sets whether the
     * add-section row shows. It runs from onCreateView before bindClickListeners, which uses the
     * layouts found here.
     */
    private void initViews(View v) {
        TextView toolBarTitle = v.findViewById(R.id.tv_tool_bar);
        rootLayout = v.findViewById(R.id.rl_add);
        addSubjectLayout = v.findViewById(R.id.rl_send_msg);
        addTopicLayout = v.findViewById(R.id.rl_logout);
        addDocumentLayout = v.findViewById(R.id.ll_add_doc);
        addSectionLayout = v.findViewById(R.id.rl_section);

        toolBarTitle.setText("Add Data");

        // The profile is read from private preferences. Later code calls getUserType on it without
        // a null check, so a stored profile must exist by the time this view is created.
        userSession = PreferenceStore.getInstance(getActivity(), PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getObject(PrefKeys.USER_KEY, UserProfile.class);

        adView = v.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad starts loading as soon as the view is built. The lifecycle overrides pause,
        // resume and destroy it.
        adView.loadAd(adRequest);

        // only user type "3" can add sections
        if (userSession.getUserType().equalsIgnoreCase("1")) {
            addSectionLayout.setVisibility(View.GONE);
        } else {
            // Any user type other than "1" or "3" leaves the section row as the layout defines it.
            if (userSession.getUserType().equalsIgnoreCase("3")) {
                addSectionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens a system chooser for content of any MIME type. The View parameter is unused; it exists
     * so the method fits a click-listener reference. The result arrives in onActivityResult under
     * fileRequestCode.
     */
    private void openFilePicker(View v) {
        Intent filesIntent = new Intent();
        filesIntent.setType("*/*");
        filesIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(filesIntent, "Select from here..."), fileRequestCode);
    }

    /**
     * Checks the document form in a fixed order and shows the first problem in the dialog's
     * message area: subject, topic, document type, name, then the link or file branch, then
     * section and teacher for type "3". For example, with a subject and a topic chosen, type "6"
     * and an empty link, the user sees PLEASE ENTER LINK and nothing is sent.
     */
    private void submitDocument(EditText docNameText, String[] subId, LinearLayout docMsgLayout, String topicId[], String[] docTypeId, EditText docLinkText, String sectionId[], String[] classId,  View v) {

        String docName = docNameText.getText().toString();

        // The selection arrays hold "0" until a real item is picked, so "0" always means unchosen
        // here.
        if (subId[0].equalsIgnoreCase("0")) {
            DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT SUBJECT");
        } else if (topicId[0].equalsIgnoreCase("0")) {
            DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT TOPIC");
        } else if (docTypeId[0].equalsIgnoreCase("0")) {
            DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT DOCUMENT TYPE");
        } else {
            if (!docName.isEmpty()) {
                // Type "6" sends the typed link and no file. Any other type goes the file-upload
                // route, which needs fileUri to be set.
                if (docTypeId[0].equalsIgnoreCase("6")) {
                    String docUrl = docLinkText.getText().toString();

                    if (!docUrl.isEmpty()) {
                        // A type "1" user sends their own user and section ids. A type "3" user
                        // must have chosen both section and teacher in the spinners. For any other
                        // user type, nothing is sent and no message appears.
                        if (userSession.getUserType().equalsIgnoreCase("1")) {
                            submitDocumentLink(docTypeId[0], topicId[0], subId[0], userSession.getUserId(), userSession.getSectionId(), docName, docUrl);
                        } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                            if (sectionId[0].equalsIgnoreCase("0")) {
                                DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT SECTION");
                            } else {
                                if (classId[0].equalsIgnoreCase("0")) {
                                    DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT TEACHER");
                                } else {
                                    submitDocumentLink(docTypeId[0], topicId[0], subId[0], classId[0], sectionId[0], docName, docUrl);
                                }
                            }
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE ENTER LINK");
                    }

                } else {
                    // The file branch applies the same user-type rules, but passes an empty link,
                    // because the JSON built for a non-"6" type never includes one.
                    if (userSession.getUserType().equalsIgnoreCase("1")) {
                        uploadDocumentFile(docTypeId[0], topicId[0], subId[0], userSession.getUserId(), userSession.getSectionId(), docName, "");
                    } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                        if (sectionId[0].equalsIgnoreCase("0")) {
                            DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT SECTION");
                        } else {
                            if (classId[0].equalsIgnoreCase("0")) {
                                DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE SELECT TEACHER");
                            } else {
                                uploadDocumentFile(docTypeId[0], topicId[0], subId[0], classId[0], sectionId[0], docName, "");
                            }
                        }
                    }
                }
            } else {
                DialogUtils.showMessage(getActivity(), docMsgLayout, "PLEASE ENTER DOCUMENT NAME");
            }
        }
    }

    /**
     * The View parameter is unused; it only matches the click-listener signature.
     */
    private void dismissDocumentDialog(View v) {
        documentDialog.dismiss();
    }

    /**
     * Checks only that a name was typed and that the network is available, then hands off to
     * postSection. Errors about the network go to rootLayout rather than to the dialog's own
     * message area.
     */
    private void submitSection(EditText sectionNameText, LinearLayout sectionMsgLayout, View v) {
        String sectionName = sectionNameText.getText().toString();

        if (sectionName.isEmpty()) {

            DialogUtils.showMessage(getActivity(), sectionMsgLayout, "PLEASE ENTER SECTION");

        } else {

            if (DialogUtils.isNetworkAvailable(getActivity())) {

                postSection(sectionName);

            } else {

                DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);

            }
        }
    }

    /**
     * The View parameter only matches the click-listener signature.
     */
    private void dismissSectionDialog(View v) {
        sectionDialog.dismiss();
    }

    /**
     * Opens a chooser restricted to image MIME types. The picked URI comes back through
     * onActivityResult under imageRequestCode and is needed by uploadSubjectImage.
     */
    private void openImagePicker(View v) {
        Intent pictureIntent = new Intent();
        pictureIntent.setType("image/*");
        pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(pictureIntent, "Select Image from here..."), imageRequestCode);
    }

    /**
     * Rejects an empty name first, then applies the user-type rules. A type "1" user uses the
     * profile's section and user id, and a type "3" user needs both spinners set. The image check
     * happens later, in uploadSubjectImage.
     */
    private void submitSubject(EditText subNameText, LinearLayout subMsgLayout, String sectionId[], String[] classId, View v) {
        String subjectName = subNameText.getText().toString();

        if (subjectName.isEmpty()) {
            DialogUtils.showMessage(getActivity(), subMsgLayout, "PLEASE ENTER SUBJECT NAME");
        } else {
            // A user type other than "1" or "3" passes the name check but sends nothing.
            if (userSession.getUserType().equalsIgnoreCase("1")) {
                uploadSubjectImage(userSession.getSectionId(), userSession.getUserId(), subjectName);
            } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                if (sectionId[0].equalsIgnoreCase("0")) {
                    DialogUtils.showMessage(getActivity(), subMsgLayout, "PLEASE SELECT SECTION");
                } else {
                    if (classId[0].equalsIgnoreCase("0")) {
                        DialogUtils.showMessage(getActivity(), subMsgLayout, "PLEASE SELECT TEACHER");
                    } else {
                        uploadSubjectImage(sectionId[0], classId[0], subjectName);
                    }
                }
            }
        }
    }

    private void dismissSubjectDialog(View v) {
        subjectDialog.dismiss();
    }

    /**
     * Unlike the subject form, this checks the chosen subject before the typed name. For example,
     * with no subject and an empty name, PLEASE SELECT SUBJECT appears, not the name prompt.
     */
    private void submitTopic(EditText topicNameText, String subId[], LinearLayout topicMsgLayout, String[] sectionId, String[] classId,  View v) {
        String topicName = topicNameText.getText().toString();

        if (subId[0].equalsIgnoreCase("0")) {
            DialogUtils.showMessage(getActivity(), topicMsgLayout, "PLEASE SELECT SUBJECT");
        } else {
            if (!topicName.isEmpty()) {
                if (userSession.getUserType().equalsIgnoreCase("1")) {
                    postTopic(userSession.getSectionId(), userSession.getUserId(), subId[0], topicName);
                } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                    if (sectionId[0].equalsIgnoreCase("0")) {
                        DialogUtils.showMessage(getActivity(), topicMsgLayout, "PLEASE SELECT SECTION");
                    } else {
                        if (classId[0].equalsIgnoreCase("0")) {
                            DialogUtils.showMessage(getActivity(), topicMsgLayout, "PLEASE SELECT TEACHER");
                        } else {
                            postTopic(sectionId[0], classId[0], subId[0], topicName);
                        }
                    }
                }
            } else {
                DialogUtils.showMessage(getActivity(), topicMsgLayout, "PLEASE ENTER TOPIC NAME");
            }
        }
    }

    private void dismissTopicDialog(View v) {
        topicDialog.dismiss();
    }

    /**
     * Sends a subject as two parts: the JSON text and the picked image under the form field
     * "sub_url". If no image was picked since the dialog opened, imageUri is null, so nothing is
     * sent and both the dialog status line and rootLayout ask for the image again.
     */
    private void uploadSubjectImage(String secId, String classId, String subName) {

        String json = buildSubjectJson(secId, classId, subName);

        // The JSON string itself becomes a request body labelled multipart/form-data, passed to
        // postSubject alongside the file part.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), json);

        if (imageUri != null) {
            try {
                // FileUtils.getFile turns the picker's content URI into a File. Its IOException is
                // caught below and reported as SOMETHING_WENT_WRONG.
                File file = FileUtils.getFile(getActivity(), imageUri);
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("sub_url", file.getName(), requestBody);

                // The network is checked only after the file is prepared, so a missing connection
                // is reported after any file error.
                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    postSubject(body, filePart);
                } else {
                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                }
            } catch (IOException e) {
                e.printStackTrace();
                DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);
            }

        } else {
            imageMessage.setText("Upload Image Again");
            DialogUtils.showMessage(getActivity(), rootLayout, "Upload Image Again");
        }
    }

    /**
     * Sends a file-backed document: JSON text plus the picked file under the form field "file". It
     * is called only for types other than "6", so the empty link given to buildDocumentJson is
     * never written into the JSON.
     */
    private void uploadDocumentFile(String docTypeId, String topicId, String subId, String teachId, String secId, String docName, String docLink) {

        String json = buildDocumentJson(docTypeId, topicId, subId, teachId, secId, docName, "");

        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), json);

        // fileUri is cleared when the document dialog opens, so a file must be picked in this
        // dialog before submitting.
        if (fileUri != null) {
            try {
                File file = FileUtils.getFile(getActivity(), fileUri);
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    postDocument(body, filePart);
                } else {
                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                }
            } catch (IOException e) {
                DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);
                e.printStackTrace();
            }
        } else {
            fileMessage.setText("Upload Again");
            DialogUtils.showMessage(getActivity(), rootLayout, "Upload  Again");
        }
    }

    /**
     * Sends a link-only document: the JSON includes file_link because the caller only reaches here
     * with type "6", and null is passed in place of a file part.
     */
    private void submitDocumentLink(String docTypeId, String topicId, String subId, String teachId, String secId, String docName, String docLink) {

        String json = buildDocumentJson(docTypeId, topicId, subId, teachId, secId, docName, docLink);

        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), json);

        if (DialogUtils.isNetworkAvailable(getActivity())) {
            postDocument(body, null);
        } else {
            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
        }
    }

    /**
     * Posts a document, with or without a file part, and closes the document dialog on success. On
     * either outcome the server's message is shown on rootLayout.
     */
    private void postDocument(RequestBody body, MultipartBody.Part filePart) {

        // body -> json data, multipart/form-data

        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).addDocument(body, filePart).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {

                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());

                        // The check means the dialog is only dismissed if it is still open when
                        // the reply arrives.
                        if (documentDialog.isShowing()) {
                            documentDialog.dismiss();
                        }

                    } else {

                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {
                    DialogUtils.showMessage(getActivity(), rootLayout, msg);

                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Creates a section by name. Success is reported with showToast and closes the section dialog;
     * a failure status or error text goes to rootLayout, and the dialog stays open for another
     * try.
     */
    private void postSection(String secName) {
        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).addSection(createSectionRequest(secName)).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {
                        DialogUtils.dismissProgress(dialog);
                        DialogUtils.showToast(getActivity(), response.getMessage());

                        if (sectionDialog.isShowing()) {
                            sectionDialog.dismiss();
                        }
                    } else {
                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {
                    DialogUtils.showMessage(getActivity(), rootLayout, msg);

                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            DialogUtils.dismissProgress(dialog);
        }

    }

    /**
     * Posts the subject JSON and image. On success it closes the subject dialog, and on failure it
     * leaves the dialog open with the message shown on rootLayout.
     */
    private void postSubject(RequestBody body, MultipartBody.Part filePart) {

        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).addSubject(body, filePart).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {
                        DialogUtils.dismissProgress(dialog);
                        DialogUtils.showToast(getActivity(), response.getMessage());

                        if (subjectDialog.isShowing()) {
                            subjectDialog.dismiss();
                        }
                    } else {

                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {
                    DialogUtils.showMessage(getActivity(), rootLayout, msg);
                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);
            DialogUtils.dismissProgress(dialog);
        }
    }

    /**
     * Creates a topic from the ids and name that submitTopic chose. Success closes the topic
     * dialog; failure keeps it open.
     */
    private void postTopic(String secId, String teachId, String subId, String topicName) {

        final Dialog dialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity()).addTopic(createTopicRequest(secId, teachId, subId, topicName)).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS)) {

                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showToast(getActivity(), response.getMessage());

                        if (topicDialog.isShowing()) {
                            topicDialog.dismiss();
                        }
                    } else {
                        DialogUtils.dismissProgress(dialog);

                        DialogUtils.showMessage(getActivity(), rootLayout, response.getMessage());
                    }
                }

                @Override
                public void onError(String msg) {
                    DialogUtils.showMessage(getActivity(), rootLayout, msg);
                    DialogUtils.dismissProgress(dialog);
                }
            });
        } catch (Exception e) {

            DialogUtils.showMessage(getActivity(), rootLayout, Messages.SOMETHING_WENT_WRONG);

            DialogUtils.dismissProgress(dialog);
        }
    }


    /**
     * The fragment itself receives these clicks, so onClick must handle each of these layout ids.
     */
    private void bindClickListeners() {
        addSubjectLayout.setOnClickListener(this);
        addTopicLayout.setOnClickListener(this);
        addDocumentLayout.setOnClickListener(this);
        addSectionLayout.setOnClickListener(this);
    }

    /**
     * Builds and shows the add-document dialog and wires its cascade. Section leads to classes,
     * class to subjects, subject to topics, and topic to document types, each load started by the
     * previous spinner's listener. The chosen ids live in single-element arrays read by
     * submitDocument.
     */
    @SuppressLint("SetTextI18n")
    private void showAddDocumentDialog() {
        // Clears any file picked in an earlier dialog, so an old attachment cannot be uploaded
        // with a new document.
        fileUri = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_add_files, null);
        builder.setView(view);

        // These assignments point the shared spinner fields at this dialog's views. Load callbacks
        // still in flight from an earlier dialog will then fill these spinners.
        classSpinner = view.findViewById(R.id.sp_class);
        sectionSpinner = view.findViewById(R.id.sp_section);
        subjectSpinner = view.findViewById(R.id.sp_sub);
        topicSpinner = view.findViewById(R.id.sp_topic);
        docTypeSpinner = view.findViewById(R.id.sp_type_doc);
        LinearLayout sectionSpinnerLayout = view.findViewById(R.id.ll_section);
        LinearLayout classSpinnerLayout = view.findViewById(R.id.ll_class);
        EditText docLink = view.findViewById(R.id.et_enter_link);
        ImageView uploadFile = view.findViewById(R.id.iv_upload_file);
        EditText docName = view.findViewById(R.id.et_document_name);
        fileMessage = view.findViewById(R.id.tv_upload_file_message);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        LinearLayout docMessageLayout = view.findViewById(R.id.ll_add_files);
        LinearLayout docLinkLayout = view.findViewById(R.id.ll_link);
        LinearLayout imgLayout = view.findViewById(R.id.ll_img);

        // With outside taps and back presses blocked, the dialog closes only through Cancel or a
        // successful upload.
        documentDialog = builder.create();
        documentDialog.setCanceledOnTouchOutside(false);
        documentDialog.setCancelable(false);

        // Single-element arrays let the listener lambdas update the selections. They start as "0",
        // which the validation in submitDocument treats as unchosen.
        final String[] classId = {"0"};
        final String[] sectionId = {"0"};
        final String[] subId = {"0"};
        final String[] topicId = {"0"};
        final String[] docTypeId = {"0"};

        uploadFile.setOnClickListener(this::openFilePicker);

        // Type "1" users skip section and class and start from their own subjects. The second
        // network check inside is always true here, because the outer check already passed.
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            if (userSession.getUserType().equalsIgnoreCase("1")) {
                sectionSpinnerLayout.setVisibility(View.GONE);
                classSpinnerLayout.setVisibility(View.GONE);

                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    loadSubjects(userSession.getSectionId(), userSession.getUserId());
                } else {
                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                }

            } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                // Type "3" users begin at the section list. Classes, subjects and the rest load
                // only as each spinner gets a real choice.
                sectionSpinnerLayout.setVisibility(View.VISIBLE);
                classSpinnerLayout.setVisibility(View.VISIBLE);
                loadSections();
            }
        } else {
            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
        }

        // The dialog is shown before the listeners are attached. The load callbacks arrive only
        // after this method returns, so every listener is in place before any adapter is set.
        documentDialog.show();

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the shared sections list by position. This depends on sections being the
                // list behind the adapter loadSections set on this spinner.
                sectionId[0] = sections.get(i).getId();

                if (sectionId[0] != null) {
                    if (!sectionId[0].equalsIgnoreCase("0")) {

                        if (DialogUtils.isNetworkAvailable(getActivity())) {
                            loadClasses(sectionId[0]);
                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }

                    } else {
                        // Choosing the "0" entry also forgets the class, so a later submit asks
                        // for the section first.
                        classId[0] = "0";
                        sectionId[0] = "0";
                    }
                } else {
                    classId[0] = "0";
                    sectionId[0] = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only type "3" users act on class changes here; for type "1" the class spinner is hidden
        // and unused. A real class under a real section loads that pair's subjects.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (classes != null) {
                    if (classes.size() > 0) {
                        if (DialogUtils.isNetworkAvailable(getActivity())) {
                            if (userSession.getUserType().equalsIgnoreCase("3")) {
                                classId[0] = classes.get(i).getId();

                                if (!sectionId[0].equalsIgnoreCase("0")) {
                                    if (!classId[0].equalsIgnoreCase("0")) {
                                        loadSubjects(sectionId[0], classId[0]);
                                    } else {
                                        // A class id of "0" is the placeholder, so no subjects are
                                        // requested.
                                        classId[0] = "0";
                                    }
                                } else {
                                    classId[0] = "0";
                                    sectionId[0] = "0";
                                }
                            }
                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Records the subject and, when it is real, loads its topics with the ids that match the
        // user type. The classes, subjects and other size guards skip events fired before any list
        // has loaded.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (subjects != null) {
                    if (subjects.size() > 0) {
                        subId[0] = subjects.get(i).getId();
                        // the old topic belongs to the old subject
                        topicId[0] = "0";

                        if (DialogUtils.isNetworkAvailable(getActivity())) {

                            if (!subId[0].equalsIgnoreCase("0")) {
                                if (userSession.getUserType().equalsIgnoreCase("1")) {
                                    loadTopics(subId[0], userSession.getSectionId(), userSession.getUserId());
                                } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                                    // For type "3" the section and class come from the spinners.
                                    // If either is still "0", the request is sent with "0" in that
                                    // field.
                                    loadTopics(subId[0], sectionId[0], classId[0]);
                                }
                            }

                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each real topic choice reloads the document types and resets the type spinner to its
        // placeholder. That sets docTypeId back to "0" through the listener below.
        topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (topics != null) {
                    if (topics.size() > 0) {
                        topicId[0] = topics.get(i).getTopicId();

                        if (DialogUtils.isNetworkAvailable(getActivity())) {
                            if (!topicId[0].equalsIgnoreCase("0")) {

                                loadDocTypes();
                            }
                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Records the chosen type and swaps the input row: the link field for "6", the file picker
        // row otherwise. The placeholder "0" also shows the file row.
        docTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (docTypes != null) {
                    if (docTypes.size() > 0) {
                        docTypeId[0] = docTypes.get(i).getId();

                        // a link document shows the link field instead of the file picker
                        if (docTypeId[0].equalsIgnoreCase("6")) {
                            docLinkLayout.setVisibility(View.VISIBLE);
                            imgLayout.setVisibility(View.GONE);
                        } else {
                            docLinkLayout.setVisibility(View.GONE);
                            imgLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The arrays are passed by reference, so submit sees the latest selections made by the
        // listeners.
        btnSubmit.setOnClickListener(v -> {
            submitDocument(docName, subId, docMessageLayout, topicId, docTypeId, docLink, sectionId, classId, v);
        });

        btnCancel.setOnClickListener(this::dismissDocumentDialog);
    }

    /**
     * Shows the one-field section dialog. No spinners or loads are involved, and the entry row
     * that opens it is only made visible for type "3" users.
     */
    private void showAddSectionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getLayoutInflater().inflate(R.layout.dialog_add_section, null);

        builder.setView(view);

        EditText secNameText = view.findViewById(R.id.et_section_name);

        Button btnSubmit = view.findViewById(R.id.btn_submit);

        Button btnCancel = view.findViewById(R.id.btn_cancel);

        LinearLayout sectionMessageLayout = view.findViewById(R.id.ll_section);

        sectionDialog = builder.create();
        sectionDialog.setCanceledOnTouchOutside(false);
        // Closing is limited to Cancel or a successful post, as with the other dialogs.
        sectionDialog.setCancelable(false);
        sectionDialog.show();

        btnSubmit.setOnClickListener(v -> {
            submitSection(secNameText, sectionMessageLayout, v);
        });

        btnCancel.setOnClickListener(v -> dismissSectionDialog(v));
    }

    /**
     * Builds the add-subject dialog: a name, an image to pick and, for type "3" users, a section
     * and a class. Selections are kept in single-element arrays read by submitSubject.
     */
    private void showAddSubjectDialog() {
        // Drops any image picked in an earlier subject dialog.
        imageUri = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getLayoutInflater().inflate(R.layout.dialog_add_subject, null);

        builder.setView(view);

        classSpinner = view.findViewById(R.id.sp_class);
        sectionSpinner = view.findViewById(R.id.sp_section);
        LinearLayout sectionSpinnerLayout = view.findViewById(R.id.ll_section);
        LinearLayout classSpinnerLayout = view.findViewById(R.id.ll_class);
        EditText subjectName = view.findViewById(R.id.et_sub_name);
        ImageView btnUploadImage = view.findViewById(R.id.tv_upload_sub_img);
        imageMessage = view.findViewById(R.id.tv_upload_message);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        LinearLayout subjectMessageLayout = view.findViewById(R.id.rl_send_msg);

        subjectDialog = builder.create();
        subjectDialog.setCanceledOnTouchOutside(false);
        subjectDialog.setCancelable(false);

        // "0" marks an unset section or class, as in the other dialogs.
        final String[] classId = {"0"};
        final String[] sectionId = {"0"};

        // Type "1" users need no spinners because their section and user id come from the profile,
        // so nothing is loaded. Type "3" users start with the section list.
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            if (userSession.getUserType().equalsIgnoreCase("1")) {
                sectionSpinnerLayout.setVisibility(View.GONE);
                classSpinnerLayout.setVisibility(View.GONE);
            } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                sectionSpinnerLayout.setVisibility(View.VISIBLE);

                loadSections();

                classSpinnerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
        }

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sectionId[0] = sections.get(i).getId();

                if (sectionId[0] != null) {
                    if (!sectionId[0].equalsIgnoreCase("0")) {

                        if (DialogUtils.isNetworkAvailable(getActivity())) {
                            loadClasses(sectionId[0]);
                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }

                    } else {
                        classId[0] = "0";
                        sectionId[0] = "0";
                    }
                } else {
                    classId[0] = "0";
                    sectionId[0] = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Here the class listener only records the id. A subject needs no subject list, so no
        // further load follows.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (classes != null) {
                    if (classes.size() > 0) {
                        classId[0] = classes.get(i).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The image picker returns through onActivityResult, which fills imageUri and updates
        // imageMessage in this dialog.
        btnUploadImage.setOnClickListener(v -> openImagePicker(v));

        subjectDialog.show();

        btnSubmit.setOnClickListener(v -> {
            submitSubject(subjectName, subjectMessageLayout, sectionId, classId, v);
        });

        btnCancel.setOnClickListener(v -> dismissSubjectDialog(v));

    }

    /**
     * Builds the add-topic dialog: a subject to pick, a topic name and, for type "3" users, a
     * section and a class that drive the subject list. Selections live in single-element arrays
     * read by submitTopic.
     */
    private void showAddTopicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.dialog_add_topic, null);

        builder.setView(view);

        classSpinner = view.findViewById(R.id.sp_class);
        subjectSpinner = view.findViewById(R.id.sp_sub);
        sectionSpinner = view.findViewById(R.id.sp_section);
        EditText topicName = view.findViewById(R.id.et_topic_name);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        LinearLayout topicMessageLayout = view.findViewById(R.id.rl_logout);
        LinearLayout sectionSpinnerLayout = view.findViewById(R.id.ll_section);
        LinearLayout classSpinnerLayout = view.findViewById(R.id.ll_class);

        topicDialog = builder.create();
        topicDialog.setCanceledOnTouchOutside(false);
        topicDialog.setCancelable(false);

        // All three selections start at the "0" placeholder that submitTopic rejects.
        final String[] classId = {"0"};
        final String[] sectionId = {"0"};
        final String[] subId = {"0"};

        // Type "1" users get their subjects at once; type "3" users start from sections. The inner
        // network check repeats the outer one.
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            if (userSession.getUserType().equalsIgnoreCase("1")) {
                sectionSpinnerLayout.setVisibility(View.GONE);
                classSpinnerLayout.setVisibility(View.GONE);

                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    loadSubjects(userSession.getSectionId(), userSession.getUserId());
                } else {
                    DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                }

            } else if (userSession.getUserType().equalsIgnoreCase("3")) {
                sectionSpinnerLayout.setVisibility(View.VISIBLE);
                classSpinnerLayout.setVisibility(View.VISIBLE);
                loadSections();
            }
        } else {
            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
        }

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sectionId[0] = sections.get(i).getId();

                if (sectionId[0] != null) {
                    if (!sectionId[0].equalsIgnoreCase("0")) {

                        if (DialogUtils.isNetworkAvailable(getActivity())) {
                            loadClasses(sectionId[0]);
                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }

                    } else {
                        classId[0] = "0";
                        sectionId[0] = "0";
                    }
                } else {
                    classId[0] = "0";
                    sectionId[0] = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // For type "3" users, a real class under a real section loads that pair's subjects into
        // this dialog's subject spinner.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (classes != null) {
                    if (classes.size() > 0) {
                        if (DialogUtils.isNetworkAvailable(getActivity())) {
                            if (userSession.getUserType().equalsIgnoreCase("3")) {
                                classId[0] = classes.get(i).getId();

                                if (!sectionId[0].equalsIgnoreCase("0")) {
                                    if (!classId[0].equalsIgnoreCase("0")) {
                                        loadSubjects(sectionId[0], classId[0]);
                                    } else {
                                        classId[0] = "0";
                                    }
                                } else {
                                    classId[0] = "0";
                                    sectionId[0] = "0";
                                }
                            }
                        } else {
                            DialogUtils.showMessage(getActivity(), rootLayout, Messages.NO_INTERNET);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only records the subject; creating a topic needs no further list.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (subjects != null) {
                    if (subjects.size() > 0) {
                        subId[0] = subjects.get(i).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shown after all listeners are attached, so every spinner already has a listener when the
        // async loads fill it.
        topicDialog.show();

        btnSubmit.setOnClickListener(v -> {
            submitTopic(topicName, subId, topicMessageLayout, sectionId, classId, v);
        });

        btnCancel.setOnClickListener(v -> dismissTopicDialog(v));
    }

    /**
     * Inflates the screen, then runs initViews before bindClickListeners, because the latter uses
     * the layouts the former finds.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.add_fragment, container, false);

        initViews(v);

        bindClickListeners();

        return v;
    }

    /**
     * Releases the banner ad when the fragment is destroyed. The null check covers a fragment
     * whose view was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Pauses the ad along with the fragment; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Routes each entry row's tap to its dialog. The layout ids differ in name from the dialogs
     * they open, so this switch is the only place that pairs them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_send_msg:

                showAddSubjectDialog();

                break;
            case R.id.rl_logout:

                showAddTopicDialog();

                break;
            case R.id.ll_add_doc:

                showAddDocumentDialog();

                break;
            case R.id.rl_section:

                showAddSectionDialog();

                break;
        }
    }

    /**
     * Stores a URI picked from the image or file chooser and confirms it in the matching dialog's
     * status line. A cancelled pick, or one with no data, changes nothing, so the URI stays null
     * from when the dialog opened.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, requestCode 3 with RESULT_OK and a URI fills imageUri. Code 1 under the
        // same conditions fills fileUri. Any other combination is ignored.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            // imageMessage points at the most recently opened subject dialog's status line.
            imageMessage.setText("Image Attached Successfully");
        } else if (requestCode == fileRequestCode && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            fileUri = data.getData();
            fileMessage.setText("Attached Successfully");
        }
    }
}
