/*
 * Shows one tab of documents for a single document type and topic, and lets the user open,
 * download, approve, delete or edit each item. The fragment is built by one of two factory
 * methods, and onCreate reads their arguments. onViewCreated then binds the views, starts the
 * banner ad and calls loadDocuments, which picks teacher and section ids from the stored user
 * profile and queries the server. The adapter calls back into the DocumentListener methods, which
 * open a dialog or fragment or send a request whose success reloads the list or updates the edit
 * dialog in place. The edit dialog shares state with the file picker through selectedFileUri and
 * docImageText, which onActivityResult fills.
 */
package app.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.data.model.DocType;
import app.data.model.DocumentInfo;
import app.data.model.Subject;
import app.data.model.Topic;
import app.data.model.UserProfile;
import app.data.request.RequestParams;
import app.ui.adapter.DocumentAdapter;
import app.data.model.ApiResponse;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.Messages;
import app.util.DialogUtils;
import app.util.PrefKeys;
import app.util.PreferenceStore;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTabFragment extends Fragment implements DocumentAdapter.DocumentListener {

    /**
     * Set from the arguments written by newInstanceForTeacher; newInstance leaves both unset, so
     * they stay null. loadDocuments uses teacherId for user types "1" and "3" and sectionId only
     * for type "3".
     */
    private String teacherId;
    private String sectionId;
    /**
     * Read from the "isFrom" argument; onOpen uses it to pick the container for the opened
     * document and does nothing when it is null.
     */
    private String fromSource;
    /**
     * Type and topic come from the arguments; loadDocuments shows a generic error instead of
     * querying when either is null. A type id of "6" makes the edit dialog treat the document as a
     * link instead of an attached file.
     */
    private DocType documentType;
    private Topic subjectTopic;
    /**
     * Read from preferences on every loadDocuments call. The adapter, and so every listener
     * callback, exists only after a load in which this was non-null.
     */
    private UserProfile sessionInfo;
    private RecyclerView documentList;
    private TextView emptyView;
    /**
     * Content URI picked for the edit dialog's attachment; cleared whenever the edit dialog opens,
     * and saveDocument uploads only when it is non-null.
     */
    private Uri selectedFileUri;
    private AdView adView;

    /**
     * Text view in the most recently opened edit dialog, replaced on each showEditDialog;
     * onActivityResult, chooseAttachment, saveDocument and showImageState all write to whichever
     * dialog it currently points at.
     */
    TextView docImageText;

    /**
     * Root layout of the tab, used as the anchor for most status messages from
     * DialogUtils.showMessage.
     */
    private FrameLayout documentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is only assigned in onViewCreated, so the null checks in these lifecycle methods
        // cover a fragment whose view was never created.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Runs after onCreate, so the argument fields that loadDocuments needs are already filled when
     * it is called below.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.tv_empty);
        documentContainer = view.findViewById(R.id.fl_document_tab);
        documentList = view.findViewById(R.id.rv_documents);
        adView = view.findViewById(R.id.adView);
        // A request with no extra settings is built and loaded at once into the banner declared in
        // the layout.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        LinearLayoutManager documentLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        documentList.setLayoutManager(documentLayout);

        loadDocuments();
    }

    /**
     * Arguments must be present, as both factory methods set them; without them getArguments()
     * returns null and these reads throw. The keys must match those the factories write.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        documentType = (DocType) getArguments().getSerializable("documentTypeObject");
        subjectTopic = (Topic) getArguments().getSerializable("subjectTopicObject");
        teacherId = getArguments().getString("teacher_id");
        sectionId=getArguments().getString("section_id");
        fromSource = getArguments().getString("isFrom");
    }

    /**
     * Strings are stored with putSerializable, and onCreate reads teacher_id, section_id and
     * isFrom back with getString.
     */
    public static Fragment newInstanceForTeacher(int pos, DocType documentObject, Topic subjectTopicObject, String teacherID, Subject subject, String isFrom,String sectionId) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putSerializable("documentTypeObject", documentObject);
        args.putSerializable("subjectTopicObject", subjectTopicObject);
        args.putSerializable("teacher_id", teacherID);
        args.putSerializable("isFrom", isFrom);
        args.putSerializable("subjectResponse", subject);
        args.putSerializable("section_id", sectionId);
        Fragment fragment = new DocumentTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstanceForTeacher but without teacher_id and section_id, so onCreate reads null
     * for both.
     */
    public static Fragment newInstance(int pos, DocType documentObject, Topic subjectTopicObject, Subject subject, String isFrom) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putSerializable("documentTypeObject", documentObject);
        args.putSerializable("subjectTopicObject", subjectTopicObject);
        args.putSerializable("subjectResponse", subject);
        args.putSerializable("isFrom", isFrom);
        Fragment fragment = new DocumentTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Every early exit hides the list and shows a message in the empty view instead; only the
     * online path reaches the server.
     */
    private void loadDocuments() {
        if (documentType == null || subjectTopic == null) {
            documentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.GENERIC_ERROR);
            return;
        }
        // Read fresh on each load, so a stored profile that changed since the last load is used.
        sessionInfo = PreferenceStore.getInstance(getActivity(), PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getObject(PrefKeys.USER_DATA, UserProfile.class);
        if (sessionInfo == null) {
            documentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.GENERIC_ERROR);
            return;
        }
        String local_teacher_id;
        String section_id;
        // User type "1" takes the teacher from the arguments and the section from the profile; "3"
        // takes both from the arguments; any other type sends the profile's own user id as the
        // teacher id with the profile's section. Example: a type "2" profile with user id u and
        // section s queries teacher u and section s.
        if (sessionInfo.getUserType().equalsIgnoreCase("1")) {
            local_teacher_id = teacherId;
            section_id=sessionInfo.getSectionId();
        } else if (sessionInfo.getUserType().equalsIgnoreCase("3")) {
            local_teacher_id=teacherId;
            section_id=sectionId;
        } else {
            local_teacher_id = sessionInfo.getUserId();
            section_id = sessionInfo.getSectionId();
        }

        String documentTypeId = documentType.getId();
        String topicId = subjectTopic.getTopicId();
        String subjectId = subjectTopic.getSubjectId();
        // Offline, no request is made and the empty view shows the no-internet message; nothing
        // retries the load automatically.
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            loadDocumentList(documentTypeId, topicId, subjectId,section_id,local_teacher_id);
        } else {
            documentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.NO_INTERNET);
        }
    }

    /**
     * The progress dialog opened here is dismissed on every path: success, error callback, and an
     * exception thrown while building or enqueuing the call.
     */
    private void loadDocumentList(String documentTypeId, String topicId, String subjectId,String section_id,String local_teacher_id) {
        final Dialog progressDialog = DialogUtils.showProgress(getActivity());

        try {
            RequestParams params = buildListRequest(documentTypeId, topicId, subjectId,section_id,local_teacher_id, sessionInfo.getUserType());
            ApiClient.getApi(getActivity())
                    .getDocuments(params)
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<DocumentInfo>>>() {
                        @Override
                        public void onSuccess(ApiResponse<ArrayList<DocumentInfo>> response) {
                            // Any status other than "success", compared case-insensitively, is
                            // shown the same way as an empty list.
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                ArrayList<DocumentInfo> documentList_array = new ArrayList<>();
                                DocumentInfo itemInfo;
                                if (response.getData().size() > 0) {

                                    documentList.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);

                                    // Each item is copied into a new DocumentInfo from five of its
                                    // values: id, name, path, file name and status.
                                    for (int i = 0; i < response.getData().size(); i++) {

                                        String documentId = response.getData().get(i).getId();
                                        String title = response.getData().get(i).getName();
                                        String path = response.getData().get(i).getPath();
                                        String filename = response.getData().get(i).getFileName();
                                        String status = response.getData().get(i).getStatus();
                                        itemInfo = new DocumentInfo(documentId, title, path, filename, status);
                                        documentList_array.add(itemInfo);
                                    }

                                    // A new adapter replaces the old one on each load, so reloads
                                    // after approve or delete rebuild the whole list. Passing this
                                    // fragment makes it the listener for open, download, edit,
                                    // approve and delete.
                                    DocumentAdapter adapter = new DocumentAdapter(getActivity(), documentList_array, DocumentTabFragment.this, documentTypeId);
                                    documentList.setAdapter(adapter);
                                } else {
                                    documentList.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText(Messages.NO_DOCUMENTS);
                                }
                            } else {
                                documentList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(Messages.NO_DOCUMENTS);
                            }

                            // Dismissed only after the views are updated, on both the data and the
                            // failure-status branches.
                            DialogUtils.dismissProgress(progressDialog);
                        }

                        @Override
                        public void onError(String message) {
                            documentList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(message);
                            DialogUtils.dismissProgress(progressDialog);
                        }
                    });
        } catch (Exception e) {
            documentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.GENERIC_ERROR);
            DialogUtils.dismissProgress(progressDialog);
        }
    }

    /**
     * Shows the given path as the message, with a single OK button that only dismisses the dialog.
     */
    public void showLocationDialog(String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Setting message manually and performing action on button click
        builder.setMessage(path)
                .setTitle("LOCATION OF FILE")
                .setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
        builder.create().show();

    }

    /**
     * Copies the ids chosen in loadDocuments, plus the user type, into a new request.
     */
    private RequestParams buildListRequest(String documentTypeId, String topicId, String subjectId,String section_id,String local_teacher_id, String userType) {
        RequestParams params = new RequestParams();
        params.documentTypeId = documentTypeId;
        params.topicId = topicId;
        params.subjectId = subjectId;
        params.sectionId = section_id;
        params.teacherId = local_teacher_id;
        params.userType = userType;
        return params;
    }

    /**
     * Opens the document in a new OpenDocFragment, passing the item and the current type. The
     * fragment is added rather than replaced and goes on the back stack as "TabFragment", so back
     * returns to this list. A null fromSource does nothing.
     */
    @Override
    public void onOpen(final DocumentInfo documentInfo) {
        if (fromSource != null) {
            // "notification", in any case, targets fl_notification, and any other non-null source
            // targets fl_topic_frag. The chosen container must exist in the host activity's
            // layout, or the transaction fails when it runs.
            if (fromSource.equalsIgnoreCase("notification")) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                Fragment frag = new OpenDocFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("documentObjects", documentInfo);
                bundle.putSerializable("documentTypeObject", documentType);
                frag.setArguments(bundle);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.fl_notification, frag);
                transaction.addToBackStack("TabFragment");
                transaction.commit();
            } else {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                Fragment frag = new OpenDocFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("documentObjects", documentInfo);
                bundle.putSerializable("documentTypeObject", documentType);
                frag.setArguments(bundle);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.fl_topic_frag, frag);
                transaction.addToBackStack("TabFragment");
                transaction.commit();
            }
        }
    }

    /**
     * Called by the adapter with a path, which is only displayed in the location dialog.
     */
    @Override
    public void onFileExists(String path) {
        showLocationDialog(path);
    }

    /**
     * "Approve" sends status "1" and "UnApprove" sends "2" through updateApproval. Dismissing the
     * dialog any other way sends nothing.
     */
    @Override
    public void onApprove(final DocumentInfo documentListInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Setting message manually and performing action on button click
        builder.setMessage("Do You Want to Approve Or Reject this File")
                .setTitle("File Approval")
                .setPositiveButton("Approve", (dialog, which) -> approveDocument(documentListInfo, dialog, which))
                .setNegativeButton("UnApprove", (dialog, which) -> rejectDocument(documentListInfo, dialog, which));


        builder.create().show();
    }

    /**
     * From API 23 the storage permission is checked at run time. When it is denied, this call only
     * requests it with request code 1 and leaves the download control visible, and no download
     * starts. Below API 23, or once granted, the file is queued and the control is hidden.
     */
    @Override
    public void onDownload(final DocumentInfo userDocumentsInfo, final TextView file_location, TextView download) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);


                download.setVisibility(View.VISIBLE);

            } else {
                // The base URL and the item's path are joined as they are, with no separator
                // added, so one of them must supply the slash between them.
                String downloadUrl = ApiClient.getBaseUrl(getActivity()) + userDocumentsInfo.getPath();
                downloadFile(downloadUrl, userDocumentsInfo.getFileName(), file_location);
                download.setVisibility(View.GONE);
            }
        } else {
            String downloadUrl = ApiClient.getBaseUrl(getActivity()) + userDocumentsInfo.getPath();
            downloadFile(downloadUrl, userDocumentsInfo.getFileName(), file_location);
            download.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEdit(final DocumentInfo userDocumentsInfo) {
        showEditDialog(userDocumentsInfo);
    }

    /**
     * Only the positive button deletes; "No" just dismisses the dialog.
     */
    @Override
    public void onDelete(final DocumentInfo documentListInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Setting message manually and performing action on button click
        builder.setMessage("Do You Want to Delete this File")
                .setTitle("File Delete")
                .setPositiveButton("Delete", (DialogInterface dialog, int which) -> confirmDelete(documentListInfo, dialog, which))
                .setNegativeButton("No", (DialogInterface dialog, int id) -> dialog.dismiss());


        builder.create().show();
    }

    /**
     * Handles only the picker started by chooseAttachment, matched by filePickRequestCode. A
     * cancelled pick or an empty result leaves selectedFileUri unchanged: null after
     * showEditDialog reset it, unless an earlier pick in the same dialog set it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == filePickRequestCode && resultCode == Activity.RESULT_OK) {
            if ((result != null) && (result.getData() != null)) {
                selectedFileUri = result.getData();
                // Reports the pick in the open edit dialog; the file itself is uploaded only when
                // the save icon calls saveDocument.
                docImageText.setText("Document Selected Successfully .Please Save");
            }
        }
    }

    /**
     * Request code shared by startActivityForResult in chooseAttachment and the check in
     * onActivityResult; the two must stay equal.
     */
    private int filePickRequestCode=10;

    /**
     * Builds the edit dialog for one document. The name row and the attachment row each have an
     * edit icon that swaps to a save icon, and each save sends its own request, after which the
     * show*State helpers swap the icons back. The dialog is not cancelable, so the cancel button
     * is the only way to close it.
     */
    @SuppressLint("SetTextI18n")
    private void showEditDialog(final DocumentInfo documentInfo) {
        // Clears a pick left from an earlier dialog so that it cannot be uploaded against this
        // document.
        selectedFileUri = null;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_update_documents, null);
        builder.setView(view);

        ImageView iv_et_name = view.findViewById(R.id.iv_et_doc_name);
        ImageView iv_save_name = view.findViewById(R.id.iv_save_doc_name);
        EditText et_name = view.findViewById(R.id.et_doc_name);
        TextView tv_name = view.findViewById(R.id.tv_doc_name);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);

        ImageView iv_et_img = view.findViewById(R.id.iv_et_doc_img);
        ImageView iv_save_img = view.findViewById(R.id.iv_save_doc_img);
        // Kept in a field so that onActivityResult, outside this method, can report the picked
        // file in this dialog.
        docImageText = view.findViewById(R.id.doc_img);

        TextView tv_img_type = view.findViewById(R.id.tv_doc_type_name);
        EditText et_link = view.findViewById(R.id.et_doc_link);
        LinearLayout rl_message = view.findViewById(R.id.rl_send_msg);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        tv_name.setText(documentInfo.getName());
        // Type "6" shows the current path as an editable link; other types only report that a
        // document is attached.
        if (documentType.getId().equalsIgnoreCase("6")) {
            tv_img_type.setText("Enter Link");
            docImageText.setText(documentInfo.getPath());
        } else {
            tv_img_type.setText("Attached Document");
            docImageText.setText("Document Available");
        }

        // Switches the name row from display to edit mode; the save icon's handler switches it
        // back.
        iv_et_name.setOnClickListener(v -> {
            iv_save_name.setVisibility(View.VISIBLE);
            iv_et_name.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);
            et_name.setVisibility(View.VISIBLE);
        });

        iv_save_name.setOnClickListener(v ->
                saveNameClicked(et_name, documentInfo, iv_et_name, iv_save_name, tv_name, rl_message, v));

        iv_save_img.setOnClickListener(v ->
                saveDocument(et_link, documentInfo, iv_et_img, iv_save_img, rl_message, v));

        iv_et_img.setOnClickListener(v1 -> chooseAttachment(iv_et_img, iv_save_img, et_link, v1));

        dialog.show();
        // Cancel closes the dialog; closeAndRefresh then reloads the list only for user type "3".
        btn_cancel.setOnClickListener(v -> closeAndRefresh(dialog, v));
    }

    /**
     * For other user types the list stays as loaded, so a name or link changed in the dialog shows
     * its old value there until the next load.
     */
    private void closeAndRefresh(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
        if (sessionInfo.getUserType().equalsIgnoreCase("3")) {
            loadDocuments();
        }
    }

    /**
     * Either way the save icon replaces the edit icon. For link types the link field takes the
     * place of the text; any other type opens the system chooser for any MIME type with
     * ACTION_GET_CONTENT, and the result comes back through onActivityResult.
     */
    private void chooseAttachment(ImageView iv_et_img, ImageView iv_save_img, EditText et_link, View v1) {
        iv_et_img.setVisibility(View.GONE);
        iv_save_img.setVisibility(View.VISIBLE);
        if (documentType.getId().equalsIgnoreCase("6")) {
            docImageText.setVisibility(View.GONE);
            et_link.setVisibility(View.VISIBLE);
        } else {
            Intent chooseFile = new Intent();
            chooseFile.setType("*/*");
            chooseFile.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(chooseFile, "Select from here..."), filePickRequestCode);
        }
    }

    /**
     * For link types, an empty field only restores the display state with the old path, and no
     * network does the same plus shows a message in the dialog. Otherwise updateLinkDocument sends
     * the new link. Other types send a multipart request made of a JSON part and the picked file.
     */
    private void saveDocument(EditText et_link, DocumentInfo documentInfo, ImageView iv_et_img, ImageView iv_save_img, LinearLayout rl_message, View v) {
        if (documentType.getId().equalsIgnoreCase("6")) {
            if (!et_link.getText().toString().isEmpty()) {
                if (DialogUtils.isNetworkAvailable(getActivity())) {
                    updateLinkDocument(documentInfo.getId(), et_link.getText().toString(), iv_et_img, iv_save_img, et_link, docImageText, documentInfo.getPath());
                } else {
                    showLinkState(iv_et_img, iv_save_img, et_link, docImageText, documentInfo.getPath());
                    DialogUtils.showMessage(getActivity(), rl_message, Messages.NO_INTERNET);
                }
            } else {
                showLinkState(iv_et_img, iv_save_img, et_link, docImageText, documentInfo.getPath());
            }
        } else {
            // Example: document id "42" and type id "3" give {"doc_id":"42","doc_type_id":"3"},
            // sent as the first part.
            String documentJson = buildDocumentJson(documentInfo.getId(), documentType.getId());
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), documentJson);
            if (selectedFileUri != null) {
                //File creating from selected Uri
                try {
                    // FileUtils.getFile turns the content URI into a File. An IOException from it
                    // restores the old-state text without uploading anything.
                    File file = FileUtils.getFile(getActivity(), selectedFileUri);
                    // create RequestBody instance from file
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                    // MultipartBody.Part is used to send also the actual file name
                    MultipartBody.Part filePart =
                            MultipartBody.Part.createFormData("doc_image", file.getName(), requestFile);

                    // Offline, the message is anchored on the tab layout, not on the dialog's
                    // message row that the link and name paths use.
                    if (DialogUtils.isNetworkAvailable(getActivity())) {
                        uploadDocumentFile(body, filePart, iv_et_img, iv_save_img, "Old Document is Present");
                    } else {
                        showImageState(iv_et_img, iv_save_img, "Old Document is Present");
                        DialogUtils.showMessage(getActivity(), documentContainer, Messages.NO_INTERNET);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showImageState(iv_et_img, iv_save_img, "Old Document is Present");
                }
            } else {
                // No file was picked, so nothing is sent and the text is reset.
                showImageState(iv_et_img, iv_save_img, "Old Document is Present");
            }
        }
    }

    /**
     * Returns the name row to display mode showing text, and clears the edit field so the next
     * edit starts empty.
     */
    private void showNameState(ImageView iv_et_name, ImageView iv_save_name, EditText et_name, TextView tv_name, String text) {
        iv_et_name.setVisibility(View.VISIBLE);
        iv_save_name.setVisibility(View.GONE);
        et_name.setVisibility(View.GONE);
        tv_name.setVisibility(View.VISIBLE);
        tv_name.setText(text);
        et_name.setText("");
    }

    /**
     * On a "success" status the server's message is shown and the whole list reloads through
     * loadDocuments, which repeats the session and network checks. On any other status the list is
     * left as it is.
     */
    private void updateApproval(String docId, final String status) {

        final Dialog progressDialog = DialogUtils.showProgress(getActivity());

        try {
            RequestParams params = buildApprovalRequest(docId, status);
            ApiClient.getApi(getActivity())
                    .updateApprovalStatus(params)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {

                            if (response.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                                loadDocuments();
                            } else {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                            }

                            DialogUtils.dismissProgress(progressDialog);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), documentContainer, message);
                            DialogUtils.dismissProgress(progressDialog);
                        }
                    });
        } catch (Exception e) {
            DialogUtils.dismissProgress(progressDialog);
        }
    }

    /**
     * Same flow as updateApproval: success reloads the list, and any other status or error only
     * shows a message. Unlike updateApproval, a synchronous failure also shows the generic error.
     */
    private void deleteDocument(String documentId) {
        final Dialog progressDialog = DialogUtils.showProgress(getActivity());
        try {
            RequestParams params = buildDeleteRequest(documentId);
            ApiClient.getApi(getActivity())
                    .deleteDocument(params)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {

                            if (response.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                                loadDocuments();
                            } else {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                            }

                            DialogUtils.dismissProgress(progressDialog);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.dismissProgress(progressDialog);
                            DialogUtils.showMessage(getActivity(), documentContainer, message);
                        }
                    });
        } catch (Exception e) {
            DialogUtils.dismissProgress(progressDialog);
            DialogUtils.showMessage(getActivity(), documentContainer, Messages.GENERIC_ERROR);
        }
    }

    /**
     * On success the row shows the server's returned data, converted with toString(). On a failed
     * status, an error or an exception it shows oldLink again, so an unsaved link is not left on
     * screen.
     */
    private void updateLinkDocument(String documentId, String docPath, ImageView iv_et_img, ImageView iv_save_img, EditText et_link, TextView doc_availability, String oldLink) {

        final Dialog progressDialog = DialogUtils.showProgress(getActivity());

        try {

            RequestParams params = buildLinkRequest(documentId, docPath);
            ApiClient.getApi(getActivity())
                    .updateDocumentLink(params)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                                showLinkState(iv_et_img, iv_save_img, et_link, doc_availability, response.getData().toString());
                            } else {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                                showLinkState(iv_et_img, iv_save_img, et_link, doc_availability, oldLink);
                            }
                            DialogUtils.dismissProgress(progressDialog);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), documentContainer, message);
                            showLinkState(iv_et_img, iv_save_img, et_link, doc_availability, oldLink);
                            DialogUtils.dismissProgress(progressDialog);
                        }
                    });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), documentContainer, Messages.GENERIC_ERROR);
            showLinkState(iv_et_img, iv_save_img, et_link, doc_availability, oldLink);
            DialogUtils.dismissProgress(progressDialog);
        }
    }

    /**
     * Returns the link row to display mode with text, and clears the input so a later edit starts
     * empty.
     */
    private void showLinkState(ImageView iv_et_img, ImageView iv_save_img, EditText et_link, TextView doc_availability, String text) {
        iv_et_img.setVisibility(View.VISIBLE);
        iv_save_img.setVisibility(View.GONE);
        et_link.setVisibility(View.GONE);
        doc_availability.setVisibility(View.VISIBLE);
        doc_availability.setText(text);
        et_link.setText("");
    }

    /**
     * documentName is the name before editing. It is restored on a failed status, an error or an
     * exception, while success shows the name the server returns in data.
     */
    private void updateDocumentName(String documentId, String name, ImageView iv_et_name, ImageView iv_save_name, EditText et_name, TextView tv_name, String documentName) {

        final Dialog progressDialog = DialogUtils.showProgress(getActivity());

        try {

            RequestParams params = buildNameRequest(documentId, name);
            ApiClient.getApi(getActivity())
                    .updateDocumentName(params)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());

                                showNameState(iv_et_name, iv_save_name, et_name, tv_name, response.getData().toString());
                            } else {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());

                                showNameState(iv_et_name, iv_save_name, et_name, tv_name, documentName);
                            }
                            DialogUtils.dismissProgress(progressDialog);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), documentContainer, message);
                            showNameState(iv_et_name, iv_save_name, et_name, tv_name, documentName);
                            DialogUtils.dismissProgress(progressDialog);
                        }
                    });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), documentContainer, Messages.GENERIC_ERROR);
            showNameState(iv_et_name, iv_save_name, et_name, tv_name, documentName);
            DialogUtils.dismissProgress(progressDialog);
        }
    }

    /**
     * Queues the file with the system DownloadManager in the public Downloads directory. The
     * notification title keeps the server's file name, while the stored name is reduced by
     * downloadFileName. A name that reduces to nothing usable returns silently with nothing
     * queued.
     */
    private void downloadFile(String downloadUrl, String filename, TextView file_location) {

        String destinationName = downloadFileName(filename);
        if (destinationName == null) {
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Both Wi-Fi and mobile data are allowed, and the notification stays visible while running
        // and after completion.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(filename);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destinationName);

        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        // Shown as soon as the request is queued, before the download has finished.
        file_location.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps only the last path segment, so any directory part in the server's name is dropped.
     * Backslashes become slashes first so both kinds count as separators: docs\notes.pdf becomes
     * notes.pdf. Null, empty, "." and ".." all give null; for example "a/.." reduces to "..".
     */
    private static String downloadFileName(String filename) {
        if (filename == null) {
            return null;
        }
        String name = new File(filename.replace('\\', '/')).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return null;
        }
        return name;
    }

    /**
     * Sends the JSON part and the file part in one call. Success shows "New Document Attached";
     * any failure restores the text the caller passed.
     */
    private void uploadDocumentFile(RequestBody requestBody, MultipartBody.Part requestFile, ImageView iv_et_img, ImageView iv_save_img, String text) {
        final Dialog progressDialog = DialogUtils.showProgress(getActivity());

        try {
            ApiClient.getApi(getActivity())
                    .uploadDocument(requestBody, requestFile)
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());

                                showImageState(iv_et_img, iv_save_img, "New Document Attached");
                            } else {
                                DialogUtils.showMessage(getActivity(), documentContainer, response.getMessage());
                                showImageState(iv_et_img, iv_save_img, text);
                            }
                            DialogUtils.dismissProgress(progressDialog);
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showMessage(getActivity(), documentContainer, message);
                            showImageState(iv_et_img, iv_save_img, text);
                            DialogUtils.dismissProgress(progressDialog);
                        }
                    });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), documentContainer, Messages.GENERIC_ERROR);
            showImageState(iv_et_img, iv_save_img, text);
            DialogUtils.dismissProgress(progressDialog);
        }
    }

    /**
     * Unlike showLinkState, it leaves the text's visibility alone, and it writes through the
     * shared field, which points at the most recently opened dialog.
     */
    private void showImageState(ImageView iv_et_img, ImageView iv_save_img, String text) {
        iv_et_img.setVisibility(View.VISIBLE);
        iv_save_img.setVisibility(View.GONE);
        docImageText.setText(text);
    }

    /**
     * A JSONException leaves the keys put so far, and the string is still returned.
     */
    private String buildDocumentJson(String documentId, String documentTypeId) {
        JSONObject parent = new JSONObject();
        try {
            parent.put("doc_id", documentId);
            parent.put("doc_type_id", documentTypeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parent.toString();
    }

    /**
     * Carries only the id and the new link for updateDocumentLink.
     */
    private RequestParams buildLinkRequest(String documentId, String docPath) {
        RequestParams params = new RequestParams();
        params.documentId = documentId;
        params.documentLink = docPath;
        return params;
    }

    /**
     * Carries only the id and the new name for updateDocumentName.
     */
    private RequestParams buildNameRequest(String documentId, String name) {
        RequestParams params = new RequestParams();
        params.documentId = documentId;
        params.documentName = name;
        return params;
    }

    /**
     * Only the document id is needed to delete.
     */
    private RequestParams buildDeleteRequest(String documentId) {
        RequestParams params = new RequestParams();
        params.documentId = documentId;
        return params;
    }

    /**
     * approve is "1" from approveDocument or "2" from rejectDocument.
     */
    private RequestParams buildApprovalRequest(String docId, final String approve) {
        RequestParams params = new RequestParams();
        params.documentId = docId;
        params.approvalStatus = approve;
        return params;
    }

    /**
     * Starts the request and closes the dialog at once; the outcome is reported later on the tab
     * layout.
     */
    private void approveDocument(DocumentInfo documentListInfo, DialogInterface dialog, int which) {
        updateApproval(documentListInfo.getId(), "1");
        dialog.dismiss();
    }

    private void rejectDocument(DocumentInfo documentListInfo, DialogInterface dialog, int which) {
        updateApproval(documentListInfo.getId(), "2");
        dialog.dismiss();
    }

    private void confirmDelete(DocumentInfo documentListInfo, DialogInterface dialog, int which) {
        deleteDocument(documentListInfo.getId());
        dialog.dismiss();
    }

    /**
     * Handler for the name row's save icon; it only forwards to saveName.
     */
    public void saveNameClicked(EditText editText, DocumentInfo documentInfo, ImageView iv_et_name, ImageView iv_save_name, TextView tv_name, LinearLayout rl_message, View v) {
        saveName(editText, documentInfo, iv_et_name, iv_save_name, tv_name, rl_message, v);
    }

    /**
     * An empty field cancels the edit without a request. Offline, the old name is restored and the
     * message shows in the dialog's message row. Otherwise the new name is sent, with the old one
     * kept for rollback.
     */
    private void saveName(EditText editText, DocumentInfo documentInfo, ImageView iv_et_name, ImageView iv_save_name, TextView tv_name, LinearLayout rl_message, View v) {
        if (!editText.getText().toString().isEmpty()) {
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                updateDocumentName(documentInfo.getId(), editText.getText().toString(), iv_et_name, iv_save_name, editText, tv_name, documentInfo.getName());
            } else {
                showNameState(iv_et_name, iv_save_name, editText, tv_name, documentInfo.getName());
                DialogUtils.showMessage(getActivity(), rl_message, Messages.NO_INTERNET);
            }
        } else {
            showNameState(iv_et_name, iv_save_name, editText, tv_name, documentInfo.getName());
        }
    }
}
