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

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder> {
    /**
     * Kept by reference. The caller must notify the adapter after changing the list.
     */
    private ArrayList<UserRegistration> teachers;
    TeacherActionListener listener;
    public TeacherAdapter(ArrayList<UserRegistration> teachers, TeacherActionListener listener) {
        this.teachers = teachers;
        this.listener = listener;
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.teacher_data_row, parent, false);
        return new TeacherViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, int position) {
        // The ids below are shared with the student row layout, so teacher_data_row must define
        // the same ids.
        holder.nameText.setText(teachers.get(position).getUserName());
        holder.sectionText.setText(teachers.get(position).getSection());
        holder.emailText.setText(teachers.get(position).getEmail());
        holder.mobileText.setText(teachers.get(position).getMobile());
        holder.dateText.setText(teachers.get(position).getRegisteredDate());

        // The anonymous listener captures the bind-time position. A null listener field throws
        // only when delete is tapped.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(teachers.get(position));
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    public interface TeacherActionListener {
        void onDelete(UserRegistration userRegistration);
    }

    static class TeacherViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, sectionText, emailText, mobileText, dateText;
        ImageView deleteButton;

        TeacherViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_stud_name);
            sectionText = itemView.findViewById(R.id.tv_section);
            emailText = itemView.findViewById(R.id.tv_email_id);
            mobileText = itemView.findViewById(R.id.tv_mobile_number);
            dateText = itemView.findViewById(R.id.tv_register_date);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
