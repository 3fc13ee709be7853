package com.dralatec.traceback.integrations.mopub;

import android.net.Uri;

import com.mopub.common.AdReport;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.VastTracker;
import com.mopub.mobileads.VastVideoConfig;
import com.mopub.network.AdResponse;
import com.dralatec.traceback.events.Placeholders;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoPlayerCallback implements MopubAdAdapter.ReportCallback {
    private static long decodeKey = -6189690291588224019L;
    private static char[] encodedChars = Placeholders.chars(279);
    private MraidVideoPlayerActivity activity;
    private MopubAdAdapter owner;
    private VastVideoConfig config;
    private Runnable finishCallback;

    VideoPlayerCallback(MopubAdAdapter owner, MraidVideoPlayerActivity activity, VastVideoConfig config, Runnable finishCallback) {
        this.owner = owner;
        this.activity = activity;
        this.config = config;
        this.finishCallback = finishCallback;
    }

    @Override
    public final void onReport(AdReport report) {
        try {
            owner.displayData = new JSONObject();
            owner.displayData.put(decode(8, 0, '\u0800').intern(), activity.getIntent().getExtras().getString(decode(21, 8, '\u0000').intern()));
            if (config != null) {
                owner.clickData = new JSONObject();
                JSONArray urlsArray = new JSONArray();
                if (report != null && owner.getAgent().versionCompare(owner.getConnector().getSdkVersion(), decode(5, 29, '\ud5a0').intern()) >= 0) {
                    Field field = owner.getAgent().getFirstFieldOfType(report, AdResponse.class);
                    field.setAccessible(true);
                    AdResponse response = (AdResponse) field.get(report);
                    if (response != null) {
                        if (owner.adUnitId == null) {
                            owner.adUnitId = response.getAdUnitId();
                        }

                        owner.displayData.put(decode(9, 34, '\u9f4d').intern(), response.getNetworkType());
                        Iterator<String> urlIterator = MopubAdAdapter.getImpressionUrls(response).iterator();

                        while (urlIterator.hasNext()) {
                            String url = urlIterator.next();
                            urlsArray.put(url);
                            if (url.startsWith(decode(20, 43, '\u2044').intern()) || url.startsWith(decode(21, 63, '\u0000').intern())) {
                                owner.ensureTrackingData(url, response.getClickTrackingUrl());
                            }
                        }
                    }
                } else {
                    Iterator<VastTracker> trackerIterator = config.getImpressionTrackers().iterator();

                    while(trackerIterator.hasNext()) {
                        VastTracker tracker = trackerIterator.next();
                        String trackerUrl;

                        // The tracker URL is read from the first String field of VastTracker
                        try {
                            Field trackerField = owner.getAgent().getFirstFieldOfType(VastTracker.class, String.class);
                            trackerUrl = (String) trackerField.get(tracker);
                        } catch (Exception ex) {
                            owner.getAgent().sendErrorForIntegration(decode(36, 84, '\u19b1').intern(), decode(36, 120, '\u0000').intern() + ex.getLocalizedMessage(), decode(5, 156, '\ub013').intern(), ex);
                            trackerUrl = null;
                        }

                        Uri trackerUri;

                        if (trackerUrl != null) {
                            if (owner.adUnitId == null) {
                                trackerUri = Uri.parse(trackerUrl);
                                String queryValue = trackerUri.getQueryParameter(decode(9, 161, '\u0000').intern());
                                if (queryValue != null) {
                                    owner.adUnitId = queryValue;
                                }

                                owner.displayData.put(decode(9, 34, '\u9f4d').intern(), trackerUri.getQueryParameter(decode(12, 170, '\u0000').intern()));
                            }

                            urlsArray.put(trackerUrl);
                            if (trackerUrl.startsWith(decode(20, 43, '\u2044').intern()) || trackerUrl.startsWith(decode(21, 63, '\u0000').intern())) {
                                owner.ensureTrackingData(trackerUrl, config.getClickThroughUrl());
                            }
                        }
                    }
                }

                owner.displayData.put(decode(15, 182, '\u0000').intern(), config.getDspCreativeId());
                owner.displayData.put(decode(10, 197, '\u3296').intern(), config.getNetworkMediaFileUrl());
                owner.clickData.put(decode(9, 207, '\u0000').intern(), urlsArray);
                owner.clickUrl = config.getClickThroughUrl();
                if (!owner.displayData.has(decode(9, 34, '\u9f4d').intern())) {
                    owner.setDestinationUrl(config.getClickThroughUrl());
                    urlsArray.put(config.getClickThroughUrl());
                    owner.sendUtilsRequest(urlsArray, finishCallback);
                } else {
                    finishCallback.run();
                }
                return;
            } else {
                owner.displayData.put(decode(10, 197, '\u3296').intern(), activity.getIntent().getExtras().getString(decode(9, 216, '\u0000').intern()));
            }
        } catch (Exception ex) {
            owner.getAgent().sendErrorForIntegration(decode(36, 84, '\u19b1').intern(), decode(54, 225, '\u2bb8').intern() + ex.getLocalizedMessage(), decode(5, 156, '\ub013').intern(), ex);
        }

        finishCallback.run();
    }

    // Decodes an obfuscated string constant from the shared character table
    private static String decode(int length, int offset, char mask) {
        char[] chars = new char[length];
        int i = 0;

        while(i < length) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
            ++i;
        }

        return new String(chars);
    }
}
