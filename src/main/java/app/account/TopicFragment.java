/*
 * Lists the topics of one subject, lets the user rename or delete a topic, and opens a document
 * screen for a chosen topic. onCreateView calls initViews, which reads the Subject argument and
 * the stored UserProfile, picks the section and owner ids by the profile's category id, and calls
 * loadTopics. TopicAdapter reports taps back through onSelect, onEdit and onDelete. Edit and
 * delete each go through a dialog before updateTopicName or deleteTopic sends a request. Reloads
 * after a delete or a cancelled edit happen only for category "3", and they reread teacher_id and
 * section_id from the arguments into the shared id fields.
 */
package app.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.data.model.ApiResponse;
import app.data.model.Subject;
import app.data.model.Topic;
import app.data.model.UserProfile;
import app.data.request.RequestParams;
import app.ui.adapter.TopicAdapter;
import app.util.DialogUtils;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;

import java.util.ArrayList;

public class TopicFragment extends Fragment implements View.OnClickListener, TopicAdapter.TopicListener {
    private RecyclerView rv_subject_topic;
    /**
     * Profile read from preferences in initViews. Its category id decides which ids are sent,
     * which ids onSelect forwards, and whether a reload follows a delete or a cancelled edit.
     */
    private UserProfile userProfile;
    /**
     * Banner ad; the lifecycle overrides forward pause, resume and destroy to it.
     */
    AdView adView;
    private TextView tv_empty;
    private FrameLayout fl_topic_frag;
    /**
     * Subject taken from the arguments; it supplies the toolbar title and subjectId, and onSelect
     * hands it on to DocumentFragment.
     */
    private Subject subjectResponse;
    /**
     * classId and ownerId are the section and owner that loadTopics sends; teacherId and sectionId
     * are also forwarded by onSelect.
     */
    private String classId, sectionId, subjectId, teacherId, ownerId;

