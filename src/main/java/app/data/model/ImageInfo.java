/*
 * Image reference made of a numeric id and a URL, mapped from img_id and img_url.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class ImageInfo {

    /**
     * This is an int, so a missing img_id key leaves it at 0 rather than null.
     */
    @SerializedName("img_id")
    private int id;

    @SerializedName("img_url")
    private String url;

    public ImageInfo(int id , String url) {
        this.id = id;
        this.url= url;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }
}
