/*
 * Full user profile holding ids and display names for the category, section and teacher, plus
 * email, password, profile image and mobile number, read by Gson or built by the twelve-argument
 * constructor. It is the only model here with setters. Password, profileImage, userName, section,
 * sectionId and mobileNumber can change after creation, while userId, emailId, categoryId,
 * category, teacherId and teacherName keep the values they were first given.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("user_email_id")
    private String emailId;

    @SerializedName("user_password")
    private String password;

    @SerializedName("user_category_id")
    private String categoryId;

    @SerializedName("user_category")
    private String category;

    @SerializedName("user_section_id")
    private String sectionId;

    @SerializedName("user_section")
    private String section;

    @SerializedName("user_teacher_id")
    private String teacherId;

    @SerializedName("user_teacher_name")
    private String teacherName;

    @SerializedName("profile_image")
    private String profileImage;

    @SerializedName("user_mobile_number")
    private String mobileNumber;

    /**
     * Argument order differs from field order: password comes after profileImage and before
     * mobileNumber. All twelve arguments are Strings, so a misplaced one still compiles.
     */
    public UserProfile(String userId, String userName, String emailId, String categoryId
            , String category, String sectionId, String section
            , String teacherId, String teacherName, String profileImage,String password, String mobileNumber) {
        this.userId = userId;
        this.userName = userName;
        this.emailId = emailId;
        this.categoryId = categoryId;
        this.category = category;
        this.sectionId = sectionId;
        this.section = section;
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.profileImage = profileImage;
        this.password = password;
        this.mobileNumber = mobileNumber;
    }


    public String getPassword() {
        return password;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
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

    public String getSectionId() {
        return sectionId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * getUserType returns the category id and getClassTeacherId returns the teacher id. Both are
     * aliases, not separate fields.
     */
    public String getUserType() {
        return getCategoryId();
    }

    public String getClassTeacherId() {
        return getTeacherId();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * setSection and setSectionId are independent, so updating one without the other leaves the
     * section name and id out of step.
     */
    public void setSection(String section) {
        this.section = section;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
