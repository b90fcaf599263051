/*
 * Section id and name, read from user_section_id and user_section. getSectionId and getSection are
 * aliases of getId and getName, and toString yields the name.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class Section {

    @SerializedName("user_section_id")
    private String id;

    @SerializedName("user_section")
    private String name;

    public Section(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getSectionId() {
        return getId();
    }

    public String getSection() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }
}
