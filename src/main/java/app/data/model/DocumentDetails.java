/*
 * Describes one document together with its type, topic and subject, read by Gson from the doc_,
 * topic_ and sub_ keys or built by one of two constructors. The eight-argument constructor leaves
 * teacherId and sectionId null, while the ten-argument one also sets them. The long-named getters
 * such as getDocumentName and getSubjectId return the same field as their short-named
 * counterparts, so either name gives the same value.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class DocumentDetails {

    @SerializedName("doc_name")
    private String docName;

    @SerializedName("doc_date")
    private String docDate;

    @SerializedName("doc_type_name")
    private String docTypeName;

    @SerializedName("topic_name")
    private String topicName;

    @SerializedName("sub_name")
    private String subName;

    @SerializedName("sub_id")
    private String subId;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("doc_type_id")
    private String docTypeId;

    /**
     * teacher_id and section_id are set only by the ten-argument constructor or by JSON that
     * carries these keys, and otherwise stay null.
     */
    @SerializedName("teacher_id")
    private String teacherId;

    @SerializedName("section_id")
    private String sectionId;

    /**
     * Argument order matters: all eight parameters are Strings, so swapping, for example, subId
     * and topicId still compiles but stores the values in the wrong fields.
     */
    public DocumentDetails(String docName, String docDate, String docTypeName, String topicName, String subName, String subId, String topicId, String docTypeId) {
        this.docName = docName;
        this.docDate = docDate;
        this.docTypeName = docTypeName;
        this.topicName = topicName;
        this.subName = subName;
        this.subId = subId;
        this.topicId = topicId;
        this.docTypeId = docTypeId;
    }

    public DocumentDetails(String docName, String docDate, String docTypeName, String topicName, String subName, String subId, String topicId, String docTypeId,String teacherId , String sectionId) {
        this.docName = docName;
        this.docDate = docDate;
        this.docTypeName = docTypeName;
        this.topicName = topicName;
        this.subName = subName;
        this.subId = subId;
        this.topicId = topicId;
        this.docTypeId = docTypeId;
        this.teacherId = teacherId;
        this.sectionId = sectionId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getDocDate() {
        return docDate;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocTypeId() {
        return docTypeId;
    }

    public String getDocTypeName() {
        return docTypeName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    /**
     * Each getter from here on delegates to a short-named getter above, so a change to a field
     * shows up under both names.
     */
    public String getDocumentName() {
        return getDocName();
    }

    public String getDocumentDate() {
        return getDocDate();
    }

    public String getDocumentTypeName() {
        return getDocTypeName();
    }

    public String getDocumentTypeId() {
        return getDocTypeId();
    }

    public String getSubjectName() {
        return getSubName();
    }

    public String getSubjectId() {
        return getSubId();
    }
}
