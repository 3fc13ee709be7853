/*
 * Watches the activity's content view for layout changes while a Fyber ad is displayed. On each
 * change it looks for the mediation view among the children, finds its VideoView and a click URL
 * by reflection, and puts a ClickUrlTouchListener on the video view. It also looks for a visible
 * child with a given content description, reports the browser as displayed, and reports it as
 * closed once no such child is visible. The two browser reports alternate through callbackSent and
 * run through the ad listener's onCallbackReceived, each with a copy of currentJson.
 */
package com.dralatec.traceback.integrations.fyber;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fyber.mediation.MediationUserActivityListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.events.Placeholders;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;

final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private static int scrambleIndex = 1;
    /**
     * Width passed to every IndexMath call in decodeString; decodeChars has 36 entries, which is
     * decodeShift squared.
     */
    private static char decodeShift = 6;

    private static int scrambleCounter;
    private static char[] decodeChars = Placeholders.chars(36);

    /**
     * Both references are read by ClickUrlTouchListener, which needs the ad listener's snapshot
     * and the activity to report a click.
     */
    final FyberAdListener adListener;
    final WeakReference<Activity> activityRef;
    /**
     * Set once the mediation view's VideoView has been found; while it is false, each layout
     * change tries the hook again.
     */
    private boolean childDone;
    /**
     * True between a browser-displayed report and its browser-closed report, so each is sent once
     * per appearance of the browser.
     */
    private boolean callbackSent;

    LayoutChangeListener(FyberAdListener adListener, WeakReference<Activity> activityRef) {
        this.adListener = adListener;
        this.activityRef = activityRef;
        this.childDone = false;
        this.callbackSent = false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int splitCheck = scrambleIndex + 105;
        scrambleCounter = splitCheck % 128;
        int i = splitCheck % 2;
        try {
            // A view that is not a ViewGroup is ignored. With one child or none the loop is
            // skipped, and only the close check below runs.
            if (!(v instanceof ViewGroup)) {
                return;
            }
            ViewGroup parent = (ViewGroup) v;
            boolean browserVisible = false;
            if (parent.getChildCount() > 1) {
                int splitCheck2 = scrambleIndex + 31;
                scrambleCounter = splitCheck2 % 128;
                int childIndex = splitCheck2 % 2 != 0 ? 1 : 0;
                for (; childIndex < parent.getChildCount(); childIndex++) {
                    View child = parent.getChildAt(childIndex);
                    // While the hook is not done, a non-WebView child that implements
                    // MediationUserActivityListener is handled here and skips the browser check.
                    // WebViews, and every child once childDone is set, go on to that check.
                    if (!this.childDone) {
                        int splitCheck3 = scrambleCounter + 13;
                        scrambleIndex = splitCheck3 % 128;
                        int i3 = splitCheck3 % 2;
                        if (!(child instanceof WebView)) {
                            int splitCheck4 = scrambleCounter + 109;
                            scrambleIndex = splitCheck4 % 128;
                            int i4 = splitCheck4 % 2;
                            if (child instanceof MediationUserActivityListener) {
                                // hook the touch listener of the video view held by the mediation view
                                FieldDefinition definition = this.adListener.getAgent().createFieldDefBuilder().setTypeToFind(VideoView.class).build();
                                // The VideoView field is found by type through the agent's field
                                // lookup. A missing field or a null value sets childDone to false,
                                // so a later layout change retries.
                                Field videoViewField = this.adListener.getAgent().getField(child.getClass(), definition);
                                VideoView videoView;
                                if (videoViewField != null) {
                                    videoView = (VideoView) videoViewField.get(child);
                                } else {
                                    int splitCheck5 = scrambleCounter + 113;
                                    scrambleIndex = splitCheck5 % 128;
                                    int i5 = splitCheck5 % 2;
                                    videoView = null;
                                }
                                if (videoView != null) {
                                    int splitCheck6 = scrambleCounter + 13;
                                    scrambleIndex = splitCheck6 % 128;
                                    // The touch listener is replaced only when a non-empty click
                                    // URL was found. childDone is still set whenever the video
                                    // view exists, so a view without a URL is not retried.
                                    String clickUrl = findClickUrl(child);
                                    if (splitCheck6 % 2 != 0) {
                                        if (!TextUtils.isEmpty(clickUrl)) {
                                            this.adListener.replaceOnTouchListener(videoView, new ClickUrlTouchListener(this, clickUrl));
                                        }
                                    } else {
                                        boolean empty = TextUtils.isEmpty(clickUrl);
                                        Object obj = null;
                                        int length = ((Object[]) obj).length;
                                        if (!empty) {
                                            this.adListener.replaceOnTouchListener(videoView, new ClickUrlTouchListener(this, clickUrl));
                                        }
                                    }
                                    this.childDone = true;
                                } else {
                                    this.childDone = false;
                                }
                                continue;
                            }
                        }
                    }
                    // A child counts as the browser only if its content description equals the
                    // decoded string and it is VISIBLE.
                    if (!decodeString(12, (byte) 14, Placeholders.text(12, 0)).intern().equals(child.getContentDescription())) {
                        continue;
                    }
                    int splitCheck8 = scrambleCounter + 93;
                    scrambleIndex = splitCheck8 % 128;
                    int i8 = splitCheck8 % 2;
                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    int splitCheck9 = scrambleCounter + 87;
                    scrambleIndex = splitCheck9 % 128;
                    boolean sent;
                    if (splitCheck9 % 2 != 0) {
                        sent = this.callbackSent;
                    } else {
                        sent = this.callbackSent;
                        int i9 = 56 / 0;
                    }
                    // Only the first visible browser child since the last close triggers a
                    // displayed report. The copy of currentJson is made when the runnable runs,
                    // not here.
                    if (!sent) {
                        this.adListener.onCallbackReceived(new CallbackSafeRunnable() {
                            @Override // com.dralatec.traceback.CallbackSafeRunnable
                            public void safeRun() {
                                FyberAdListener.onBrowserDisplayed(LayoutChangeListener.this.adListener, LayoutChangeListener.this.adListener.getAgent().copyJSONObject(LayoutChangeListener.this.adListener.currentJson));
                            }
                        });
                        this.callbackSent = true;
                    }
                    browserVisible = true;
                }
            }
            // A closed report needs a pending displayed report and no visible browser child in
            // this pass. Clearing callbackSent lets the next visible browser be reported as
            // displayed again.
            if (!this.callbackSent) {
                return;
            }
            int splitCheck10 = scrambleCounter + 105;
            scrambleIndex = splitCheck10 % 128;
            int i10 = splitCheck10 % 2;
            if (browserVisible) {
                return;
            }
            this.adListener.onCallbackReceived(new CallbackSafeRunnable() {
                @Override // com.dralatec.traceback.CallbackSafeRunnable
                public void safeRun() {
                    FyberAdListener.onBrowserClosed(LayoutChangeListener.this.adListener, LayoutChangeListener.this.adListener.getAgent().copyJSONObject(LayoutChangeListener.this.adListener.currentJson));
                }
            });
            this.callbackSent = false;
        } catch (Exception e) {
            // Any failure, reflection included, is reported through sendErrorForIntegration and is
            // not passed on to the layout pass.
            this.adListener.getAgent().sendErrorForIntegration(decodeString(22, (byte) 33, Placeholders.text(22, 5)).intern(), decodeString(44, (byte) 17, Placeholders.text(44, 10)).intern(), decodeString(5, (byte) 72, Placeholders.text(5, 15)).intern(), e);
        }
    }

    /**
     * Scans the child's String fields in the order getFields returns them. It returns the first
     * non-null value that starts with one decoded 4-character prefix and does not end with a
     * decoded 4-character suffix; a value with that ending is skipped and the scan goes on. It
     * returns null when nothing matches, or when reading a field fails, which is also reported.
     */
    private String findClickUrl(View child) {
        try {
            FieldDefinition definition = this.adListener.getAgent().createFieldDefBuilder().setTypeToFind(String.class).build();
            Iterator fieldIterator = this.adListener.getAgent().getFields(child.getClass(), definition).iterator();
            while (true) {
                if (!fieldIterator.hasNext()) {
                    return null;
                }
                String value = (String) ((Field) fieldIterator.next()).get(child);
                if (value == null) {
                    continue;
                }
                int splitCheck = scrambleCounter + 43;
                scrambleIndex = splitCheck % 128;
                int i = splitCheck % 2;
                if (!value.startsWith(decodeString(4, (byte) 36, Placeholders.text(4, 20)).intern())) {
                    continue;
                }
                int splitCheck2 = scrambleCounter + 87;
                scrambleIndex = splitCheck2 % 128;
                int i2 = splitCheck2 % 2;
                if (!value.endsWith(decodeString(4, (byte) 10, Placeholders.text(4, 25)).intern())) {
                    return value;
                }
            }
        } catch (Exception e) {
            this.adListener.getAgent().sendErrorForIntegration(decodeString(22, (byte) 33, Placeholders.text(22, 5)).intern(), decodeString(33, (byte) 33, Placeholders.text(33, 30)).intern(), decodeString(5, (byte) 72, Placeholders.text(5, 15)).intern(), e);
            return null;
        }
    }

    /**
     * Builds a string of length characters from encoding. Characters decoded directly are shifted
     * down by offset, and the others are looked up in decodeChars.
     */
    private static String decodeString(int length, byte offset, String encoding) {
        Object encodedChars = encoding;
        if (encoding != null) {
            int splitCheck = scrambleCounter + 103;
            scrambleIndex = splitCheck % 128;
            int i = splitCheck % 2;
            encodedChars = encoding.toCharArray();
            int splitCheck2 = scrambleCounter + 19;
            scrambleIndex = splitCheck2 % 128;
            int i2 = splitCheck2 % 2;
        }
        char[] encdchars = (char[]) encodedChars;
        char[] dchars = decodeChars;
        char dchar = decodeShift;
        char[] chars = new char[length];
        int pos = 0;
        // An odd length decodes its last character alone, then pairs cover the rest. For length 5,
        // index 4 is done here and the pairs are 0-1 and 2-3.
        if (length % 2 != 0) {
            length--;
            chars[length] = (char) (encdchars[length] - offset);
        }
        if (length > 1) {
            int splitCheck3 = scrambleIndex + 35;
            scrambleCounter = splitCheck3 % 128;
            int i3 = splitCheck3 % 2;
            // characters are decoded in pairs
            for (; pos < length; pos += 2) {
                char c1 = encdchars[pos];
                int next = pos + 1;
                char c2 = encdchars[next];
                // Two equal characters are each shifted by offset. Otherwise each character is
                // split by IndexMath.divide and remainder with decodeShift. A shared remainder
                // moves both quotients to their previous index, a shared quotient moves both
                // remainders back, and any other pair swaps its remainders. linearIndex then picks
                // each result from decodeChars.
                if (c1 == c2) {
                    chars[pos] = (char) (c1 - offset);
                    chars[next] = (char) (c2 - offset);
                } else {
                    int index1 = IndexMath.divide(c1, dchar);
                    int offset1 = IndexMath.remainder(c1, dchar);
                    int index2 = IndexMath.divide(c2, dchar);
                    int offset2 = IndexMath.remainder(c2, dchar);
                    if (offset1 == offset2) {
                        int previous1 = IndexMath.previousIndex(index1, dchar);
                        int previous2 = IndexMath.previousIndex(index2, dchar);
                        int newIdx1 = IndexMath.linearIndex(previous1, offset1, dchar);
                        int newIdx2 = IndexMath.linearIndex(previous2, offset2, dchar);
                        chars[pos] = dchars[newIdx1];
                        chars[next] = dchars[newIdx2];
                        int splitCheck4 = scrambleIndex + 119;
                        scrambleCounter = splitCheck4 % 128;
                        int i4 = splitCheck4 % 2;
                    } else if (index1 == index2) {
                        int splitCheck5 = scrambleCounter + 55;
                        scrambleIndex = splitCheck5 % 128;
                        int i5 = splitCheck5 % 2;
                        int previous1 = IndexMath.previousIndex(offset1, dchar);
                        int previous2 = IndexMath.previousIndex(offset2, dchar);
                        int newIdx1 = IndexMath.linearIndex(index1, previous1, dchar);
                        int newIdx2 = IndexMath.linearIndex(index2, previous2, dchar);
                        chars[pos] = dchars[newIdx1];
                        chars[next] = dchars[newIdx2];
                    } else {
                        int newIdx1 = IndexMath.linearIndex(index1, offset2, dchar);
                        int newIdx2 = IndexMath.linearIndex(index2, offset1, dchar);
                        chars[pos] = dchars[newIdx1];
                        chars[next] = dchars[newIdx2];
                    }
                }
            }
        }
        return new String(chars);
    }
}
