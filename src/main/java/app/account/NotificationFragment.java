/*
 * Lists recent document notifications for the stored user and opens a document screen when one is
 * tapped. initViews reads the account id and key from DialogUtils and the stored profile. It then
 * chooses a feed by user type: types "1" and "2" use the section feed with a section id and a
 * teacher id, type "3" uses the teacher feed with only the credentials, and any other type loads
 * nothing. Both loaders turn response entries into DocumentDetails with a formatted date and show
 * them through NotificationAdapter, or put a message in the empty view. onCheckItem reads userInfo
 * again to decide which ids go to DocumentFragment.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.ui.adapter.NotificationAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.Messages;
import app.util.PreferenceStore;
import app.util.PrefKeys;
import app.util.DialogUtils;
import app.data.request.RequestParams;
import app.data.model.ApiResponse;
import app.data.model.UserProfile;
import app.data.model.DocumentDetails;
import app.data.model.Subject;
import app.data.model.Topic;

import java.util.ArrayList;

/**
 * Implementing NotificationAdapter.NotificationListener lets the adapter's rows call back into
 * onCheckItem.
 */
public class NotificationFragment extends Fragment implements NotificationAdapter.NotificationListener {

    private RecyclerView notificationList;
    private TextView emptyView;
    /**
     * Kept as a field because onCheckItem branches on its user type. A load, and so a tappable
     * row, only happens when initViews found a stored profile, so it is non-null whenever
     * onCheckItem can run.
     */
    private UserProfile userInfo;
    /**
     * The account id and key are read once per view creation and sent with both feed requests.
     */
    private String accountId;
    private String accountKey;
    /**
     * Held so the lifecycle methods can pause, resume and destroy the banner created in initViews.
     */
    AdView adView;

