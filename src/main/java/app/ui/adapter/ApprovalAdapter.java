/*
 * Shows users awaiting a decision in a RecyclerView. Each approval_status_row is filled from a
 * UserInfo with name, category, section, email and mobile, plus the assigned-teacher block when a
 * teacher name is set. The approve and reject controls pass the row's UserInfo to the caller's
 * ApprovalListener, which decides what happens next. The list is held by reference, so the caller
 * must notify the adapter after changing it.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.UserInfo;

import java.util.ArrayList;

public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.ApprovalViewHolder> {

  private ArrayList<UserInfo> items;
  private ApprovalListener listener;

  public ApprovalAdapter(Context context, ArrayList<UserInfo> items, ApprovalListener listener) {
    this.items = items;
    this.listener = listener;
  }

  @Override public ApprovalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.approval_status_row, parent, false);
    return new ApprovalViewHolder(itemView);
  }

  @SuppressLint("SetTextI18n") @Override
  public void onBindViewHolder(ApprovalViewHolder holder, int position) {
    holder.nameText.setText(items.get(position).getUserName());
    holder.categoryText.setText(items.get(position).getCategory());
    holder.sectionText.setText(items.get(position).getSection());
    holder.emailText.setText(items.get(position).getEmailId());
    holder.mobileText.setText(items.get(position).getMobileNumber());
    // Visibility is set in both branches so that a rebound holder never keeps the teacher block
    // state from its previous binding.
    if (items.get(position).getTeacherName() != null) {
      holder.teacherLayout.setVisibility(View.VISIBLE);
      holder.teacherText.setText(items.get(position).getTeacherName());
    } else {
      holder.teacherLayout.setVisibility(View.GONE);
    }

    // The lambdas capture the position given at bind time. The item is looked up from the list
    // only when a click happens.
    holder.approveButton.setOnClickListener(view -> onApproveClick(position, view));
    holder.rejectButton.setOnClickListener(view -> onRejectClick(position, view));
  }

  /**
   * Returning the position makes each row its own view type, so a holder is only reused for the
   * row it was created for.
   */
  @Override public int getItemViewType(int position) {
    return position;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  /**
   * The view ids must exist in approval_status_row; otherwise findViewById returns null and
   * binding throws.
   */
  static class ApprovalViewHolder extends RecyclerView.ViewHolder {
    TextView nameText, categoryText, sectionText, teacherText, emailText, mobileText, approveButton, rejectButton;
    LinearLayout teacherLayout;

    ApprovalViewHolder(View itemView) {
      super(itemView);

      nameText = itemView.findViewById(R.id.tv_stud_name);
      teacherLayout = itemView.findViewById(R.id.ll_assign_teacher);
      categoryText = itemView.findViewById(R.id.tv_cat);
      teacherText = itemView.findViewById(R.id.tv_assign_teacher);
      emailText = itemView.findViewById(R.id.tv_email);
      mobileText = itemView.findViewById(R.id.tv_mobile_number);
      approveButton = itemView.findViewById(R.id.approve);
      rejectButton = itemView.findViewById(R.id.reject);
      sectionText = itemView.findViewById(R.id.tv_section);
    }
  }

  /**
   * Implemented by the adapter's owner. Each method receives the UserInfo at the clicked row's
   * position.
   */
  public interface ApprovalListener {
    void onApprove(UserInfo userInfo);
    void onReject(UserInfo userInfo);
  }

  private void onApproveClick(int position, View view) {
    listener.onApprove(items.get(position));
  }

  private void onRejectClick(int position, View view) {
    listener.onReject(items.get(position));
  }
}
