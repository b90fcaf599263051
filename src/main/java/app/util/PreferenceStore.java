package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

/**
 * Objects kept as JSON in a SharedPreferences file. putObject() stages a value and commit() saves it.
 */
public class PreferenceStore {

    private static final Gson GSON = new Gson();

    private final Context context;
    private final int mode;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private PreferenceStore(Context context, String fileName, int mode) {
        this.context = context;
        this.mode = mode;
        this.preferences = context.getSharedPreferences(fileName, mode);
    }

    public static PreferenceStore getInstance(Context context, String fileName, int mode) {
        return new PreferenceStore(context, fileName, mode);
    }

    public static PreferenceStore open(Context context, String fileName, int mode) {
        return getInstance(context, fileName, mode);
    }

    public void putObject(String key, Object value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, GSON.toJson(value));
    }

    public boolean commit() {
        if (editor == null) {
            return true;
        }
        boolean saved = editor.commit();
        editor = null;
        return saved;
    }

    /** The object stored under key, or null when nothing is stored. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public <T> T read(String key, Class<T> type) {
        return getObject(key, type);
    }

    public <T> T get(String key, Class<T> type) {
        return getObject(key, type);
    }

    /** Wipes the preference file with the given name (not necessarily this store's own). */
    public void clear(String fileName) {
        context.getSharedPreferences(fileName, mode).edit().clear().commit();
    }

    public void clearPreferences(String fileName) {
        clear(fileName);
    }
}
