/*
 * Envelope for a server reply, read by Gson from the status, status_message and data keys.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("status")
    private String status;
    @SerializedName("status_message")
    public String statusMessage;

    /**
     * Gson builds this as T only when it is given the full generic type, for example through a
     * TypeToken.
     */
    @SerializedName("data")
    public T data;


    public String getStatusMessage() {
        return statusMessage;
    }

    public String getMessage() {
        return getStatusMessage();
    }

    public T getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

}
