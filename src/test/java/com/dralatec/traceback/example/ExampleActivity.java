package com.dralatec.traceback.example;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.DralatecTraceback;

/**
 * The example host: an app's Activity that starts the SDK the way an app does.
 */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DralatecTraceback.getInstance().initialize(this, APP_KEY);
    }
}
