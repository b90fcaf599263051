/*
 * Shows one chat thread and lets the signed-in user post to it. setupViews reads the stored
 * UserProfile and the "isFrom" argument to pick whose thread to fetch, then loadMessages replaces
 * the list with the server's copy. A tap on send is checked in onClick (empty text, missing
 * profile, category, network) before sendMessage posts it; a successful post clears the input and
 * fetches the whole thread again. The fields from, userProfile and selectedUser are set in
 * setupViews and read later by onClick and the send callback, so setupViews must run before any
 * click.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.ui.adapter.ChatAdapter;
import app.data.request.RequestParams;
import app.data.model.ApiResponse;
import app.data.model.Message;
import app.data.model.UserProfile;
import app.data.model.UserSummary;
import app.util.DialogUtils;
import app.util.Messages;
import app.util.PrefKeys;
import app.util.PreferenceStore;

import java.util.ArrayList;

public class ChatFragment extends Fragment implements View.OnClickListener {
    private EditText messageInput;
    private ImageView sendButton;
    private FrameLayout container;
    private RecyclerView recyclerView;
    private UserProfile userProfile;
    /**
     * Holds the "isFrom" argument. "Users" loads the signed-in profile's thread and "Admin" loads
     * the passed user's thread; null or any other value loads nothing, both at start and after a
     * send.
     */
    String from;
    /**
     * Set only when from is "Admin". Under category "3" it supplies the section id and uid of an
     * outgoing message and the toolbar name; when it stays null, sending under "3" shows the
     * generic error instead.
     */
    UserSummary selectedUser;

    private void setupListeners() {
        sendButton.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog, fetches the messages for uid, copies each item's id, text, date,
     * time and user category into a new Message, and installs a fresh ChatAdapter. The dialog is
     * dismissed on every path: failure, each success branch and a synchronous exception.
     */
    private void loadMessages(String uid) {
        final Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getApiService(getActivity())
                    .getMessages(buildUserRequest(uid))
                    .enqueue(new ApiCallback<ApiResponse<ArrayList<Message>>>() {
                        @Override
                        public void onFailure(String message) {
                            DialogUtils.showMessage(getActivity(), container, message);
                            DialogUtils.dismissDialog(dialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse<ArrayList<Message>> response) {
                            // Any status other than "success" (ignoring case) shows the server's
                            // status message and leaves the current adapter in place.
                            if (response.getStatus().equalsIgnoreCase("success")) {
                                ArrayList<Message> messageArrayList = new ArrayList<>();
                                // An empty list shows NO_DATA and keeps the previous adapter, so
                                // an earlier thread stays visible.
                                if (response.getData().size() > 0) {
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        String messageId = response.getData().get(i).getMessageId();
                                        String message = response.getData().get(i).getMessage();
                                        String date = response.getData().get(i).getDate();
                                        String time = response.getData().get(i).getTime();
                                        int category = response.getData().get(i).getUserCategory();
                                        messageArrayList.add(new Message(messageId, message, date, time, category));
                                    }
                                    // A new adapter is built on each load instead of updating the
                                    // old one. With 5 messages the list scrolls to position 4.
                                    ChatAdapter chatAdapter = new ChatAdapter(getActivity(), messageArrayList);
                                    recyclerView.setAdapter(chatAdapter);
                                    // Move to the latest message
                                    recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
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
            // Reached only if obtaining the service or enqueueing throws at once; errors from the
            // response itself arrive through onFailure.
            DialogUtils.showMessage(getActivity(), container, Messages.GENERIC_ERROR);
            DialogUtils.dismissDialog(dialog);
        }
    }

    /**
     * Only userId is filled; the other request fields keep their defaults.
     */
    private RequestParams buildUserRequest(String uid) {
        RequestParams requestParams = new RequestParams();
        requestParams.userId = uid;
        return requestParams;
    }

    /**
     * Under category "3", uid and sectionId come from the selected user, while categoryId is still
     * the signed-in profile's (see onClick).
     */
    private RequestParams buildMessageRequest(String sectionId, String message, String uid,
                                              String categoryId) {
        RequestParams requestParams = new RequestParams();
        requestParams.sectionId = sectionId;
        requestParams.message = message;
        requestParams.userId = uid;
        requestParams.categoryId = categoryId;
        return requestParams;
    }

    /**
     * Binds the views, loads the profile, reads the arguments and attaches the layout manager
     * before any load starts. It then sets the toolbar title.
     */
    private void setupViews(View view) {
        TextView toolBarTv = view.findViewById(R.id.tv_tool_bar);
        ImageView backIv = view.findViewById(R.id.iv_toolbar_back);
        messageInput = view.findViewById(R.id.et_message);
        sendButton = view.findViewById(R.id.iv_send_message);
        container = view.findViewById(R.id.fl_chat_fragment);
        recyclerView = view.findViewById(R.id.rv_chat);

        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(this);

        userProfile = PreferenceStore.getInstance(getActivity(), PrefKeys.PREF_NAME, Context.MODE_PRIVATE)
                .getObject(PrefKeys.USER_PROFILE, UserProfile.class);

        // getArguments() must not be null. The fragment expects a Bundle with "isFrom" and, for
        // "Admin", a Serializable "user".
        from = getArguments().getString("isFrom");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        if (from != null) {
            if (from.equalsIgnoreCase("Users")) {
                loadMessages(userProfile.getUserId());
            } else if (from.equalsIgnoreCase("Admin")) {
                selectedUser = (UserSummary) getArguments().getSerializable("user");
                loadMessages(selectedUser.getUid());
            }
        }

        // Categories "1" and "2" both show "Chat With Admin". Under "3" a user named Ravi gives
        // "Chat With Ravi", and with no selected user the title is plain "Chat". Any other
        // category keeps the layout's own text.
        if (userProfile != null) {
            if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
                toolBarTv.setText("Chat With Admin");
            } else if (userProfile.getCategoryId().equalsIgnoreCase("2")) {
                toolBarTv.setText("Chat With Admin");
            } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                if (selectedUser != null) {
                    toolBarTv.setText("Chat With " + selectedUser.getName());
                } else {
                    toolBarTv.setText("Chat");
                }
            }
        }
    }

    /**
     * Posts the message under its own progress dialog. On success it repeats the "isFrom" choice
     * from setupViews, so the new message appears through a full reload rather than a local
     * append; that reload opens a second dialog of its own.
     */
    private void sendMessage(String sectionId, String message, String uid,
                             String categoryId) {
        final Dialog dialog = DialogUtils.showProgressDialog(getActivity());
        try {
            ApiClient.getApiService(getActivity())
                    .sendMessage(buildMessageRequest(sectionId, message, uid, categoryId))
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onFailure(String message) {
                            DialogUtils.showMessage(getActivity(), container, message);
                            DialogUtils.dismissDialog(dialog);
                        }

                        @Override
                        public void onSuccess(ApiResponse response) {
                            if (response.getStatus().equalsIgnoreCase(Messages.SUCCESS_STATUS)) {
                                // The input is cleared only on success, so a failed send keeps the
                                // typed text for another try.
                                messageInput.setText("");
                                if (from != null) {
                                    if (from.equalsIgnoreCase("Users")) {
                                        loadMessages(userProfile.getUserId());
                                    } else if (from.equalsIgnoreCase("Admin")) {
                                        selectedUser = (UserSummary) getArguments().getSerializable("user");
                                        loadMessages(selectedUser.getUid());
                                    }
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

    /**
     * setupViews must come first, because setupListeners uses sendButton, which setupViews
     * assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        setupViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is attached on every resume, so the list slides in again whenever the
        // fragment comes back.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        recyclerView.setAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                // Pops back to and including the back-stack entry named "receiveMessage".
                getActivity().getSupportFragmentManager().popBackStack("receiveMessage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.iv_send_message:
                final String message = messageInput.getText().toString();
                // Only an empty string is rejected; text of spaces alone is still sent.
                if (message.isEmpty()) {
                    DialogUtils.showMessage(getActivity(), container, "PLEASE ENTER VALID MESSAGE");
                } else {
                    // Without a stored profile the tap does nothing and shows no message.
                    if (userProfile == null) {
                        return;
                    } else {
                        // Categories "1" and "2" send with the signed-in user's own section id and
                        // user id. Category "3" targets the selected user, and any other category
                        // sends nothing.
                        if (userProfile.getCategoryId().equalsIgnoreCase("1")) {
                            if (DialogUtils.isNetworkAvailable(getActivity()))
                                sendMessage(userProfile.getSectionId(), message, userProfile.getUserId(),
                                        userProfile.getCategoryId());
                            else {
                                DialogUtils.showMessage(getActivity(), container, Messages.NO_INTERNET);
                            }
                        } else if (userProfile.getCategoryId().equalsIgnoreCase("2")) {
                            if (DialogUtils.isNetworkAvailable(getActivity()))
                                sendMessage(userProfile.getSectionId(), message, userProfile.getUserId(),
                                        userProfile.getCategoryId());
                            else {
                                DialogUtils.showMessage(getActivity(), container, Messages.NO_INTERNET);
                            }
                        } else if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
                            // A null selectedUser here means no "user" argument was passed for
                            // this thread.
                            if (selectedUser == null) {
                                DialogUtils.showMessage(getActivity(), container, Messages.GENERIC_ERROR);
                            } else if (DialogUtils.isNetworkAvailable(getActivity()))
                                sendMessage(selectedUser.getSectionId(), message, selectedUser.getUid(),
                                        userProfile.getCategoryId());
                            else {
                                DialogUtils.showMessage(getActivity(), container, Messages.NO_INTERNET);
                            }
                        }
                    }
                }
                break;
        }
    }
}
