package app.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on what the user types into forms.
 */
public final class InputValidator {

    private InputValidator() {
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
