/*
 * A message's text, date, time, id and user category, read by Gson from the message_ keys and
 * user_category. It is Serializable.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Message implements Serializable {

    @SerializedName("message")
    private String message;
    @SerializedName("message_date")
    private String date;
    @SerializedName("message_id")
    private String messageId;
    @SerializedName("message_time")
    private String time;
    /**
     * This is a primitive int, so when user_category is absent from the JSON the field stays 0,
     * and that cannot be told apart from a real category of 0.
     */
    @SerializedName("user_category")
    private int userCategory;

    /**
     * messageId comes first, ahead of the message text. Both are Strings, so the compiler does not
     * check their order.
     */
    public Message(String messageId, String message, String date, String time, int userCategory) {
        this.messageId = messageId;
        this.message = message;
        this.date = date;
        this.time = time;
        this.userCategory = userCategory;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTime() {
        return time;
    }

    public int getUserCategory() {
        return userCategory;
    }
}
