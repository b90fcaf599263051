/*
 * Registration entry holding a unique id, name, email, mobile, section and registered date. It has
 * no explicit constructor or setters, so its fields get values through deserialization and
 * otherwise stay null.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class UserRegistration {
    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_email_id")
    private String email;
    @SerializedName("user_mobile_number")
    private String mobile;
    @SerializedName("user_section")
    private String section;
    /**
     * The registered date stays the raw string from the server, and nothing here parses it.
     */
    @SerializedName("user_registered_date")
    private String registeredDate;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getRegisteredDate() {
        return registeredDate;
    }

    public String getSection() {
        return section;
    }
}
