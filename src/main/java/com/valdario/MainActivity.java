/*
 * Sets an empty FrameLayout as the content view, then calls LoadingManager's onCreate with action
 * ID "Start"; the tests find the loading overlay inside that layout.
 */
package com.valdario;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorririx.LoadingManager;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        LoadingManager.getInstance().onCreate(this, "Start");
    }
}
