/*
 * Topic with its id and name and, optionally, the id and name of its subject, read by Gson from
 * the topic_ and sub_ keys. It is Serializable, and toString gives the topic name.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Topic implements Serializable {

    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("sub_id")
    private String subId;
    @SerializedName("sub_name")
    private String subName;

    /**
     * The two-argument form leaves subId and subName null, so getSubId, getSubName and their
     * aliases then return null.
     */
    public Topic(String topicId, String topicName) {
        this.topicId = topicId;
        this.topicName = topicName;
    }

    public Topic(String topicId, String topicName, String subId, String subName) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.subId = subId;
        this.subName = subName;
    }

    public String getSubId() {
        return subId;
    }

    public String getSubName() {
        return subName;
    }

    /**
     * getSubjectId and getSubjectName return the same fields as getSubId and getSubName.
     */
    public String getSubjectId() {
        return getSubId();
    }

    public String getSubjectName() {
        return getSubName();
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    @Override
    public String toString() {
        return getTopicName();
    }
}
