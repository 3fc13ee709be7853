/*
 * Declares the SDK's public calls as abstract methods. getInstance returns whatever
 * TracebackManager.getInstance returns, so calls made through it reach that implementation.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.events.TracebackManager;

import java.util.List;

/**
 * The SDK's public entry point: an app calls {@code DralatecTraceback.getInstance().initialize(...)}.
 */
public abstract class DralatecTraceback {

    public static DralatecTraceback getInstance() {
        return TracebackManager.getInstance();
    }

    /**
     * Starting comes in four overloads: from an Activity or an Application, each with or without a
     * DralatecConfig.
     */
    public abstract void initialize(Activity activity, String key);

    public abstract void initialize(Activity activity, String key, DralatecConfig config);

    public abstract void initialize(Application application, String key, DralatecConfig config);

    public abstract void initialize(Application application, String key);

    public abstract void changeUserId(String userId);

    public abstract void addExtraUserId(String extraUserId);

    /**
     * Returns nothing; the id is handed to uidReadyCallback instead.
     */
    public abstract void getGAIDWithFallbackAsync(Context context, UidReadyCallback uidReadyCallback);

    public abstract void shutdown();

    public abstract void setUserConsent(boolean consent);

    public abstract void overrideCountryCode(String countryCode);

    public abstract void addTags(List<String> tags);

    public abstract void removeTags(List<String> tags);

    public abstract void onInAppPurchaseCompleted(String sku, double price, String currency);

    /**
     * The three cross-promotion methods share one signature, taking the ad object, its AdType and
     * a URL, and differ only in the event they report: clicked, closed or displayed.
     */
    public abstract void onCrossPromotionAdClicked(Object ad, Advertising.AdType adType, String url);

    public abstract void onCrossPromotionAdClosed(Object ad, Advertising.AdType adType, String url);

    public abstract void onCrossPromotionAdDisplayed(Object ad, Advertising.AdType adType, String url);

    /**
     * Takes an AdListener, whose two callbacks receive a provider name and an AdType.
     */
    public abstract void setAdListener(AdListener adListener);
}
