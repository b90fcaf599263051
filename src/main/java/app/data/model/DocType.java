/*
 * Document type that pairs an id with a display name. toString returns the name, and getId is an
 * alias of getTypeId.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Serializable so that instances can pass through Java object serialization.
 */
public class DocType implements Serializable {

    @SerializedName("doc_type_id")
    private String typeId;
    @SerializedName("doc_name")
    private String name;

    public DocType(String typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return getTypeId();
    }

    @Override
    public String toString() {
        return getName();
    }
}
