// Stand-in for firebase-messaging's push message, which no registry here serves: it holds the message's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Exposes no accessors, unlike firebase's getData().
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
