// Stand-in for the Kovacnica ad CMS library, which no registry here serves: each call only writes a log line.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.util.Log;

public class CMSMain {

    private static final String TAG = "CMSMain";

    public static void loadingStarted() {
        Log.i(TAG, "loadingStarted");
    }

    public static void loadingHidden() {
        Log.i(TAG, "loadingHidden");
    }

    public static void showStartInterstitialForActionID(Activity activity, String actionID) {
        Log.i(TAG, "showStartInterstitialForActionID " + actionID);
    }
}
