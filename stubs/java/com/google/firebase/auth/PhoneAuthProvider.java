// Stand-in for Firebase Auth: phone verification. It makes a 6-digit code, logs it in place of an SMS,
// and delivers it as SMS auto-retrieval does.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Calls back on the activity's main looper: onCodeSent, then onVerificationCompleted with the code.
     * The timeout is not used.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // Nothing checks the phone number, so onVerificationFailed is never called here, whereas
        // the library reports an invalid number through it.
        Handler handler = new Handler(activity.getMainLooper());
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        FirebaseAuth.getInstance().sentCodes.put(verificationId, new String[]{phoneNumber, code});
        Log.i("FirebaseAuth", "Verification code for " + phoneNumber + ": " + code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code));
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public abstract void onCodeSent(String verificationId, ForceResendingToken token);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
