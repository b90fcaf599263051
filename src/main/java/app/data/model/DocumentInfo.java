/*
 * Describes a stored document file, read by Gson from the doc_ keys and file_status or built by
 * the constructor, and it is Serializable. getPath, getFilePath and getUrl all return the same url
 * field, and getTitle returns the name.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DocumentInfo implements Serializable {

    @SerializedName("doc_id")
    private String id;
    @SerializedName("doc_name")
    private String name;
    @SerializedName("doc_url")
    private String url;
    @SerializedName("doc_date")
    private String date;
    @SerializedName("doc_file_name")
    private String fileName;
    @SerializedName("file_status")
    private String status;

    /**
     * The constructor takes no date, so date stays null unless Gson fills it from doc_date. Note
     * that fileName comes before status in the argument list.
     */
    public DocumentInfo(String id, String name, String url, String fileName, String status) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.fileName = fileName;
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return getUrl();
    }

    public String getFilePath() {
        return getUrl();
    }

    public String getTitle() {
        return getName();
    }
}
