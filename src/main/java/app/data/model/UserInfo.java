/*
 * Basic user record holding an id, name, email, category, section, teacher name and mobile number,
 * set either by the seven-argument constructor or by Gson. Unlike UserProfile, it holds category
 * and section as text only, without their ids.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_email_id")
    private String emailId;

    @SerializedName("user_category")
    private String category;

    @SerializedName("user_section")
    private String section;

    @SerializedName("user_teacher_name")
    private String teacherName;

    /**
     * Maps mobile_number, while UserProfile reads the mobile from user_mobile_number, so the two
     * classes expect different JSON keys.
     */
    @SerializedName("mobile_number")
    private String mobileNumber;

    /**
     * All seven arguments are Strings in field order, so the compiler will not catch a swapped
     * pair such as category and section.
     */
    public UserInfo(String userId, String userName, String emailId, String category, String section, String teacherName, String mobileNumber) {
        this.userId = userId;
        this.userName = userName;
        this.emailId = emailId;
        this.category = category;
        this.section = section;
        this.teacherName = teacherName;
        this.mobileNumber = mobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getCategory() {
        return category;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSection() {
        return section;
    }
}
