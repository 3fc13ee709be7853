/*
 * Waits for connectivity to come back, then restarts a deferred fetch by handing the saved path,
 * key and listener back to ValueLoader.requestConfig.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.OnValueReceivedListener;

final class ConnectRetry implements ConnectCallback
{
    private FetchTask owner;
    private String requestPath;
    private OnValueReceivedListener listener;
    private String requestKey;
    
    ConnectRetry(FetchTask owner, String requestPath, String requestKey, OnValueReceivedListener listener)
    {
        this.owner = owner;
        this.requestPath = requestPath;
        this.requestKey = requestKey;
        this.listener = listener;
    }
    
    @Override
    public final void onConnected()
    {
        // It removes itself before re-requesting, so it fires only once and later reconnections do
        // not repeat the request.
        ValueLoader.getConnection(this.owner.cacheListener.callback.loader).getConnectivity().removeListener(this);
        ValueLoader.requestConfig(this.owner.cacheListener.callback.loader, requestPath, requestKey, listener);
    }
}
