/*
 * Shows a list of chat messages in two row layouts and decides for each message whether it appears
 * as a sent row or a received row. The user profile is read once from the preference store when
 * the adapter is built. getItemViewType compares the profile's category id with each message's
 * category to pick type 1 or 2. onCreateViewHolder turns that type into the matching holder, and
 * onBindViewHolder casts the holder back by the same type and fills in its date, time and body.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.Message;
import app.data.model.UserProfile;
import app.util.PrefKeys;
import app.util.PreferenceStore;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, kept by reference rather than copied, so the caller must notify the
     * adapter after changing it.
     */
    private ArrayList<Message> messages;
    private final UserProfile userSession;

    public ChatAdapter(Context context, ArrayList<Message> messages) {
        this.messages = messages;
        // The profile is read only here, so a profile saved later is not seen until a new adapter
        // is made.
        userSession = PreferenceStore.getInstance(context, PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getObject(PrefKeys.USER_PROFILE_KEY, UserProfile.class);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        boolean isAdmin = userSession.getCategoryId().equalsIgnoreCase("3");

        // A message gets type 2 (the sending layout) when it and the stored profile agree on
        // category 3. For example, profile id "3" with message category 3 gives 2, while profile
        // id "1" with the same message gives 1.
        if (isAdmin){
            return message.getUserCategory() == 3 ? 2 : 1;
        } else {
            return message.getUserCategory() == 3 ? 1 : 2;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type, which matches the class that onCreateViewHolder built
        // for it, so each cast below is to the right class.
        switch (holder.getItemViewType()) {
            case 1: ReceiveChatViewHolder receiveHolder = (ReceiveChatViewHolder) holder;
                receiveHolder.messageTime.setText(messages.get(position).getTime() );
                receiveHolder.date.setText(messages.get(position).getDate() );
                receiveHolder.messageBody.setText(messages.get(position).getMessage());
                break;
            case 2:
                ChatViewHolder sendHolder = (ChatViewHolder) holder;
                sendHolder.date.setText(messages.get(position).getDate() );
                sendHolder.messageTime.setText(messages.get(position).getTime() );
                sendHolder.messageBody.setText(messages.get(position).getMessage());
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type other than 1 or 2, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1:
                holder = new ReceiveChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.receive_chat_row, parent, false));// layout for receiving message
                break;
            case 2:
                holder = new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_row, parent, false));// layout for sending message
                break;
        }
        return holder;
    }



    static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView messageBody;
        TextView messageTime;

        ChatViewHolder(View v) {
            super(v);
            date= v.findViewById(R.id.date);
            messageBody= v.findViewById(R.id.text_cust_message_body);
            messageTime= v.findViewById(R.id.tv_cust_time);
        }
    }

    static class ReceiveChatViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView messageBody;
        TextView messageTime;

        ReceiveChatViewHolder(View v) {
            super(v);

            date= v.findViewById(R.id.date);
            messageBody= v.findViewById(R.id.text_message_body);
            messageTime= v.findViewById(R.id.text_message_time);
        }
    }
}
