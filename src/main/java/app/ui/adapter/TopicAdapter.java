/*
 * Lists topics in a RecyclerView, one adapter_subject_topic row per Topic showing its name.
 * Tapping a row reports onSelect. A user profile read once from preferences decides whether edit
 * and delete icons appear. Each action passes the Topic at the bind-time position to the
 * TopicListener, which owns any change to the shared list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.util.PrefKeys;
import app.util.PreferenceStore;

import app.data.model.Topic;
import app.data.model.UserProfile;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

  private ArrayList<Topic> topics;
  private TopicListener listener;
  private final UserProfile userProfile;

  public TopicAdapter(Context context, ArrayList<Topic> topics, TopicListener listener) {
    this.topics = topics;
    this.listener = listener;
    // The profile is read once. userProfile is final, so every row uses this snapshot.
    userProfile = PreferenceStore.open(context, PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
        .get(PrefKeys.USER_PROFILE, UserProfile.class);
  }

  @Override public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.adapter_subject_topic, parent, false);
    return new TopicViewHolder(itemView);
  }

  /**
   * Row taps report onSelect for every user; the category check below only adds the edit and
   * delete actions.
   */
  @Override public void onBindViewHolder(TopicViewHolder holder, int position) {
    holder.nameText.setText(topics.get(position).getTopicName());
    holder.itemView.setOnClickListener(view -> onRowClick(position, view));

    // Row actions are shown only for category "3".
    if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
      holder.actionLayout.setVisibility(View.VISIBLE);
      // Listeners are attached only when the actions are visible. When hidden, the layout cannot
      // be tapped, so no edit or delete reaches the listener.
      holder.deleteButton.setOnClickListener(view -> onDeleteClick(position, view));
      holder.editButton.setOnClickListener(view -> onEditClick(position, view));
    } else {
      holder.actionLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Returning the position gives every row its own view type, so a holder is only reused for the
   * same position.
   */
  @Override public int getItemViewType(int position) {
    return position;
  }

  @Override public int getItemCount() {
    return topics.size();
  }

  /**
   * The ids must exist in adapter_subject_topic; a missing one leaves its field null and makes
   * binding throw.
   */
  static class TopicViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    LinearLayout actionLayout;
    ImageView deleteButton, editButton;

    TopicViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.tv_sub__topic_name);
      actionLayout = itemView.findViewById(R.id.ll_delete_topic);
      deleteButton = itemView.findViewById(R.id.iv_topic_delete);
      editButton = itemView.findViewById(R.id.iv_topic_edit);
    }
  }

  /**
   * Implemented by the owner. Each method receives the Topic at the tapped row's bind-time
   * position.
   */
  public interface TopicListener {
    void onEdit(Topic topic);

    void onDelete(Topic topic);
    void onSelect(Topic topic);
  }

  private void onRowClick(int position, View view) {
    listener.onSelect(topics.get(position));
  }

  private void onEditClick(int position, View view) {
    listener.onEdit(topics.get(position));
  }

  private void onDeleteClick(int position, View view) {
    listener.onDelete(topics.get(position));
  }
}
