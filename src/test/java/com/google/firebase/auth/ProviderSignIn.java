package com.google.firebase.auth;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Test access to the Firebase Auth stand-in, which signs in by phone only: a user of another provider. */
public class ProviderSignIn {

    public static void signIn(String phoneNumber, final String providerId) throws Exception {
        FirebaseUser user = new FirebaseUser(phoneNumber) {
            @Override
            public List<UserInfo> getProviderData() {
                return Arrays.asList(new UserInfo("firebase"), new UserInfo(providerId));
            }
        };
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), user);
    }
}
