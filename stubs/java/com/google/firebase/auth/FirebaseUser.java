// Stand-in for Firebase Auth: a user signed in with a phone number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.List;

public class FirebaseUser {

    private final String phoneNumber;
    private final String uid;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.uid = "uid-" + phoneNumber.replaceAll("\\D", "");
    }

    /** A phone sign-in knows no name. */
    public String getDisplayName() {
        return null;
    }

    /** A phone sign-in knows no e-mail. */
    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<UserInfo> getProviderData() {
        return Arrays.asList(new UserInfo("firebase"), new UserInfo("phone"));
    }

    /** The token the backend stand-in accepts in x-access-token for this user. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("id-token:" + uid));
    }
}
