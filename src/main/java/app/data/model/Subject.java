/*
 * Subject with an id, a name and an optional image URL, read by Gson from the subject_ keys and
 * sub_image_url or built by either constructor. It is Serializable.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Subject implements Serializable {

    @SerializedName("subject_id")
    private String subjectId;
    @SerializedName("subject_name")
    private String subjectName;

    @SerializedName("sub_image_url")
    private String imageUrl;

    /**
     * The two-argument form leaves imageUrl null, so getImageUrl and getUrl return null for such
     * subjects.
     */
    public Subject(String subjectId, String subjectName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
    }

    public Subject(String subjectId, String subjectName, String imageUrl) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.imageUrl = imageUrl;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * getId, getName and getUrl are aliases of the longer getters, and toString returns the
     * subject name.
     */
    public String getId() {
        return getSubjectId();
    }

    public String getName() {
        return getSubjectName();
    }

    public String getUrl() {
        return getImageUrl();
    }

    @Override
    public String toString() {
        return getSubjectName();
    }
}
