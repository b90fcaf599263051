/*
 * Short user entry with a name, a category, a section id and two identifiers, uid and userId, read
 * by Gson or built by the constructor. It is Serializable.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserSummary implements Serializable {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("user_category")
    private String userCategory;

    @SerializedName("section_id")
    private String sectionId;

    @SerializedName("uid")
    private String uid;

    /**
     * The constructor takes uid first and userId last, the reverse of field order, so callers must
     * pass them in that order.
     */
    public UserSummary(String uid, String name, String userCategory, String sectionId, String userId) {
        this.userId = userId;
        this.name = name;
        this.userCategory = userCategory;
        this.sectionId = sectionId;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserCategory() {
        return userCategory;
    }

    public String getUid() {
        return uid;
    }

    public String getSectionId() {
        return sectionId;
    }
}
