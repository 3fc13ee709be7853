package com.dralatec.traceback.integrations.facebook;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.CallbackSafeRunnable;

// Takes one broadcast of the full-screen ad shown for the receiver's placement. Which of the
// registered actions means video started, completed, skipped or clicked is held only in the
// tracker's hidden strings, so no action is mapped to an event here.
final class IntentActionRunnable extends CallbackSafeRunnable {

    IntentActionRunnable(FacebookAdTracker.ActionReceiver receiver, Intent intent, Context context) {
    }

    @Override
    public void safeRun() {
    }
}
