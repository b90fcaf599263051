/*
 * Read-only blog entry filled by Gson from the id key and the blog_-prefixed keys. With no
 * explicit constructor or setters, its fields get values through deserialization, and any key
 * missing from the JSON leaves its field null.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class BlogPost {

    @SerializedName("id")
    private String id;

    @SerializedName("blog_title")
    private String title;

    @SerializedName("blog_description")
    private String description;

    @SerializedName("blog_image")
    private String image;

    /**
     * Kept as the raw string the server sends, and nothing here parses it as a date.
     */
    @SerializedName("blog_date")
    private String date;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
