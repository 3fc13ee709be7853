package com.dralatec.traceback.events;

import android.text.TextUtils;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ConnectorSetup extends SafeRunnable {
	final ConnectorLoader loader;
	final IConnector connector;
	final ConnectorState state;

	private static int flowIndexNext;
	private static int flowIndex = 1;
	private static long decodeKey = 4497987691714760625L;
	private static char[] charTable = Placeholders.chars(475);
	ConnectorSetup(ConnectorLoader loader, IConnector connector,
				   ConnectorState state) {
		this.loader = loader;
		this.connector = connector;
		this.state = state;
	}

	public final void safeRun()
			throws Exception {
		int flow = flowIndexNext + 107;
		flowIndex = flow % 128;
		String tag = decodeString('\u0000', 10, 23).intern();
		this.loader.manager.connectorClassNames.put(
				this.connector.getConnectorName(), this.loader.connectorName);

		JSONObject details = ConnectorManager.getConnectorInfo(this.connector);

		details.put(decodeString('\u0000', 0, 2).intern(), true);

		this.loader.manager.getConfigMap().put(this.connector.getConnectorName(), details);

		String sdkVersion = this.connector.getSdkVersion();
		if (decodeString('\u0000', 2, 8).intern().equals(sdkVersion)) {
			LogUtils.LogDebug(tag, this.connector.getConnectorDisplayName() +
					decodeString('\u0000', 33, 22)
							.intern());
			this.state.setPhase(ConnectorState.ConnectorPhase.SKIPPED);

		}
		else if (this.loader.connectorNames
				.contains(this.connector.getConnectorName())) {
			LogUtils.LogDebug(tag, this.connector.getConnectorDisplayName() +
					decodeString('\u0000', 55, 39)
							.intern());
			this.state.setPhase(ConnectorState.ConnectorPhase.SKIPPED);

			details.put(decodeString('\u0000', 94, 3)
					.intern(), true);
		}
		else if (!isSdkCompatible(this.connector, sdkVersion)) {
			details.put(decodeString('\u0ee8', 321, 3)
					.intern(), false);
			this.state.setResult(ConnectorState.ConnectorResult.SDK_MISMATCH);

			String errorDetail = decodeString('\ua951', 324, 5)
					.intern() + this.loader.connectorName + decodeString('\ucf09', 329, 36)
					.intern() + this.loader.connectorName + decodeString('\u0000', 365, 40)
					.intern();
			if (this.loader.manager.reportErrors) {
				UrlUtils.showAlertDialog(this.loader.context, errorDetail);
			}
			ErrorLogger.logWithStack(tag, this.loader.connectorName +
					decodeString('\u0000', 405, 13)
							.intern() + this.connector.getSdkVersion() +
					decodeString('\u0000', 418, 28)
							.intern() + this.connector.getConnectorDisplayName() +
					decodeString('\u3cb3', 186, 19)
							.intern() + this.connector.getConnectorVersion(), null, true, true);

			LogUtils.ExtLogError(tag, decodeString('\u7954', 274, 16)
					.intern() + this.loader.connectorName + decodeString('\u0000', 290, 31)
					.intern());
		}
		else if (!isAgentCompatible(this.connector))  {
			details.put(decodeString('\u3fbb', 97, 3)
					.intern(), false);
			this.state.setResult(ConnectorState.ConnectorResult.INCOMPATIBLE);

			String errorDetail = decodeString('\u3d1f', 100, 12)
					.intern() + this.loader.connectorName + decodeString('\u0000', 112, 74)
					.intern();
			if (this.loader.manager.reportErrors) {
				UrlUtils.showAlertDialog(this.loader.context, errorDetail);
			}
			ErrorLogger.logWithStack(tag, this.loader.connectorName +
					decodeString('\u3cb3', 186, 19)
							.intern() + this.connector.getConnectorVersion() +
					decodeString('\uad00', 205, 34)
							.intern() + this.connector.getMinAgentVersion() +
					decodeString('\u0000', 239, 29)
							.intern() +
					decodeString('\ua469', 268, 5)
							.intern() +
					decodeString('\u0000', 273, 1)
							.intern(), null, true, true);

			LogUtils.ExtLogError(tag, decodeString('\u7954', 274, 16)
					.intern() + this.loader.connectorName + decodeString('\u0000', 290, 31)
					.intern());
			flow = flowIndexNext + 41;
			flowIndex = flow % 128;
		}
		else {
			this.loader.manager.agent.getConnectorHandler().post(new ConnectorStart(this));
			this.loader.manager.getConnectors().add(this.connector);
			details.remove(decodeString('\u0000', 0, 2)
					.intern());
			return;
		}
		details.remove(decodeString('\u0000', 0, 2)
				.intern());
	}

	public final void onThrowableCaught(Throwable e) {
		ErrorLogger.logWithStack(decodeString('\u0000', 10, 23).intern(),
				decodeString('\u0000', 446, 29).intern() + this.loader.className, e, true, true);
		int flow = flowIndexNext + 65;
		flowIndex = flow % 128;
	}

	private static boolean isSdkCompatible(IConnector connector, String sdkVersion)
	{
		int flow = ConnectorManager.flowIndexNext + 75;
		ConnectorManager.flowIndex = flow % 128;
		String skipCheckVersion;
		if ((flow % 2 == 0)) {
			skipCheckVersion = ConnectorManager.decodeString('\u386d', 10652, 20).intern();
		}
		else {
			skipCheckVersion = ConnectorManager.decodeString('\u386d', 216, 7).intern();
		}
		if (skipCheckVersion.equals(sdkVersion)) {
			return true;
		}
		flow = ConnectorManager.flowIndexNext + 51;
		ConnectorManager.flowIndex = flow % 128;
		if (TextUtils.isEmpty(sdkVersion)) {
			return false;
		}
		return UrlUtils.compareVersions(sdkVersion, connector.getMinSdkVersion()) >= 0
				&& UrlUtils.compareVersions(sdkVersion, connector.getMaxSdkVersion()) <= 0;
	}

	private static boolean isAgentCompatible(IConnector connector)
	{
		int flow = ConnectorManager.flowIndex + 53;
		ConnectorManager.flowIndexNext = flow % 128;
		if ((flow % 2 != 0)) {
			if ((UrlUtils.compareVersions(ConnectorManager.decodeString('\u0000', 3978, 5).intern(), connector.getMinAgentVersion()) < 0)) {
				return false;
			}
		}
		else if ((UrlUtils.compareVersions(ConnectorManager.decodeString('\u0000', 223, 5).intern(), connector.getMinAgentVersion()) < 0)) {
			return false;
		}

		flow = ConnectorManager.flowIndex + 45;
		ConnectorManager.flowIndexNext = flow % 128;
		flow = ConnectorManager.flowIndex + 73;
		ConnectorManager.flowIndexNext = flow % 128;
		return true;
	}

	// Decodes a string from the static table with a position-dependent XOR.
	private static String decodeString(char key, int offset, int length) {
		int flow = flowIndex + 121;
		flowIndexNext = flow % 128;
		int i;
		char[] decodeBuf;
		if ((flow % 2 != 0)) {
			i = 1;
			decodeBuf = new char[length];
		}
		else {
			decodeBuf = new char[length];
			i = 0;
		}
		for (; (i < length); i++) {
			flow = flowIndex + 41;
			flowIndexNext = flow % 128;
			decodeBuf[i] = ((char) ((int) ((charTable[(offset + i)] ^ (i * decodeKey)) ^ key)));
		}
		return new String(decodeBuf);
	}
}
