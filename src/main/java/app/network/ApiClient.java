package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.selvenix.examfriend.R;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one ApiService of the app. The base URL is the string resource base_url, or the system
 * property "examfriend.base_url" when set; the service is built again when that URL changes.
 * Callbacks run on the main thread.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "examfriend.base_url";

    private static String baseUrl;
    private static ApiService service;

    public static synchronized ApiService getInstance(Context context) {
        String url = getBaseUrl(context);
        if (service == null || !url.equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            service = retrofit.create(ApiService.class);
            baseUrl = url;
        }
        return service;
    }

    public static ApiService getApi(Context context) { return getInstance(context); }

    public static ApiService getService(Context context) { return getInstance(context); }

    public static ApiService getApiService(Context context) { return getInstance(context); }

    /**
     * The URL the API and the files it returns are served under, ending in "/".
     */
    public static String getBaseUrl(Context context) {
        String url = System.getProperty(BASE_URL_PROPERTY);
        return url != null ? url : context.getString(R.string.base_url);
    }
}