    /**
     * Deletes a topic by id and shows the server's status message in either case. Only for
     * category "3" does success trigger a reload, using ids reread from the arguments; for other
     * categories the list stays as it is.
     */
    private void deleteTopic(String id) {
        Dialog pd = DialogUtils.showProgress(getActivity());
        try {
            RequestParams requestParams = buildDeleteRequest(id);
            ApiClient.getInstance(getActivity()).deleteTopic(requestParams).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        DialogUtils.showMessage(getActivity(), fl_topic_frag, response.getStatusMessage());
                        if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                            teacherId = getArguments().getString("teacher_id");
                            sectionId = getArguments().getString("section_id");
                            classId = sectionId;
                            ownerId = teacherId;
                            if (DialogUtils.isOnline(getActivity())) {
                                loadTopics(subjectId, classId, ownerId);
                            } else {
                                rv_subject_topic.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                                tv_empty.setText(Messages.NO_INTERNET);
                            }
                        }
                    } else {
                        DialogUtils.showMessage(getActivity(), fl_topic_frag, response.getStatusMessage());
                    }
                    // Dismissed after any reload has been started, so loadTopics' own progress
                    // dialog may already be showing.
                    DialogUtils.dismissProgress(pd);
                }

                @Override
                public void onError(String message) {
                    DialogUtils.dismissProgress(pd);
                    DialogUtils.showMessage(getActivity(), fl_topic_frag, message);
                }
            });
        } catch (Exception e) {
            // Catches failures raised while building or queuing the request; neither callback runs
            // in that case.
            DialogUtils.dismissProgress(pd);
            DialogUtils.showMessage(getActivity(), fl_topic_frag, Messages.ERROR);
        }
    }

    /**
     * Builds a rename dialog that opens in display mode with the current name. The edit icon
     * switches it to input mode, the save icon calls saveTopicName, and only the cancel button
     * closes it.
     */
    private void showEditDialog(Topic topic) {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_update_sub_topic, null);
        alertDialogBuilder.setView(dialogView);
        ImageView iv_et_tname = dialogView.findViewById(R.id.iv_et_tname), iv_save_tname = dialogView.findViewById(R.id.iv_save_tname);
        EditText et_tname = dialogView.findViewById(R.id.et_tname);
        TextView tv_topic_name = dialogView.findViewById(R.id.tv_topic_name);
        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        LinearLayout rl_send_msg = dialogView.findViewById(R.id.rl_send_msg);

        final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside touches and the back key do not close the dialog, so cancelEdit is the only way
        // out and the one place where the list is reloaded after editing.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        tv_topic_name.setText(topic.getTopicName());
        iv_et_tname.setOnClickListener(v -> {
            iv_save_tname.setVisibility(View.VISIBLE);
            iv_et_tname.setVisibility(View.GONE);
            tv_topic_name.setVisibility(View.GONE);
            et_tname.setVisibility(View.VISIBLE);
        });
        iv_save_tname.setOnClickListener(v -> saveTopicName(et_tname, topic, iv_et_tname, iv_save_tname, tv_topic_name, rl_send_msg, v));
        alertDialog.show();
        btn_cancel.setOnClickListener(v -> cancelEdit(alertDialog, v));
    }

    /**
     * Delete requests carry only the topic id.
     */
    private RequestParams buildDeleteRequest(String topic_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.topicId = topic_id;
        return requestParams;
    }

    private RequestParams buildUpdateRequest(String topic_id, String newName) {
        RequestParams requestParams = new RequestParams();
        requestParams.topicId = topic_id;
        requestParams.topicName = newName;
        return requestParams;
    }

    /**
     * The owner id goes into the request's teacherId field. For category "2" that is the profile's
     * teacher id; for categories "1" and "3" it is the teacher_id argument.
     */
    private RequestParams buildTopicsRequest(String subjectID, String sectionId, String user_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.subjectId = subjectID;
        requestParams.sectionId = sectionId;
        requestParams.teacherId = user_id;
        return requestParams;
    }

    /**
     * Requests the topics for a subject and section and either fills the list or shows tv_empty
     * with a reason. That reason is Messages.NO_TOPICS for an empty list, the server message for a
     * non-success status, the text from onError, or Messages.ERROR if building the call throws.
     * The sectionId parameter hides the field of the same name, so callers pass classId here.
     */
    private void loadTopics(String subjectId, String sectionId, String user_id) {
        Dialog pd = DialogUtils.showProgress(getActivity());
        try {
            RequestParams requestParams = buildTopicsRequest(subjectId, sectionId, user_id);
            ApiClient.getInstance(getActivity()).getTopics(requestParams).enqueue(new ApiCallback<ApiResponse<ArrayList<Topic>>>() {
                @Override
                public void onResponse(ApiResponse<ArrayList<Topic>> response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        if (response.getData().size() > 0) {
                            rv_subject_topic.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.GONE);
                            // Copies only the topic id, topic name, subject id and subject name of
                            // each entry into new Topic objects for the adapter.
                            ArrayList<Topic> topicInfoList = new ArrayList<>();
                            for (int i = 0; i < response.getData().size(); i++) {
                                String topic_id = response.getData().get(i).getTopicId();
                                String topic_name = response.getData().get(i).getTopicName();
                                String sub_id = response.getData().get(i).getSubId();
                                String sub_name = response.getData().get(i).getSubName();
                                topicInfoList.add(new Topic(topic_id, topic_name, sub_id, sub_name));
                            }
                            // A new adapter is made on each load with this fragment as listener,
                            // so the edit, delete and select taps come back here.
                            TopicAdapter adapter = new TopicAdapter(getActivity(), topicInfoList, TopicFragment.this);
                            rv_subject_topic.setAdapter(adapter);
                        } else {
                            rv_subject_topic.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            tv_empty.setText(Messages.NO_TOPICS);
                        }
                    } else {
                        rv_subject_topic.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText(response.getStatusMessage());
                    }
                    // Dismissed after the UI update on every response path; onError and the catch
                    // block do the same.
                    DialogUtils.dismissProgress(pd);
                }

                @Override
                public void onError(String message) {
                    rv_subject_topic.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(message);
                    DialogUtils.dismissProgress(pd);
                }
            });
        } catch (Exception e) {
            rv_subject_topic.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(Messages.ERROR);
            DialogUtils.dismissProgress(pd);
        }
    }

    /**
     * Precondition: the arguments hold a Subject under "subjectResponse", because its name and id
     * are read without a null check.
     */
    private void initViews(View view) {
        subjectResponse = (Subject) getArguments().getSerializable("subjectResponse");
        TextView tv_tool_bar = view.findViewById(R.id.tv_tool_bar);
        rv_subject_topic = view.findViewById(R.id.rv_subject_topic);
        tv_empty = view.findViewById(R.id.tv_empty);
        fl_topic_frag = view.findViewById(R.id.fl_topic_frag);
        ImageView iv_toolbar_back = view.findViewById(R.id.iv_toolbar_back);
        // The ad is requested as soon as the view exists; later lifecycle calls pause, resume and
        // destroy it.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = view.findViewById(R.id.adView);
        adView.loadAd(adRequest);
        iv_toolbar_back.setVisibility(View.VISIBLE);
        iv_toolbar_back.setOnClickListener(this);
        tv_tool_bar.setText(subjectResponse.getSubjectName());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_subject_topic.setLayoutManager(layoutManager);
        subjectId = subjectResponse.getSubjectId();
        // With no stored profile, none of the branches below runs and no topics are requested.
        PreferenceStore preferenceStore = PreferenceStore.open(getActivity(), PrefKeys.PREF_FILE, Context.MODE_PRIVATE);
        userProfile = preferenceStore.get(PrefKeys.USER_PROFILE, UserProfile.class);
        if (userProfile != null) {
            // Category "1" takes the section from the profile and the owner from the teacher_id
            // argument. Category "2" takes both from the profile, and category "3" takes both from
            // the arguments. Any other category loads nothing. When the device is offline, each
            // branch shows Messages.NO_INTERNET instead of calling loadTopics.
            if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
                teacherId = getArguments().getString("teacher_id");
                classId = userProfile.getSectionId();
                ownerId = teacherId;
                if (DialogUtils.isOnline(getActivity())) {
                    loadTopics(subjectId, classId, ownerId);
                } else {
                    rv_subject_topic.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(Messages.NO_INTERNET);
                }
            } else if (userProfile.getCategoryId().equalsIgnoreCase("2")) {
                classId = userProfile.getSectionId();
                ownerId = userProfile.getTeacherId();
                if (DialogUtils.isOnline(getActivity())) {
                    loadTopics(subjectId, classId, ownerId);
                } else {
                    rv_subject_topic.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(Messages.NO_INTERNET);
                }
            } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                teacherId = getArguments().getString("teacher_id");
                sectionId = getArguments().getString("section_id");
                classId = sectionId;
                ownerId = teacherId;
                if (DialogUtils.isOnline(getActivity())) {
                    loadTopics(subjectId, classId, ownerId);
                } else {
                    rv_subject_topic.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    tv_empty.setText(Messages.NO_INTERNET);
                }
            }
        }
    }


    /**
     * Sends a rename only when the field is non-empty and the device is online, and passes the
     * typed text without trimming. An empty field just returns the dialog to display mode. When
     * offline, the message is shown inside the dialog through rl_send_msg.
     */
    private void saveTopicName(EditText et_tname, Topic topic, ImageView iv_et_tname, ImageView iv_save_tname, TextView tv_topic_name, LinearLayout rl_send_msg, View view) {
        if (!et_tname.getText().toString().isEmpty()) {
            if (DialogUtils.isOnline(getActivity())) {
                updateTopicName(topic.getTopicId(), et_tname.getText().toString(), iv_et_tname, iv_save_tname, et_tname, tv_topic_name, topic.getTopicName());
            } else {
                resetEditView(iv_et_tname, iv_save_tname, et_tname, tv_topic_name, topic.getTopicName());
                DialogUtils.showMessage(getActivity(), rl_send_msg, Messages.NO_INTERNET);
            }
        } else {
            resetEditView(iv_et_tname, iv_save_tname, et_tname, tv_topic_name, topic.getTopicName());
        }
    }

    /**
     * Closes the rename dialog. For category "3" only, it rereads the ids from the arguments and
     * reloads the list, which is how a successful rename reaches the list.
     */
    private void cancelEdit(androidx.appcompat.app.AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
        if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
            teacherId = getArguments().getString("teacher_id");
            sectionId = getArguments().getString("section_id");
            classId = sectionId;
            ownerId = teacherId;
            if (DialogUtils.isOnline(getActivity())) {
                loadTopics(subjectId, classId, ownerId);
            } else {
                rv_subject_topic.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setText(Messages.NO_INTERNET);
            }
        }
    }

    /**
     * Runs from the confirm dialog's positive button; the dialog is dismissed whether or not the
     * delete request was sent.
     */
    private void confirmDelete(Topic topic, DialogInterface dialog, int id) {
        if (DialogUtils.isOnline(getActivity())) {
            deleteTopic(topic.getTopicId());
        } else {
            DialogUtils.showMessage(getActivity(), fl_topic_frag, Messages.NO_INTERNET);
        }
        dialog.dismiss();
    }

    /**
     * Returns the rename dialog to display mode with the given name and clears the input, so the
     * next edit starts empty.
     */
    private void resetEditView(ImageView iv_et_tname, ImageView iv_save_tname, EditText et_tname, TextView tv_topic_name, String topicName) {
        iv_et_tname.setVisibility(View.VISIBLE);
        iv_save_tname.setVisibility(View.GONE);
        et_tname.setVisibility(View.GONE);
        tv_topic_name.setVisibility(View.VISIBLE);
        tv_topic_name.setText(topicName);
        et_tname.setText("");
    }

    /**
     * Sends the rename and always returns the dialog to display mode. On success, the name shown
     * is the string form of the response data, not the typed text. On a non-success status,
     * onError or an exception, the old topicName is restored.
     */
    private void updateTopicName(String topicId, String newName, ImageView iv_et_tname, ImageView iv_save_tname, EditText et_tname, TextView tv_topic_name, String topicName) {
        Dialog pd = DialogUtils.showProgress(getActivity());
        try {
            RequestParams requestParams = buildUpdateRequest(topicId, newName);
            ApiClient.getInstance(getActivity()).updateTopic(requestParams).enqueue(new ApiCallback<ApiResponse>() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getStatus().equalsIgnoreCase("success")) {
                        DialogUtils.showMessage(getActivity(), fl_topic_frag, response.getStatusMessage());
                        resetEditView(iv_et_tname, iv_save_tname, et_tname, tv_topic_name, response.getData().toString());
                    } else {
                        DialogUtils.showMessage(getActivity(), fl_topic_frag, response.getStatusMessage());
                        resetEditView(iv_et_tname, iv_save_tname, et_tname, tv_topic_name, topicName);
                    }
                    DialogUtils.dismissProgress(pd);
                }

                @Override
                public void onError(String message) {
                    DialogUtils.showMessage(getActivity(), fl_topic_frag, message);
                    resetEditView(iv_et_tname, iv_save_tname, et_tname, tv_topic_name, topicName);
                    DialogUtils.dismissProgress(pd);
                }
            });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), fl_topic_frag, Messages.ERROR);
            resetEditView(iv_et_tname, iv_save_tname, et_tname, tv_topic_name, topicName);
            DialogUtils.dismissProgress(pd);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is null until initViews runs, hence the null checks in these lifecycle forwards.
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
     * Asks for confirmation before deleting; only the positive button leads to a request, through
     * confirmDelete.
     */
    @Override
    public void onDelete(Topic topic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do You Really Want to Delete this Topic? All the Documents related to this topic will also get deleted.")
                .setTitle("Topic Delete")
                .setPositiveButton("Delete", (dialog, id) -> {
                    confirmDelete(topic, dialog, id);
                })
                .setNegativeButton("No", (dialog, id) -> {
                    dialog.dismiss();
                });
        builder.create().show();
    }

    @Override
    public void onEdit(Topic topic) {
        showEditDialog(topic);
    }

    /**
     * Only the toolbar back icon registers this listener. It pops the back stack entry named
     * "subjectFragment" together with every entry above it.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack("subjectFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Opens DocumentFragment for the chosen topic inside fl_topic_frag and records it on the back
     * stack as "DocumentFragment". The bundle carries the topic, the subject and isFrom "topic".
     * Category "1" also passes teacher_id, category "3" passes teacher_id and section_id, and
     * other categories pass neither.
     */
    @Override
    public void onSelect(Topic subjectTopicResponse) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DocumentFragment documentFragment = new DocumentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("subjectTopicObject", subjectTopicResponse);
        bundle.putSerializable("subjectResponse", subjectResponse);
        bundle.putSerializable("isFrom", "topic");
        if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
            bundle.putSerializable("teacher_id", this.teacherId);
        } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
            bundle.putSerializable("teacher_id", this.teacherId);
            bundle.putSerializable("section_id", this.sectionId);
        }
        documentFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.fl_topic_frag, documentFragment);
        fragmentTransaction.addToBackStack("DocumentFragment");
        fragmentTransaction.commit();
    }
}
