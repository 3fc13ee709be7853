// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeClickHandler: sets the click listener of a native ad's
// view; a click reports the ad's click. The host app supplies the real SDK.
package com.mopub.nativeads;

import android.view.View;

public class NativeClickHandler {
    public void setOnClickListener(View view, ClickInterface clickInterface) {
        view.setOnClickListener(new ClickListener(clickInterface));
    }

    static final class ClickListener implements View.OnClickListener {
        private final ClickInterface clickInterface;

        ClickListener(ClickInterface clickInterface) {
            this.clickInterface = clickInterface;
        }

        @Override
        public void onClick(View view) {
            if (clickInterface instanceof BaseNativeAd) {
                ((BaseNativeAd) clickInterface).notifyAdClicked();
            }
        }
    }
}
