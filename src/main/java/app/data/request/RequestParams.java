/*
 * Bag of optional request fields, each mapped by @SerializedName to the key sent to the server,
 * and callers set only the public fields a given request needs. When Gson serializes an instance
 * with its default settings, null fields are left out, so one class can serve many different
 * requests.
 */
package app.data.request;

import com.google.gson.annotations.SerializedName;

public class RequestParams {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("email_id")
    public String emailId;

    @SerializedName("password")
    public String password;

    @SerializedName("category_id")
    public String categoryId;

    @SerializedName("section_id")
    public String sectionId;

    @SerializedName("sub_id")
    public String subjectId;

    @SerializedName("topic_id")
    public String topicId;

    @SerializedName("doc_type_id")
    public String documentTypeId;

    @SerializedName("status")
    public String status;

    @SerializedName("doc_id")
    public String documentId;

    @SerializedName("doc_name")
    public String documentName;

    @SerializedName("topic_name")
    public String topicName;

    @SerializedName("doc_link")
    public String documentLink;

    @SerializedName("appr_unapp")
    public String approvalStatus;

    @SerializedName("teacher_id")
    public String teacherId;

    /**
     * current_date and previous_date are Strings, so the date format is whatever the caller
     * writes.
     */
    @SerializedName("current_date")
    public String currentDate;

    @SerializedName("previous_date")
    public String previousDate;

    @SerializedName("message")
    public String message;

    @SerializedName("sub_name")
    public String subjectName;

    @SerializedName("section_name")
    public String sectionName;

    @SerializedName("user_name")
    public String userName;

    @SerializedName("mobile_number")
    public String mobileNumber;

    /**
     * The bare id key is separate from user_id, doc_id and the other named ids, so setting one
     * does not fill the others.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("course_duration")
    public String courseDuration;

    @SerializedName("course_abbreviation")
    public String courseAbbreviation;

    @SerializedName("course_name")
    public String courseName;

    @SerializedName("user_type")
    public String userType;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("account_key")
    public String accountKey;
}
