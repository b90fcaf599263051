package app.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands a parsed body to onSuccess(T) and any failure (no connection, HTTP error,
 * empty or unreadable body) to onError(String). onResponse(T) and onFailure(String) are the same two hooks
 * under other names: by default onSuccess calls onResponse and onError calls onFailure, so a subclass
 * overrides whichever pair it likes.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    public void onSuccess(T response) {
        onResponse(response);
    }

    public void onError(String message) {
        onFailure(message);
    }

    public void onResponse(T response) {
    }

    public void onFailure(String message) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (!response.isSuccessful()) {
            onError("HTTP " + response.code() + " " + response.message());
        } else if (body == null) {
            onError("Empty response");
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
