package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;

final class StartTask extends SafeRunnable {
	final ConnectorManager manager;

	final Context context;

	private Runnable callback;

	StartTask(ConnectorManager manager, Context context, Runnable callback) {
		this.manager = manager;
		this.context = context;
		this.callback = callback;
	}

	public final void safeRun() {
		manager.connectorNames = SyncManager.newStringList();

		for (String connectorName : new ArrayList<String>(
				CheckRegistry.listKeys())) {
			final String connectorClassName =
					DralatecTraceback.class.getPackage().getName()
							+ ConnectorManager
							.decodeString('\u0000', 155, 14)
							.intern()
							+ connectorName.toLowerCase()
							+ ConnectorManager
							.decodeString('\u0000', 169, 10)
							.intern() + connectorName;

			ThreadUtils.postToBackground(
					new ConnectorLoader(manager,
							connectorClassName, context, connectorName,
							manager.connectorNames));
		}

		ThreadUtils
				.postToBackground(new ConnectorStartTask(manager, callback));

		manager.config.addListener(new ReadyCallback(this), true);
	}

}
