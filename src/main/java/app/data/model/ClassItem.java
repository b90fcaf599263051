package app.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A teacher as offered in "class"/teacher pickers. The keys are UserRegistration's, so one teacher row
 * from the server parses into either class. toString gives the name for spinners.
 */
public class ClassItem {

    @SerializedName("unique_id")
    private String id;

    @SerializedName("user_name")
    private String name;

    public ClassItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassId() {
        return getId();
    }

    public String getClassName() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
