/*
 * Fills the owning adapter's ad unit id, display, click and completion data from a MoPub ad
 * response and a JSON result. It then picks a click URL and either sets a destination URL or
 * passes the click URL to tracking data, and finally runs the finish callback.
 */
package com.dralatec.traceback.integrations.mopub;

import com.mopub.network.AdResponse;
import com.dralatec.traceback.JsonResultListener;

import org.json.JSONObject;

final class ResponseCallback implements JsonResultListener {
    private MopubAdAdapter owner;
    private AdResponse response;
    private Runnable finishCallback;

    ResponseCallback(MopubAdAdapter owner, AdResponse response, Runnable finishCallback) {
        this.owner = owner;
        this.response = response;
        this.finishCallback = finishCallback;
    }

    @Override
    public final void onResult(JSONObject result) {
        owner.adUnitId = response.getAdUnitId();
        owner.displayData = result;
        owner.clickData = MopubAdAdapter.buildImpressionPayload(response);
        owner.completionData = result;
        // A non-null value from the response body is used as is, and the impression URLs are not
        // scanned.
        final var urlEncodedClickUrl = MopubAdAdapter.extractValue(response.getStringBody());
        var directClickUrl = urlEncodedClickUrl;
        if (urlEncodedClickUrl == null) {
            // Fall back to the first impression URL that carries a redirect target
            final var impUrls = MopubAdAdapter.getImpressionUrls(response);
            final var impUrlIterator = impUrls.iterator();
            while (true) {
                if (!impUrlIterator.hasNext()) {
                    directClickUrl = null;
                    break;
                }

                var impUrl = impUrlIterator.next();
                // The first impression URL with a redirect target wins; an empty list or no match
                // leaves directClickUrl null.
                directClickUrl = MoPubEventBuilder.extractRedirectUrl(impUrl);
                if (directClickUrl != null) {
                    break;
                }
            }
        }

        // A destination URL in the result takes precedence, so the chosen click URL is only used
        // in the else branch.
        if (result.has(owner.EVENT_KEY_DESTINATION_URL)) {
            owner.setDestinationUrl(owner.extractDestinationUrl(result));
        } else {
            owner.ensureTrackingData(directClickUrl, response.getClickTrackingUrl());
        }

        // Runs on both branches, after all owner fields are set.
        finishCallback.run();
    }
}
