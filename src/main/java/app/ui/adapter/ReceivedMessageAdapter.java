/*
 * Lists users who have sent messages, showing each one's name and category. A tap anywhere on a
 * row is reported to a ReceivedMessageListener with that row's UserSummary.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.UserSummary;

import java.util.ArrayList;

public class ReceivedMessageAdapter extends RecyclerView.Adapter<ReceivedMessageAdapter.ReceivedMessageViewHolder> {
    /**
     * Entries are UserSummary objects, kept by reference rather than copied.
     */
    private ArrayList<UserSummary> messages;
    private ReceivedMessageListener listener;

    public ReceivedMessageAdapter(Context context, ArrayList<UserSummary> messages, ReceivedMessageListener listener)
    {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the row it was
        // created for.
        return position;
    }

    @Override
    public void onBindViewHolder(ReceivedMessageViewHolder holder, int position) {
        holder.studentName.setText(messages.get(position).getName());
        holder.category.setText(messages.get(position).getUserCategory());

        // The whole row view takes the click rather than a single button, and the lambda keeps
        // this bind's position.
        holder.itemView.setOnClickListener(v -> onMessageClicked(position, v));
    }

    @Override
    public ReceivedMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receive_message_row, parent, false);
        return new ReceivedMessageViewHolder(view);
    }

    private void onMessageClicked(int position, View view){
        // Looks up the summary at click time and passes it to the listener.
        listener.onMessageClick(messages.get(position));
    }

    public interface ReceivedMessageListener {
        void onMessageClick(UserSummary userSummary);
    }

    /**
     * This view type provides reference to all widgets for each item in the adapter.
     * Holds the UI elements (widgets) for the item.
     */
    static class ReceivedMessageViewHolder extends RecyclerView.ViewHolder {
        TextView studentName;
        TextView category;

        ReceivedMessageViewHolder(View view){
            super(view);


            // These ids come from receive_message_row, the layout inflated in onCreateViewHolder.
            studentName = view.findViewById(R.id.tv_stud_name);
            category = view.findViewById(R.id.tv_cat);
        }
    }
}
