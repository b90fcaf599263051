/*
 * Lists registered students in a RecyclerView, one student_data_row per UserRegistration, showing
 * name, section, email, mobile and registration date. The delete icon passes the row's
 * UserRegistration to the StudentActionListener. The adapter does not remove the item itself, so
 * the owner must change the shared list and notify the adapter.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.UserRegistration;

import java.util.ArrayList;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.StudentViewHolder> {
    private ArrayList<UserRegistration> students;
    StudentActionListener listener;
    public StudentAdapter(ArrayList<UserRegistration> students, StudentActionListener listener) {
        this.students = students;
        this.listener = listener;
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_data_row, parent, false);
        return new StudentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        holder.nameText.setText(students.get(position).getUserName());
        holder.sectionText.setText(students.get(position).getSection());
        holder.emailText.setText(students.get(position).getEmail());
        holder.mobileText.setText(students.get(position).getMobile());
        holder.dateText.setText(students.get(position).getRegisteredDate());

        // The anonymous listener captures position from this bind call. A tap fetches whatever
        // item is at that index when it happens.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(students.get(position));
            }
        });

    }

    /**
     * Returning the position makes every row a separate view type, so a holder is only reused for
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * Implemented by the owner, which receives the UserRegistration of the row whose delete icon
     * was tapped.
     */
    public interface StudentActionListener {
        void onDelete(UserRegistration userRegistration);
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, sectionText, emailText, mobileText, dateText;
        ImageView deleteButton;

        StudentViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in student_data_row; otherwise findViewById returns null and
            // onBindViewHolder throws.
            nameText = itemView.findViewById(R.id.tv_stud_name);
            sectionText = itemView.findViewById(R.id.tv_section);
            emailText = itemView.findViewById(R.id.tv_email_id);
            mobileText = itemView.findViewById(R.id.tv_mobile_number);
            dateText = itemView.findViewById(R.id.tv_register_date);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
