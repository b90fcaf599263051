/*
 * Lists subjects in a RecyclerView. Each row has a name and an icon that Picasso loads from
 * ApiClient's base URL joined with the subject's image path. A user profile read from preferences
 * once, at construction, decides whether rows show edit and delete actions. Row taps report
 * onSelect for every user. Every action passes the Subject at the bind-time position to the
 * SubjectActionListener.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.selvenix.examfriend.R;
import app.network.ApiClient;

import app.util.PrefKeys;
import app.util.PreferenceStore;

import app.data.model.Subject;
import app.data.model.UserProfile;

import java.util.ArrayList;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
  private ArrayList<Subject> subjects;
  private SubjectActionListener listener;
  private UserProfile userProfile;

  public SubjectAdapter(Context context, ArrayList<Subject> subjects, SubjectActionListener listener) {
    this.subjects = subjects;
    this.listener = listener;

    // The profile is read once and kept, so a later change to it is not seen until a new adapter
    // is built. onBindViewHolder calls getCategoryId on it without a null check.
    userProfile = PreferenceStore.open(context, PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
            .get(PrefKeys.USER_PROFILE, UserProfile.class);
  }

  @Override public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.adapter_subject, parent, false);
    return new SubjectViewHolder(itemView);
  }

  @Override public void onBindViewHolder(SubjectViewHolder holder, int position) {
    holder.nameText.setText(subjects.get(position).getSubjectName());
    // The icon URL joins the base URL and getImageUrl with no separator added, so any slash
    // between them must come from one of the two strings.
    RequestCreator creator = Picasso.get().load(ApiClient.getBaseUrl(holder.itemView.getContext()) + subjects.get(position).getImageUrl());
    creator.placeholder(R.drawable.logo_icon);
    creator.error(R.drawable.ic_error);
    creator.into(holder.iconImage);

    // The row tap is wired for every category, independent of the action check below.
    holder.itemView.setOnClickListener(view -> onRowClick(position, view));

    // Edit and delete actions are shown only for category "3".
    if (userProfile.getCategoryId().equalsIgnoreCase("3")) {
      // Edit and delete listeners are attached only in this branch. In the other branch the whole
      // action layout is hidden, so its buttons cannot be tapped.
      holder.actionLayout.setVisibility(View.VISIBLE);
      holder.editButton.setOnClickListener(view -> onEditClick(position, view));
      holder.deleteButton.setOnClickListener(view -> onDeleteClick(position, view));
    } else {
      holder.actionLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Returning the position makes each row its own view type, so a holder is only reused for the
   * same position.
   */
  @Override public int getItemViewType(int position) {
    return position;
  }

  @Override public int getItemCount() {
    return subjects.size();
  }

  /**
   * Holds the row's views, looked up once from adapter_subject. Missing ids would leave fields
   * null and make binding throw.
   */
  static class SubjectViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    ImageView iconImage;
    LinearLayout actionLayout;
    ImageView editButton, deleteButton;

    SubjectViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.tv_sub_name);
      iconImage = itemView.findViewById(R.id.iv_sub);
      actionLayout = itemView.findViewById(R.id.ll_edt_del);
      editButton = itemView.findViewById(R.id.iv_sub_edit);
      deleteButton = itemView.findViewById(R.id.iv_sub_delete);
    }
  }

  /**
   * Implemented by the owner. Each method receives the Subject at the tapped row's bind-time
   * position.
   */
  public interface SubjectActionListener {
    void onEdit(Subject subject);
    void onSelect(Subject subject);
    void onDelete(Subject subject);
  }

  private void onRowClick(int position, View view) {
    listener.onSelect(subjects.get(position));
  }

  private void onEditClick(int position, View view) {
    listener.onEdit(subjects.get(position));
  }

  private void onDeleteClick(int position, View view) {
    listener.onDelete(subjects.get(position));
  }
}
