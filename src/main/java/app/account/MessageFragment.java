/*
 * Shows the messages received for a chosen section. When the view is built, it checks for a stored
 * user profile and a connection, then fetches the section list into the spinner. Picking a section
 * with an id other than "0" fetches that section's received-message summaries into the
 * RecyclerView. Tapping a row opens ChatFragment on top of this screen. Whenever no list can be
 * shown (offline, error, empty result or the placeholder entry), a text view replaces the list.
 * The banner ad follows the fragment's pause, resume and destroy calls.
 */
package app.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvenix.examfriend.R;

import app.ui.adapter.ReceivedMessageAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.util.Messages;
import app.util.PreferenceStore;
import app.util.PrefKeys;
import app.util.DialogUtils;
import app.data.request.RequestParams;
import app.data.model.ApiResponse;
import app.data.model.UserProfile;
import app.data.model.UserSummary;
import app.data.model.Section;

import java.util.ArrayList;

/**
 * Acts as its own listener for three sources: the section spinner (onItemSelected), the toolbar
 * back image (onClick) and the rows of ReceivedMessageAdapter (onMessageClick).
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, ReceivedMessageAdapter.ReceivedMessageListener {

    /**
     * The list and emptyView are toggled as a pair: every branch that shows one hides the other.
     */
    private RecyclerView messageList;
    private TextView emptyView;
    /**
     * Serves both as the anchor for DialogUtils.showMessage and as the container ChatFragment is
     * added into.
     */
    private FrameLayout messageContainer;
    private Spinner sectionSpinner;
    /**
     * Holds the spinner's backing data in adapter order, because onItemSelected reads it by
     * spinner position. It is null until loadSections gets a successful, non-empty response.
     */
    private ArrayList<Section> sections;
    /**
     * Kept as a field so the lifecycle methods below can reach the ad after initViews has created
     * it.
     */
    private AdView adView;

    /**
     * Binds the views and starts the banner ad, then decides what to load. With no stored profile
     * it shows the error text. When offline it shows the no-internet text. Otherwise it calls
     * loadSections. The message list itself stays empty until a section is picked in the spinner.
     */
    @SuppressLint("SetTextI18n")
    private void initViews(View view) {
        TextView toolbarTitle = view.findViewById(R.id.tv_tool_bar);
        messageContainer = view.findViewById(R.id.fl_receive);
        messageList = view.findViewById(R.id.rv_receive_message);
        emptyView = view.findViewById(R.id.tv_empty);
        ImageView backImage = view.findViewById(R.id.iv_toolbar_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        sectionSpinner = view.findViewById(R.id.sp_section);
        toolbarTitle.setText("Messages");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,
                false);
        messageList.setLayoutManager(layoutManager);
        // The listener is attached before the spinner has an adapter, so it only starts receiving
        // selections once loadSections sets one.
        sectionSpinner.setOnItemSelectedListener(this);
        //start Banner Ads
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //check user info object not null
        UserProfile userProfile = PreferenceStore.getInstance(getActivity(),
                PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getObject(PrefKeys.USER_INFO, UserProfile.class);
        // The profile is only checked for presence; none of its fields are used in this fragment.
        if (userProfile != null) {
            //get internet connection if internet connection not available
            if (DialogUtils.isInternetAvailable(getActivity())) {
                //call  load section method
                loadSections();
            } else {
                messageList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(Messages.NO_INTERNET
                );
            }
        } else {
            messageList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR_MESSAGE);
        }
    }

    /**
     * Shows a progress dialog and then queues the section request; every outcome path dismisses
     * that dialog. A success status with data rebuilds sections and installs a new spinner
     * adapter. A success status with no data shows NO_DATA. Any other status shows the server's
     * message, and a failure shows the callback's message. If building or queuing the call throws,
     * the generic error text is shown instead.
     */
    private void loadSections() {
        //show progress dialog
        Dialog dialog = DialogUtils.showProgressDialog(
                getActivity());
        try {
            ApiClient.getService(getActivity()).getSections()
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<Section>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<Section>> body) {
                    // Success is decided by a case-insensitive match against
                    // Messages.SUCCESS_STATUS, not by the HTTP result.
                    if (body.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS
                    )) {
                        sections = new ArrayList<>();
                        if (body.getData().size() > 0) {
                            for (int i = 0; i < body.getData().size(); i++) {
                                String ID = body.getData().get(i).getId();
                                // The entry with id "0" becomes a placeholder whose label replaces
                                // the server's name. For example, the data [{"0","All"},
                                // {"7","A"}] yields the labels "Choose Your Section" and "A".
                                String name = ID.equalsIgnoreCase("0") ? "Choose Your Section" :
                                        body.getData().get(i).getName();
                                Section section = new Section(ID, name);
                                sections.add(section);
                            }
                            DialogUtils.dismissDialog(dialog);
                            // ArrayAdapter renders each item with toString(), so the spinner
                            // labels come from Section's toString.
                            ArrayAdapter<Section> adapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_spinner_item, sections);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Setting the adapter makes the spinner select position 0. That is
                            // normally the "0" placeholder, which onItemSelected answers with a
                            // prompt instead of a request.
                            sectionSpinner.setAdapter(adapter);
                        } else {
                            DialogUtils.dismissDialog(dialog);
                            DialogUtils.showMessage(getActivity(), messageContainer,
                                    Messages.NO_DATA);
                        }
                    } else {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.showMessage(getActivity(), messageContainer, body.getMessage());
                    }
                }

                @Override
                public void onFailure(String message) {
                    DialogUtils.showMessage(getActivity(), messageContainer, message);
                    DialogUtils.dismissDialog(dialog);
                }
            });
        } catch (Exception e) {
            DialogUtils
                    .showMessage(getActivity(), messageContainer, Messages.ERROR_MESSAGE
                    );
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Fetches the received-message summaries for one section id, under a progress dialog. Each
     * entry is copied into a new five-field UserSummary, and a fresh adapter replaces the previous
     * list. Every outcome (success, non-success status, empty data, failure or a thrown exception)
     * ends by dismissing the dialog.
     */
    private void loadMessages(String id) {
        //show progress dialog
        Dialog dialog = DialogUtils.showProgressDialog(
                getActivity());
        try {
            ApiClient.getService(getActivity()).getReceivedMessages(buildMessageRequest(id))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<UserSummary>>>() {
                @Override
                public void onSuccess(ApiResponse<ArrayList<UserSummary>> apiResponse) {
                    // This check uses the literal "success", compared case-insensitively, rather
                    // than Messages.SUCCESS_STATUS as loadSections does.
                    if (apiResponse.getStatus().equalsIgnoreCase("success")) {
                        ArrayList<UserSummary> receivedMessageList = new ArrayList<>();
                        if (apiResponse.getData().size() > 0) {
                            messageList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            for (int i = 0; i < apiResponse.getData().size(); i++) {
                                String uid = apiResponse.getData().get(i).getUid();
                                String userName = apiResponse.getData().get(i).getName();
                                String userCategory = apiResponse.getData().get(i).getUserCategory();
                                String sectionId = apiResponse.getData().get(i).getSectionId();
                                String userId = apiResponse.getData().get(i).getUserId();
                                UserSummary userSummary = new UserSummary(uid, userName
                                        , userCategory, sectionId, userId);
                                receivedMessageList.add(userSummary);
                            }
                            ReceivedMessageAdapter adapter = new ReceivedMessageAdapter(getActivity(),
                                    receivedMessageList, MessageFragment.this);
                            messageList.setAdapter(adapter);
                        } else {
                            messageList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(Messages.NO_DATA);
                        }
                    } else {
                        messageList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // A non-success status shows the server's own message in the empty view.
                        emptyView.setText(apiResponse.getMessage());
                    }
                    // This runs after all three branches of the status check, so the dialog is
                    // dismissed exactly once per response.
                    DialogUtils.dismissDialog(dialog);
                }

                @Override
                public void onFailure(String message) {
                    messageList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(message);
                    DialogUtils.dismissDialog(dialog);
                }
            });
        } catch (Exception e) {
            messageList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Messages.ERROR_MESSAGE);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Only sectionId is set; every other RequestParams field keeps its default.
     */
    private RequestParams buildMessageRequest(String id) {
        RequestParams requestParams = new RequestParams();
        requestParams.sectionId = id;
        return requestParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching the view to the fragment framework.
        View view = inflater.inflate(R.layout.receive_message_fragment,
                container, false);
        initViews(view);
        return view;
    }

    /**
     * Passes the tapped summary under "user" and the marker "Admin" under "isFrom" to a new
     * ChatFragment. The chat is added over this fragment in fl_receive without removing it.
     * Because the transaction is recorded under "receiveMessage", Back returns to this list.
     */
    @Override
    public void onMessageClick(UserSummary userSummary) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userSummary);
        bundle.putSerializable("isFrom", "Admin");
        fragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fl_receive, fragment);
        ft.addToBackStack("receiveMessage");
        ft.commit();
    }

    @Override
    public void onClick(View view) {
        // The back image is the only view registered with this listener, so the clicked view is
        // not checked.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Back pops the stack down to and including the "setting" entry, since the flag is
        // inclusive.
        fragmentManager.popBackStack("setting", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Only the section spinner is handled, matched by its id. A null or "0" section id shows the
     * "Choose Your Section" prompt and sends no request. For example, position 1 holding id "7"
     * calls loadMessages("7") when online.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_section:
                String ID = sections.get(position).getId();
                if (ID == null || ID.equalsIgnoreCase("0")) {
                    messageList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("Choose Your Section");
                    break;
                } else {
                    //get internet connection if internet connection not available
                    if (DialogUtils.isInternetAvailable(getActivity())) {
                        //call load messages method
                        loadMessages(ID);
                    } else {
                        // When offline, only a message is shown; the list keeps whatever section
                        // it displayed before.
                        DialogUtils.showMessage(getActivity(), messageContainer, Messages.NO_INTERNET
                        );
                    }
                }
                break;
        }
    }

    /**
     * Clearing the selection leaves the current list on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * adView is assigned only in initViews, which runs from onCreateView, so each lifecycle method
     * checks it for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Pauses the banner ad along with the fragment.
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
