/*
 * Checks that the manifest routes a MESSAGING_EVENT intent for this package to
 * MyFirebaseMessagingService, and that starting a subclass with that intent reaches
 * onMessageReceived.
 */
package com.valdario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Records the message after the parent's handling has run; received stays null if
     * onMessageReceived is never called.
     */
    public static class ReceivingService extends MyFirebaseMessagingService {
        RemoteMessage received;

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            super.onMessageReceived(remoteMessage);
            received = remoteMessage;
        }
    }

    @Test
    public void messagingEventResolvesToTheServiceAndReachesOnMessageReceived() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.valdario").putExtra("title", "Hello");
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), resolved.serviceInfo.name);

        // startCommand calls onStartCommand, which turns the intent's extras into a RemoteMessage
        // and passes it on because the action matches.
        ReceivingService service = Robolectric.buildService(ReceivingService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(service.received);
    }
}
