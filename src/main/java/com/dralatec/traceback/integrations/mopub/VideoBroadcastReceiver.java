package com.dralatec.traceback.integrations.mopub;

/**
 * Receives the SDK's broadcast for a rewarded VAST video and reports its completion, as RewardedBroadcastReceiver does.
 */
final class VideoBroadcastReceiver extends RewardedBroadcastReceiver {

    VideoBroadcastReceiver(MopubAdAdapter outer) {
        super(outer);
    }
}
