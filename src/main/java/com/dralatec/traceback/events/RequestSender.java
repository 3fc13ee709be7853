/*
 * Sends JSON reports to a URL through UrlUtils.executeTask, and can be shut down to refuse further
 * reports. sendReport checks the URL and wraps the HttpClient.sendJson call in a Fetcher.
 * reportAsync then hands that Fetcher, the callback and a ReportTask bound to this sender to the
 * executor, unless shutdown has already set the stopped flag. The connectivity receiver is created
 * with the sender, and shutdown unregisters it. Log messages and TAG are built by decode when the
 * class is initialised.
 */
package com.dralatec.traceback.events;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * Sends reports in the background once the device is connected.
 */
public final class RequestSender {
	/**
	 * Set only by shutdown and never cleared, so after shutdown every reportAsync call logs an
	 * error and returns without running a task.
	 */
	private boolean stopped = false;
	ConnectivityReceiver connectivity;

	private Context appContext;
	static String TAG;

	public RequestSender(Context context) {
		// Keeping the application context rather than the caller's context means the sender does
		// not hold on to an activity.
		appContext = context.getApplicationContext();
		connectivity = new ConnectivityReceiver(context.getApplicationContext());
	}

	public final ConnectivityReceiver getConnectivity() {
        int i = currentIndex + 87;
        nextIndex = i % 128;
        int i1 = nextIndex + 111;
        currentIndex = i1 % 128;
		return connectivity;
	}

	public final void shutdown() {
        int i = currentIndex + 49;
        nextIndex = i % 128;
		if (i % 2 != 0) {
		}
		// The receiver is unregistered before stopped is set, so a report that arrives in between
		// is still accepted.
		connectivity.unregister();
		stopped = true;
        int i1 = currentIndex + 125;
        nextIndex = i1 % 128;
		if (i1 % 2 != 0) {
			return;
		}
	}

	/**
	 * the method to fire a report
	 * 
	 * @param json
	 *            prepared json object
	 * @param url
	 *            end point
	 * @param handler
	 *            response callback handler
	 */
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public final void sendReport(final String url, final JSONObject json, ResponseCallback handler) {
        int i = currentIndex + 47;
        nextIndex = i % 128;
		// TextUtils.isEmpty is true for both null and "", so neither kind of URL reaches
		// HttpClient; both only log an error.
		if (!TextUtils.isEmpty(url)) {
			// The Fetcher defers the sendJson call, so nothing is sent here; the request runs only
			// when the ReportTask invokes fetch.
			reportAsync(handler, new Fetcher() {
				@Override
				public final HttpResponse fetch() {
					return HttpClient.sendJson(json, url);
				}
			});
		} else {
            int i2 = nextIndex + 119;
            currentIndex = i2 % 128;
            int i3 = i2 % 2;
			LogUtils.LogError(TAG,
					decode(281, false, 77, 36, Placeholders.text(77, 7)).intern());
		}
	}

	/**
	 * Single-method source of the HttpResponse that a ReportTask hands to its ResponseCallback.
	 */
	interface Fetcher {
		public HttpResponse fetch();
	}

	final void reportAsync(ResponseCallback handler, Fetcher source) {
		if (stopped) {
            int i = currentIndex + 85;
            nextIndex = i % 128;
			if (i % 2 == 0) {
				LogUtils.LogError(TAG,
						decode(283, false, 63, 40, Placeholders.text(63, 14)).intern());
			} else {
				LogUtils.LogError(TAG,
						decode(24246, false, 81, 88, Placeholders.text(81, 21)).intern());
			}
			return;
		}
		// The ReportTask gets this sender, while the handler and source are passed beside it; the
		// handler learns the outcome only through that task.
		UrlUtils.executeTask(new ReportTask(this), handler, source);
        int i2 = currentIndex + 55;
        nextIndex = i2 % 128;
	}
    static int currentIndex = 1, nextIndex = 0;
    private static int decodeKey;

    // Decodes an obfuscated string constant: offset, optional rotation, optional reversal.
    private static String decode(int currentChar, boolean isOdd, int length, int shift, String string) {
        char[] stringArray = string != null ? string.toCharArray() : null;
        char[] newStrArr1 = new char[length];
        int currentIndex1 = 0;
        while (currentIndex1 < length) {
            newStrArr1[currentIndex1] = ((char) (stringArray[currentIndex1] + currentChar));
            newStrArr1[currentIndex1] -= decodeKey;
            currentIndex1++;
        }
        if (shift > 0) {
            nextIndex = (currentIndex + 31) % 128;
            char[] newStrArr2 = new char[length];
            System.arraycopy(newStrArr1, 0, newStrArr2, 0, length);
            System.arraycopy(newStrArr2, 0, newStrArr1, length - shift, shift);
            System.arraycopy(newStrArr2, shift, newStrArr1, 0, length - shift);
            currentIndex = (nextIndex + 109) % 128;
        }
        if (isOdd) {
            nextIndex = (currentIndex + 3) % 128;
            char[] newStrArr3 = new char[length];
            for (int i = 0; i < length; i = i + 1) {
                newStrArr3[i] = newStrArr1[length - i - 1];
            }
            newStrArr1 = newStrArr3;
        }
        return new String(newStrArr1);
    }
    static {
        // Must run before the decode call below, because decode subtracts decodeKey from every
        // char and the field would otherwise still be 0.
        initDecodeKey();
        TAG = decode(277, true, 21, 15, Placeholders.text(21, 28)).intern();
        currentIndex = (nextIndex + 5) % 128;
    }
    static void initDecodeKey() {
        RequestSender.decodeKey = 185;
    }
}
