// Stand-in for Firebase Cloud Messaging (a messaging service, not served); m holds the shared instance once one exists.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public static FirebaseMessaging m;
}
