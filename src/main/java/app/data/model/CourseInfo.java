/*
 * Course record holding a name, an abbreviation and a duration, built either by the constructor or
 * by Gson from the course_-prefixed keys.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class CourseInfo {

    @SerializedName("course_name")
    private String name;

    @SerializedName("course_abbreviation")
    private String abbreviation;

    /**
     * Duration is a String, so any unit or number format is whatever the server or the caller
     * supplies.
     */
    @SerializedName("course_duration")
    private String duration;

    public CourseInfo(String name, String abbreviation, String duration) {
        this.name = name;
        this.abbreviation = abbreviation;
        this.duration = duration;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }
}