    /**
     * Binds the views, starts the banner ad and loads the stored profile, then dispatches on its
     * user type. With no profile, the error text is shown. When offline, the no-internet text is
     * shown. A type other than "1", "2" or "3" starts no request and leaves the list and empty
     * view as the layout declares them.
     */
    private void initViews(View view) {
        TextView toolbarTitle = view.findViewById(R.id.tv_tool_bar);
        notificationList = view.findViewById(R.id.rv_notification);
        emptyView = view.findViewById(R.id.tv_empty);
        toolbarTitle.setText("Notification of latest update");
        accountId = DialogUtils.getAccountId();
        accountKey = DialogUtils.getAccountKey();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
                false);
        notificationList.setLayoutManager(layoutManager);
        //start Banner Ads
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        userInfo = PreferenceStore.getInstance(getActivity(),
                PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getObject(PrefKeys.USER_INFO, UserProfile.class);
        if (userInfo != null) {
            String userType;
            String sectionId;
            String teacherId;
            // userType is dereferenced directly, so a stored profile is expected to carry a type.
            userType = userInfo.getUserType();
            // Types "1" and "2" both use the section feed; they differ only in which teacher id is
            // sent: the teacher's own user id for "1", its class teacher id for "2".
            if (userType.equalsIgnoreCase("1")) {
                sectionId = userInfo.getSectionId();
                teacherId = userInfo.getUserId();
                //get internet connection if internet connection not available
                if (DialogUtils.isInternetAvailable(getActivity())) {
                    //call method for load notifications
                    loadSectionNotifications(accountId, accountKey, sectionId, teacherId);
                } else {
                    notificationList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(Messages.NO_INTERNET);
                }
            } else if (userType.equalsIgnoreCase("3")) {
                //get internet connection if internet connection not available
                if (DialogUtils.isInternetAvailable(getActivity())) {
                    //call method for load notifications
                    loadTeacherNotifications(accountId, accountKey);
                } else {
                    notificationList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(Messages.NO_INTERNET);
                }
            } else if (userType.equalsIgnoreCase("2")) {
                sectionId = userInfo.getSectionId();
                teacherId = userInfo.getClassTeacherId();
                //get internet connection if internet connection not available
                if (DialogUtils.isInternetAvailable(getActivity())) {
                    //call method for load notifications
                    loadSectionNotifications(accountId, accountKey, sectionId, teacherId);
                } else {
                    notificationList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(Messages.NO_INTERNET);
                }
            }
        } else {
            notificationList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR_MESSAGE);
        }
    }

    /**
     * Teacher feed: unlike the section feed, each entry keeps its own teacher and section ids,
     * because onCheckItem reads them for type "3".
     */
    private void loadTeacherNotifications(String accountId, String key) {
        //show progress dialog
        Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        // The progress dialog opened above is dismissed on each outcome: success, failure, or an
        // exception while building or queuing the call.
        try {
            ApiClient.getService(getActivity()).getTeacherNotifications(buildTeacherRequest(accountId, key))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<DocumentDetails>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<DocumentDetails>> apiResponse) {
                    // Success is a case-insensitive match on the literal "success"; any other
                    // status shows the server's message.
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        ArrayList<DocumentDetails> documentDetails = new ArrayList<>();
                        if (apiResponse.getData().size() > 0) {
                            notificationList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            for (int i = 0; i < apiResponse.getData().size(); i++) {
                                String documentName = apiResponse.getData().get(i).getDocumentName();
                                // formatDate converts the raw date before storage, so the adapter
                                // only ever receives the formatted string.
                                String documentDate = DialogUtils.formatDate(apiResponse.getData().get(i).getDocumentDate());
                                String documentTypeName = apiResponse.getData().get(i).getDocumentTypeName();
                                String topicName = apiResponse.getData().get(i).getTopicName();
                                String subjectName = apiResponse.getData().get(i).getSubjectName();
                                String subjectId = apiResponse.getData().get(i).getSubjectId();
                                String topicId = apiResponse.getData().get(i).getTopicId();
                                String documentTypeId = apiResponse.getData().get(i).getDocumentTypeId();
                                String sectionId = apiResponse.getData().get(i).getSectionId();
                                String teacherId = apiResponse.getData().get(i).getTeacherId();
                                // The ten-argument form keeps each entry's teacher id and section
                                // id, which the section feed's eight-argument form leaves out.
                                DocumentDetails details = new DocumentDetails(documentName,
                                        documentDate, documentTypeName, topicName, subjectName,
                                        subjectId, topicId, documentTypeId, teacherId, sectionId);
                                documentDetails.add(details);
                            }
                            // A new adapter replaces the previous one, so each response fully
                            // replaces the displayed list.
                            NotificationAdapter adapter = new
                                    NotificationAdapter(getActivity(),
                                    documentDetails, NotificationFragment.this);
                            notificationList.setAdapter(adapter);
                        } else {
                            notificationList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Messages.NO_DATA);
                        }
                    } else {
                        notificationList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(apiResponse.getMessage());
                    }
                    // This runs after every branch of the status check, so a response dismisses
                    // the dialog exactly once.
                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onFailure(String message) {
                    notificationList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(message);
                    DialogUtils.dismissDialog(dialog);
                }
            });
        } catch (Exception e) {
            notificationList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR_MESSAGE);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Requests the section feed with the account credentials plus the given section and teacher
     * ids, under a progress dialog. Entries are built with the eight-argument DocumentDetails, so
     * they carry no teacher or section id. As a result, onCheckItem supplies the profile's own
     * user id as the teacher id for type "1", and no ids for type "2". The status handling,
     * empty-data text and dialog dismissal match the teacher feed.
     */
    private void loadSectionNotifications(String accountId, String key, String sectionId,
                                          String teacherId) {
        //show progress dialog
        Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getService(getActivity()).getNotifications(buildSectionRequest(accountId,
                            key, sectionId, teacherId))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<DocumentDetails>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<DocumentDetails>> apiResponse) {
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        ArrayList<DocumentDetails> documentDetails = new ArrayList<>();
                        if (apiResponse.getData().size() > 0) {
                            notificationList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            for (int i = 0; i < apiResponse.getData().size(); i++) {
                                String documentName = apiResponse.getData().get(i).getDocumentName();
                                String documentDate = DialogUtils.formatDate(apiResponse.getData().get(i).getDocumentDate());
                                String documentTypeName = apiResponse.getData().get(i).getDocumentTypeName();
                                String topicName = apiResponse.getData().get(i).getTopicName();
                                String subjectName = apiResponse.getData().get(i).getSubjectName();
                                String subjectId = apiResponse.getData().get(i).getSubjectId();
                                String topicId = apiResponse.getData().get(i).getTopicId();
                                String documentTypeId = apiResponse.getData().get(i).getDocumentTypeId();
                                // The teacher and section ids are not copied here, unlike in the
                                // teacher feed.
                                DocumentDetails details = new DocumentDetails(documentName,
                                        documentDate, documentTypeName, topicName, subjectName,
                                        subjectId, topicId, documentTypeId);
                                documentDetails.add(details);
                            }
                            NotificationAdapter adapter = new
                                    NotificationAdapter(getActivity(),
                                    documentDetails, NotificationFragment.this);
                            notificationList.setAdapter(adapter);
                        } else {
                            notificationList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Messages.NO_DATA);
                        }
                    } else {
                        notificationList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(apiResponse.getMessage());
                    }
                    // The single dismissal point for every successful response, whatever its
                    // status or data size.
                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onFailure(String message) {
                    // A failure shows the callback's message in place of the list.
                    notificationList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(message);
                    DialogUtils.dismissDialog(dialog);
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or queuing the call, not errors in the later
            // response.
            notificationList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR_MESSAGE);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Carries only the account id and key; the section and teacher fields keep their defaults, so
     * this request has no section or teacher filter.
     */
    private RequestParams buildTeacherRequest(String id, String key) {
        RequestParams requestParams = new RequestParams();
        requestParams.accountId = id;
        requestParams.accountKey = key;
        return requestParams;
    }

    /**
     * Fills all four fields. Their values come from initViews: for type "1" the teacher id is the
     * user's own id, and for type "2" it is the class teacher id.
     */
    private RequestParams buildSectionRequest(String id, String key, String sectionId,
                                              String teacherId) {
        RequestParams requestParams = new RequestParams();
        requestParams.accountId = id;
        requestParams.accountKey = key;
        requestParams.sectionId = sectionId;
        requestParams.teacherId = teacherId;
        return requestParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Because every view creation runs initViews, the feed is requested again whenever this
        // fragment's view is rebuilt.
        View view = inflater.inflate(R.layout.notification_fragment,
                container, false);
        initViews(view);
        return view;
    }

    /**
     * Builds a Subject and a Topic from the tapped entry's ids and names and passes them, with
     * "isFrom" set to "notification", to a new DocumentFragment. For type "1", teacher_id is the
     * profile's user id and section_id is not set. For type "3", both come from the entry. For
     * type "2", neither key is added. The document screen is added over this list in
     * fl_notification and recorded as "NotificationFragment", so Back returns here.
     */
    @Override
    public void onCheckItem(DocumentDetails documentDetails) {
        Subject subject = new Subject(documentDetails.getSubjectId(), documentDetails.getSubjectName());
        // Topic is given both its own id and name and the parent subject's id and name, taken from
        // the same entry.
        Topic topic = new Topic(documentDetails.getTopicId(),
                documentDetails.getTopicName(), documentDetails.getSubjectId(), documentDetails.getSubjectName());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = new DocumentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("subjectTopicObject", topic);
        bundle.putSerializable("subjectResponse", subject);
        bundle.putSerializable("isFrom", "notification");
        // The type is read again from the profile rather than stored per entry, so the ids sent
        // depend on the current user, not on which feed produced the row.
        if (userInfo.getUserType().equalsIgnoreCase("1")) {
            bundle.putSerializable("teacher_id", userInfo.getUserId());
        } else if (userInfo.getUserType().equalsIgnoreCase("3")) {
            bundle.putSerializable("teacher_id", documentDetails.getTeacherId());
            bundle.putSerializable("section_id", documentDetails.getSectionId());
        }
        fragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // add keeps this fragment and its view underneath the document screen instead of replacing
        // it.
        ft.add(R.id.fl_notification, fragment);
        ft.addToBackStack("NotificationFragment");
        ft.commit();
    }

    /**
     * adView is only set in initViews, so each lifecycle method checks it for null before use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Pauses the banner ad while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Resumes the banner ad paused in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
