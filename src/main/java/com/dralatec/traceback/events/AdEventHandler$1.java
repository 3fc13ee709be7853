/*
 * Forwards each of the eight ad callbacks to two listeners in a fixed order. The immediate
 * listener is called synchronously on the caller's thread. Then a SafeRunnable, posted through the
 * owner's runOnConnectorThread, hands the same arguments to the second listener. The parameters
 * are final so the anonymous runnables can capture them. AdEventHandler$3 reuses the whole
 * mechanism for window views.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

// Calls the immediate listener right away and the other one on the connector thread
class AdEventHandler$1 implements IActivityAdListener {

    /**
     * Used only for its connector thread; every deferred call goes through it.
     */
    final private AdEventHandler owner;
    /**
     * Runs before the callback returns, on whatever thread raised the event, so slow work here
     * delays the caller.
     */
    final private IAdListener<Object, Object> immediateListener;
    /**
     * Receives the very same argument objects later. Any change the immediate listener makes to
     * sessionInfo is therefore visible here.
     */
    final private IAdListener<Object, Object> adListener;

    AdEventHandler$1(AdEventHandler owner, IAdListener<Object, Object> immediateListener,
                     IAdListener<Object, Object> adListener) {
        this.owner = owner;
        this.immediateListener = immediateListener;
        this.adListener = adListener;
    }

    @Override
    public final void onAdClicked(final JSONObject sessionInfo, final Object root, final Object ad,
                                  final Object activity) {
        // Called first. If it throws, the exception leaves the method before the runnable is
        // posted, so the connector-thread listener never hears of this event.
        immediateListener.onAdClicked(sessionInfo, root, ad, activity);
        // The event object, root, ad and activity stay referenced by the queued runnable until it
        // runs on the connector thread.
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onAdClicked(sessionInfo, root, ad, activity);
            }
        });
    }

    @Override
    public final void onAdClickedFromJs(final JSONObject sessionInfo, final Object root, final Object ad,
                                        final Object activity) {
        immediateListener.onAdClickedFromJs(sessionInfo, root, ad, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onAdClickedFromJs(sessionInfo, root, ad, activity);
            }
        });
    }

    @Override
    public final void onAdClosed(final JSONObject sessionInfo, final Object root, final Object activity) {
        immediateListener.onAdClosed(sessionInfo, root, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onAdClosed(sessionInfo, root, activity);
            }
        });
    }

    @Override
    public final void onAdDisplayed(final JSONObject sessionInfo, final Object root, final Object activity) {
        immediateListener.onAdDisplayed(sessionInfo, root, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onAdDisplayed(sessionInfo, root, activity);
            }
        });
    }

    @Override
    public final void onAdDisplayedExtra(final JSONObject sessionInfo, final Object root,
                                         final Object activity) {
        immediateListener.onAdDisplayedExtra(sessionInfo, root, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onAdDisplayedExtra(sessionInfo, root, activity);
            }
        });
    }

    @Override
    public final void onCustomEvent(final JSONObject sessionInfo, final Object root, final Object activity) {
        immediateListener.onCustomEvent(sessionInfo, root, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onCustomEvent(sessionInfo, root, activity);
            }
        });
    }

    @Override
    public final void onViewAttached(final JSONObject sessionInfo, final Object root, final Object activity) {
        immediateListener.onViewAttached(sessionInfo, root, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onViewAttached(sessionInfo, root, activity);
            }
        });
    }

    @Override
    public final void onWebChromeClientEvent(final JSONObject sessionInfo, final Object root, final Object ad,
                                             final Object activity) {
        immediateListener.onWebChromeClientEvent(sessionInfo, root, ad, activity);
        owner.runOnConnectorThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                adListener.onWebChromeClientEvent(sessionInfo, root, ad, activity);
            }
        });
    }
}
