package com.brarolor.stox.utils;

import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * Asks the biometric manager about the same authenticators the login prompts use.
 */
public class BiometricUtils {

    private static int canAuthenticate(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    }

    // True when the device has usable biometric hardware, enrolled or not
    public static boolean isHardwareSupported(Context context) {
        int result = canAuthenticate(context);
        return result != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                && result != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                && result != BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED;
    }

    // True when a fingerprint (or other biometric) is enrolled and ready to use
    public static boolean isFingerprintAvailable(Context context) {
        return canAuthenticate(context) == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
