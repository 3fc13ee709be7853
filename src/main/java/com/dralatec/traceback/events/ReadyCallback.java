package com.dralatec.traceback.events;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecTraceback;

import java.util.ArrayList;
import java.util.List;

final class ReadyCallback implements ConfigListener {
	private StartTask startTask;

	ReadyCallback(StartTask task) {
		this.startTask = task;
	}

	final ConnectorManager manager() {
		return startTask.manager;
	}

	public final void onReady(SyncManager sync) {
		ConnectorManager mgr = startTask.manager;
		List<String> classNames = new ArrayList<String>();
		for (String name : mgr.connectorNames) {
			String className = mgr.connectorClassNames.get(name);
			if (className != null) {
				classNames.add(className);
			}
		}
		mgr.connectorNames = SyncManager.newStringList();

		LogUtils.LogDebug(decodeString('\uc2b7', 0, 23)
				.intern(),
				decodeString('\ua86d', 23, 32)
						.intern());

		List<String> namesToCheck = mgr.connectorNames;
		for (IConnector connector
				: new ArrayList<IConnector>(mgr.getConnectors())) {
			if (namesToCheck.contains(connector.getConnectorName())) {
				removeConnector(mgr, connector);
			}
		}

		LogUtils.LogDebug(decodeString('\uc2b7', 0, 23)
				.intern(),
				decodeString('\uf8d4', 55, 43).intern());

		for (String className : new ArrayList<String>(classNames)) {
			String classNameWithPkg =
					DralatecTraceback.class.getPackage().getName()
							+ ConnectorManager
							.decodeString('\u0000', 155, 14)
							.intern()
							+ className.toLowerCase()
							+ ConnectorManager
							.decodeString('\u0000', 169, 10)
							.intern() + className;

			ThreadUtils
					.postToBackground(new ConnectorLoader(mgr,
							classNameWithPkg, startTask.context, className,
							mgr.connectorNames));
		}

		ThreadUtils.postToBackground(new ConnectorStartTask(mgr,
				new ReadyCallbackRunnable(this)));
	}

	private static void removeConnector(ConnectorManager connectorManager,
								   IConnector connector) {
		LogUtils.LogDebug(ConnectorManager
				.decodeString('\u0000', 4, 23)
				.intern(),
				ConnectorManager.decodeString('\u0000', 228, 10).intern()
						+ connector.getConnectorDisplayName()
						+ ConnectorManager
						.decodeString('\u6143', 238, 10)
						.intern());

		connectorManager.agent.getConnectorHandler()
				.post(new ConnectorRemoveTask(connectorManager, connector));

		connectorManager.getConnectors().remove(connector);
	}

	private static int flowIndex;
	private static int flowIndexNext = 1;
	private static long decodeKey = 9025698123611543111L;
	private static char[] decodeTable = Placeholders.chars(98);

	// Decodes a string from the static table with a position-dependent XOR.
	private static String decodeString(char key, int offset, int length) {
		int flow = flowIndex + 117;
		flowIndexNext = flow % 128;
		char[] decodeBuf = new char[length];
		for (int i = 0; (i < length); i++) {
			decodeBuf[i] = ((char) ((int) ((decodeTable[(offset + i)] ^ (i * decodeKey)) ^ key)));
		}
		String result = new String(decodeBuf);
		flow = flowIndexNext + 41;
		flowIndex = flow % 128;
		return result;
	}

}
