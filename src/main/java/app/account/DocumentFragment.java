/*
 * Shows the document types of one topic as swipeable tabs. setupViews reads the subject, topic and
 * "isFrom" arguments and the stored profile, and for categories "1" and "3" it also takes the
 * teacher and section ids from the arguments. loadDocuments then fetches the document types and
 * builds a DocumentPagerAdapter on the child fragment manager, and the TabLayout takes its tabs
 * from that pager. The back button's result depends on "isFrom": it either pops to the
 * notification entry or rebuilds the topic screen.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.ui.adapter.DocumentPagerAdapter;
import app.data.model.ApiResponse;
import app.data.model.DocType;
import app.data.model.Subject;
import app.data.model.Topic;
import app.data.model.UserProfile;
import app.util.DialogUtils;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;

import java.util.ArrayList;

public class DocumentFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Subject subject;
    private Topic subjectTopic;
    private FrameLayout container;
    private String from;
    private UserProfile userProfile;
    /**
     * Read from "teacher_id" only for categories "1" and "3"; null otherwise, or when no profile
     * is stored.
     */
    private String teacherId;
    /**
     * Read from "section_id" only for category "3"; null otherwise.
     */
    private String sectionId;

    /**
     * Shows a progress dialog and fetches the document types. On success with data it converts
     * each entry to a DocType (id and name) and installs a pager. The dialog is dismissed on
     * failure, after every success branch, and on a synchronous exception.
     */
    private void loadDocuments() {
        final Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getApiService(getActivity())
                    .getDocumentTypes()
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<DocType>>>() {
                        @Override
                        public void onFailure(String message) {
                            DialogUtils.showMessage(getActivity(), container, message);
                            DialogUtils.dismissDialog(dialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<DocType>> response) {
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                ArrayList<DocType> docTypeArrayList = new ArrayList<>();
                                if (response.getData().size() > 0) {
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        String typeId = response.getData().get(i).getTypeId();
                                        String typeName = response.getData().get(i).getName();
                                        docTypeArrayList.add(new DocType(typeId, typeName));
                                    }

                                    // Category "1" passes teacherId with an empty section id, and
                                    // category "3" passes both teacherId and sectionId, each with
                                    // its category string as given. Any other category uses the
                                    // shorter constructor, which takes no teacher, section or
                                    // category.
                                    DocumentPagerAdapter viewPagerAdapter = null;
                                    if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
                                        viewPagerAdapter = new DocumentPagerAdapter(getChildFragmentManager(), docTypeArrayList,
                                                subjectTopic, teacherId, "1", subject, from, "");
                                    } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                                        viewPagerAdapter = new DocumentPagerAdapter(getChildFragmentManager(), docTypeArrayList,
                                                subjectTopic, teacherId, "3", subject, from, sectionId);
                                    } else {
                                        viewPagerAdapter = new DocumentPagerAdapter(getChildFragmentManager(), docTypeArrayList,
                                                subjectTopic, subject, from);
                                    }

                                    viewPager.setAdapter(viewPagerAdapter);
                                    // Runs after setAdapter, so the tabs are built from the pages
                                    // of this adapter.
                                    tabLayout.setupWithViewPager(viewPager);
                                } else {
                                    DialogUtils.showMessage(getActivity(), container, Messages.NO_DATA);
                                }
                            } else {
                                DialogUtils.showMessage(getActivity(), container, response.getStatusMessage());
                            }
                            DialogUtils.dismissDialog(dialog);
                        }
                    });
        } catch (Exception e) {
            DialogUtils.showMessage(getActivity(), container, Messages.GENERIC_ERROR);
            DialogUtils.dismissDialog(dialog);
        }
    }

    private void setupViews(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        TextView toolBarTv = view.findViewById(R.id.tv_tool_bar);
        ImageView backIv = view.findViewById(R.id.iv_toolbar_back);
        container = view.findViewById(R.id.fl_sub_service);

        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);

        // The arguments must be present. "subjectTopicObject" must not be null, since its topic
        // name is read at once for the toolbar.
        subject = (Subject) getArguments().getSerializable("subjectResponse");
        subjectTopic = (Topic) getArguments().getSerializable("subjectTopicObject");
        from = getArguments().getString("isFrom");

        toolBarTv.setText(subjectTopic.getTopicName());
        userProfile = PreferenceStore.getInstance(getActivity(), PrefKeys.PREF_NAME, Context.MODE_PRIVATE)
                .getObject(PrefKeys.USER_PROFILE, UserProfile.class);
        if (userProfile != null) {
            if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
                teacherId = getArguments().getString("teacher_id");
            } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                teacherId = getArguments().getString("teacher_id");
                sectionId = getArguments().getString("section_id");
            }
        }

        // Documents load only when a network is available; otherwise NO_INTERNET is shown and the
        // pager stays empty.
        if (DialogUtils.isNetworkAvailable(getActivity())) {
            loadDocuments();
        } else {
            DialogUtils.showMessage(getActivity(), container, Messages.NO_INTERNET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doc_fragment, container, false);
        setupViews(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        // With from set to "notification", back pops up to and including "NotificationFragment".
        // With "topic", it pops the "DocumentFragment" entry and opens a new TopicFragment. With
        // null or any other value, nothing happens.
        if (from != null) {
            if (from.equalsIgnoreCase("notification")) {
                getActivity().getSupportFragmentManager().popBackStack("NotificationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (from.equalsIgnoreCase("topic")) {
                getActivity().getSupportFragmentManager().popBackStack("DocumentFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = new TopicFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("subjectResponse", subject);
                // The ids handed back to TopicFragment follow the same rule as setupViews: the
                // teacher id for category "1", teacher and section ids for "3", and neither for
                // any other category.
                if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
                    bundle.putSerializable("teacher_id", getArguments().getString("teacher_id"));
                } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                    bundle.putSerializable("teacher_id", teacherId);
                    bundle.putSerializable("section_id", sectionId);
                }

                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // add rather than replace is used, so the new TopicFragment sits on top of
                // whatever is already in fl_topic_frag. Its back-stack entry is named
                // "subjectFragment".
                fragmentTransaction.add(R.id.fl_topic_frag, fragment);
                fragmentTransaction.addToBackStack("subjectFragment");
                fragmentTransaction.commit();
            }
        }
    }
}
