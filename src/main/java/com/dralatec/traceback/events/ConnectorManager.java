package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectorManager {
	private boolean initialized = false;

	private List<IConnector> connectors = new ArrayList<IConnector>();

	private Map<String, JSONObject> connectorConfigs = new HashMap<String, JSONObject>();
	private Map<String, String> connectorErrors = new HashMap<String, String>();
	private Map<String, ConnectorState> connectorStates =
			new LinkedHashMap<String, ConnectorState>();

	SyncManager config;

	boolean reportErrors = true;

	IAgent agent;

	List<String> connectorNames = new ArrayList<String>();
	Map<String, String> connectorClassNames = new HashMap<String, String>();

	public ConnectorManager(Context context,
							SyncManager syncManager,
							ValueLoader valueLoader,
							EventEngine eventEngine,
							boolean autoReport) {
		config = syncManager;
		agent = new AgentImpl(context, valueLoader, eventEngine, syncManager);
		agent.getAdEventSender().addExpander(new ConnectorEventExpander() {
			private short[] shortTable;
			private int flowIndexNext;
			private int flowIndex = 1;
			private byte[] byteTable = Placeholders.bytes(106, 0);
			private int charOffset = -1960396432;
			private int lengthOffset = 106;
			private int indexOffset = 1145100497;

			public JSONObject getDataToExpand(String type, JSONObject data) {
				if (type.equals(decodeString(-107, 1960396548, (short) 35, (byte) 0, -1145100497).intern())) {
					return getConfigJson();
				}
				return null;
			}

			// Decodes a string from the static tables; the length comes from the table when it computes to -1.
			private String decodeString(int lengthBase, int firstChar, short shift, byte mask, int index) {
				StringBuilder builder = new StringBuilder();
				int length = lengthBase + lengthOffset;
				boolean lengthFromTable = length == -1;
				if (lengthFromTable) {
					int flow = flowIndex + 109;
					flowIndexNext = flow % 128;
					flow = flowIndexNext + 15;
					flowIndex = flow % 128;
					if (byteTable != null) {
						length = (byte) (byteTable[indexOffset + index] + lengthOffset);
					} else {
						length = (short) (shortTable[indexOffset + index] + lengthOffset);
						flow = flowIndexNext + 11;
						flowIndex = flow % 128;
					}
				}
				if (length > 0) {
					int position = index + length - 2 + indexOffset + (lengthFromTable ? 1 : 0);
					char current = (char) (firstChar + charOffset);
					builder.append(current);
					for (int i = 1; i < length; i++) {
						if (byteTable == null) {
							current = (char) (current + ((short) (shortTable[position] + shift) ^ mask));
							position--;
						} else {
							int flow = flowIndexNext + 103;
							flowIndex = flow % 128;
							if (flow % 2 == 0) {
								current = (char) (current - ((byte) (byteTable[position] % shift) | mask));
								position += 25;
							} else {
								current = (char) (current + ((byte) (byteTable[position] + shift) ^ mask));
								position--;
							}
						}
						builder.append(current);
					}
				}
				return builder.toString();
			}
		});
		reportErrors = autoReport;

	}

	public final void setConfig(final SessionId session) {
		agent.getConnectorHandler().post(new SafeRunnable() {
			public final void safeRun() {
				for (IConnector connector : new ArrayList<IConnector>(getConnectors())) {
					connector.setConfig(session);
				}
			}
		});
	}

	public final synchronized void start(final Context context, final Runnable callback) {
		if (this.initialized) {
			ThreadUtils.
					runOnMainThread(new SafeRunnable() {
						public final void safeRun() {
							callback.run();
						}
					});
			return;
		}
		LogUtils.ExtLogInfo(decodeString('\u0000', 91, 16).intern(), decodeString('\u6a40', 107, 48).intern());
		ThreadUtils.runOnMainThread(new StartTask(this, context, callback));
		this.initialized = true;
	}

	public final void addAdListener(AdListener listener) {
		agent.getAdEventSender().setListener(listener);
	}

	public final AdEventTracker getReporter() {
		return agent.getAdEventSender();
	}

	public final synchronized void shutdown() {
		agent.getConnectorHandler().post(new SafeRunnable() {
			public final void safeRun() {
				for (IConnector connector : new ArrayList<IConnector>(getConnectors())) {
					connector.shutdown();
				}

				getConnectors().clear();
				connectors = null;
			}
		});
		agent.shutdown();
	}

	public final JSONObject getConfigJson() {
		JSONObject res = new JSONObject();

		JSONObject configMap = new JSONObject();
		try {
			for (String key : new HashSet<String>(this.getConfigMap().keySet())) {
				configMap.put(key, this.getConfigMap().get(key));
			}
		} catch (JSONException e) {
			LogUtils.LogError(decodeString('\u0000', 4, 23).intern(), decodeString('\u0000', 27, 31).intern(), e);
			return res;
		}

		try {
			res.put(decodeString('\u0000', 0, 4).intern(), configMap);
		} catch (JSONException e) {
			LogUtils.LogError(decodeString('\u0000', 4, 23).intern(), decodeString('\u0000', 27, 31).intern(), e);
		}

		return res;
	}

	public final JSONObject getErrorJson() {
		JSONObject res = new JSONObject();

		JSONObject errorMap = new JSONObject();
		try {
			for (String key : new HashSet<String>(this.getErrorMap().keySet())) {
				errorMap.put(key, this.getErrorMap().get(key));
			}
		} catch (JSONException e) {
			LogUtils.LogError(decodeString('\u0000', 4, 23).intern(), decodeString('\ufc9c', 62, 29).intern(), e);
			return res;
		}

		try {
			res.put(decodeString('\u8e6b', 58, 4).intern(), errorMap);
		} catch (JSONException e) {
			LogUtils.LogError(decodeString('\u0000', 4, 23).intern(), decodeString('\ufc9c', 62, 29).intern(), e);
		}

		return res;
	}

	static JSONObject getConnectorInfo(IConnector connector) {
		JSONObject details = new JSONObject();

		try {
			details.put(Constants.KEY_CONNECTOR_VERSION, connector.getConnectorVersion());
			details.put(Constants.KEY_SDK_VERSION, connector.getSdkVersion());
		} catch (JSONException e) {
			LogUtils.LogError(decodeString('\u0000', 4, 23).intern(),
					decodeString('\u0000', 179, 37).intern(), e);
		}

		return details;
	}

	public final void releaseStates() {
		for (ConnectorState state : getStateMap().values()) {
			state.release();
		}
	}

	final synchronized List<IConnector> getConnectors() {
		return this.connectors;
	}

	final synchronized Map<String, JSONObject> getConfigMap() {
		return this.connectorConfigs;
	}

	final synchronized Map<String, String> getErrorMap() {
		return this.connectorErrors;
	}

	final synchronized Map<String, ConnectorState> getStateMap() {
		return this.connectorStates;
	}

	static int flowIndex = 1;
	static int flowIndexNext;
	private static long decodeKey = -7015341921753607717L;
	private static char[] decodeTable = Placeholders.chars(248);

	// Decodes a string from the static table with a position-dependent XOR.
	static String decodeString(char key, int offset, int length) {
		int flow = flowIndexNext + 105;
		flowIndex = flow % 128;
		char[] decodeBuf = new char[length];
		for (int i = 0; (i < length); i++) {
			decodeBuf[i] = ((char) ((int) ((decodeTable[(offset + i)] ^ (i * decodeKey)) ^ key)));
		}
		String result = new String(decodeBuf);
		flow = flowIndexNext + 93;
		flowIndex = flow % 128;
		return result;
	}

}
