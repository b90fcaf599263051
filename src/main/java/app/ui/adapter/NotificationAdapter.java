/*
 * Shows document notifications as rows with subject, topic, document name, document type and
 * upload date. A tap on a row's check button is reported to a NotificationListener with that row's
 * DocumentDetails.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.DocumentDetails;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * The caller's list, kept by reference rather than copied, so changes need a notify call on
     * the adapter.
     */
    private ArrayList<DocumentDetails> notifications;
    private NotificationListener listener;

    public NotificationAdapter(Context context, ArrayList<DocumentDetails> notifications, NotificationListener listener)
    {
        this.notifications = notifications;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are pooled per position;
        // onCreateViewHolder inflates the same layout for every type.
        return position;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // Fields are read from the list on every bind, so a rebind for this position picks up
        // edits made to the list before it.
        holder.subName.setText(notifications.get(position).getSubName());
        holder.subTopicName.setText(notifications.get(position).getTopicName());
        holder.docName.setText(notifications.get(position).getDocName());
        holder.docType.setText(notifications.get(position).getDocTypeName());
        holder.uploadedOn.setText(notifications.get(position).getDocDate());

        // The lambda captures this bind's position and reads the list item only when the button is
        // tapped.
        holder.checkButton.setOnClickListener(v -> onCheckClicked(position, v));
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    private void onCheckClicked(int position, View view) {
        // Hands the item at the captured position to the listener, which decides what checking a
        // notification does.
        listener.onCheckItem(notifications.get(position));
    }

    public interface NotificationListener {
        void onCheckItem(DocumentDetails documentDetails);
    }

    /**
     * This view type provides reference to all widgets for each item in the adapter.
     * Holds the UI elements (widgets) for the item.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView subName;
        TextView subTopicName;
        TextView docType;
        TextView docName;
        TextView uploadedOn;
        TextView checkButton;

        NotificationViewHolder(View view){
            super(view);

            subName = view.findViewById(R.id.tv_sub_name);
            subTopicName = view.findViewById(R.id.tv_sub_topic_name);
            docType = view.findViewById(R.id.tv_doc_type);
            docName = view.findViewById(R.id.tv_doc_name);
            uploadedOn = view.findViewById(R.id.doc_uploaded_on);
            checkButton = view.findViewById(R.id.check_it);
        }
    }
}
