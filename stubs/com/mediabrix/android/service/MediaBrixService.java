// Stand-in for the MediaBrix SDK class com.mediabrix.android.service.MediaBrixService, named only to detect that SDK; the host app supplies the real one.
package com.mediabrix.android.service;

public class MediaBrixService {
}
