/*
 * Checks email syntax with Android's email pattern; null counts as invalid.
 */
package com.fenmetix.libopensdk.util;

import android.util.Patterns;

public class ValidTools {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
