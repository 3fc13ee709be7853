// Stand-in for the MoPub SDK's com.mopub.mobileads.VastVideoConfig: the parsed config of a VAST video.
// The host app supplies the real SDK.
package com.mopub.mobileads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Set by its constructor, unlike the SDK class's setters; the tracker lists start empty and fill
 * only through the live lists the getters return.
 */
public class VastVideoConfig implements Serializable {
    private final List<VastTracker> impressionTrackers = new ArrayList<>();
    private final List<VastTracker> absoluteTrackers = new ArrayList<>();
    private final List<VastTracker> completeTrackers = new ArrayList<>();
    private final String clickThroughUrl;
    private final String dspCreativeId;
    private final String networkMediaFileUrl;
    private final boolean rewardedVideo;

    public VastVideoConfig(String dspCreativeId, String clickThroughUrl, String networkMediaFileUrl,
                           boolean rewardedVideo) {
        this.dspCreativeId = dspCreativeId;
        this.clickThroughUrl = clickThroughUrl;
        this.networkMediaFileUrl = networkMediaFileUrl;
        this.rewardedVideo = rewardedVideo;
    }

    public List<VastTracker> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<VastTracker> getAbsoluteTrackers() {
        return absoluteTrackers;
    }

    public List<VastTracker> getCompleteTrackers() {
        return completeTrackers;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getNetworkMediaFileUrl() {
        return networkMediaFileUrl;
    }

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }
}
