/*
 * User category id and label, read from user_category_id and user_category. toString returns the
 * label, which is null if the label was never set.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

public class UserCategory {

    @SerializedName("user_category_id")
    private String categoryId;
    @SerializedName("user_category")
    private String category;

    public UserCategory(String categoryId, String category) {
        this.categoryId = categoryId;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public String toString() {
        return getCategory();
    }
}
