// Stand-in for Firebase Auth: the sign-in service, which keeps the codes it sent and the signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // verification id -> {phone number, code}
    final Map<String, String[]> sentCodes = new HashMap<>();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Succeeds only with the code sent for the credential's verification id, which is then used up.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String[] sent = sentCodes.get(credential.verificationId);
        if (sent != null && sent[1].equals(credential.getSmsCode())) {
            sentCodes.remove(credential.verificationId);
            currentUser = new FirebaseUser(sent[0]);
            source.setResult(new AuthResult());
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
        }
        return source.getTask();
    }
}
