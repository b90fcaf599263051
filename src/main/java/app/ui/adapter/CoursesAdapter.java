/*
 * Shows a list of courses, each row built from the courses_row layout and filled with the course's
 * name, abbreviation and duration text.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvenix.examfriend.R;

import app.data.model.CourseInfo;

import java.util.ArrayList;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CourseViewHolder> {
    /**
     * The caller's list, kept by reference rather than copied.
     */
    private ArrayList<CourseInfo> courses;

    public CoursesAdapter(ArrayList<CourseInfo> courses)
    {
        this.courses = courses;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position as the view type, so RecyclerView pools holders per position and a
        // holder is only reused for the row it was made for. onCreateViewHolder ignores the type
        // and inflates the same layout every time.
        return position;
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // Each field is looked up from the list at bind time, so the row shows whatever the list
        // holds at that moment.
        holder.courseName.setText(courses.get(position).getName());
        holder.abbreviation.setText(courses.get(position).getAbbreviation());
        holder.duration.setText(courses.get(position).getDuration());
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_row, parent, false);

        return new CourseViewHolder(view);
    }

    /**
     * This view type provides reference to all widgets for each item in the adapter.
     * Holds the UI elements (widgets) for the item.
     */
    static class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView abbreviation;
        TextView duration;
        TextView courseName;

        CourseViewHolder(View view){
            super(view);
            abbreviation = view.findViewById(R.id.tv_abbrevation);
            duration = view.findViewById(R.id.tv_duration);
            courseName = view.findViewById(R.id.tv_course_name);
        }
    }
}
