package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.events.ScriptContext;
import com.dralatec.traceback.events.SessionId;
import com.dralatec.traceback.events.WebViewScriptHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Base class of the ad-network connectors. The connector manager creates a subclass by its
 * constructor (Context, IAgent), checks its versions and then calls {@link #initialize()}.
 */
public abstract class DralatecConnector implements IConnector {

    private final Context context;
    private final IAgent agent;
    private final List<ConnectorAdListener> adListeners = new ArrayList<ConnectorAdListener>();
    private SessionId config;
    private JSONObject remoteConfig = new JSONObject();
    private String utilsJs;
    private JsContext utilsJsContext;

    public DralatecConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    public IAgent getAgent() {
        return agent;
    }

    public Context getContext() {
        return context;
    }

    public String getFullSdkVersion() {
        return getSdkVersion();
    }

    public void addAdListener(ConnectorAdListener listener) {
        synchronized (adListeners) {
            adListeners.add(listener);
        }
    }

    @Override
    public void setConfig(SessionId config) {
        this.config = config;
    }

    public JSONObject getRemoteConfigJson() {
        return remoteConfig;
    }

    @Override
    public void shutdown() {
        List<ConnectorAdListener> listeners;
        synchronized (adListeners) {
            listeners = new ArrayList<ConnectorAdListener>(adListeners);
            adListeners.clear();
        }
        for (ConnectorAdListener listener : listeners) {
            listener.unregisterFromAllEvents();
            listener.destroy();
        }
    }

    /**
     * Keeps the connector's utility script and opens the JS context its functions run in.
     */
    public void loadUtilsJs(String js, String name, String version) {
        this.utilsJs = js;
        this.utilsJsContext = new ScriptContext(new WebViewScriptHolder(context, js), name);
    }

    public String getWebViewScript() {
        return utilsJs;
    }

    public void invokeUtilsJsFunction(JsCallback callback, String functionName, Object... args) {
        if (utilsJsContext != null) {
            utilsJsContext.callFunction(callback, functionName, args);
        } else {
            // No utils JS was loaded for this connector: the caller goes on without its result.
            callback.onError(functionName);
        }
    }
}
