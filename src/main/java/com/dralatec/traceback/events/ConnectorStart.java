/*
 * Initializes one connector that ConnectorSetup accepted, running on the agent's connector handler
 * where ConnectorSetup posts it. safeRun calls initialize, then records phase STARTING and logs.
 * onThrowableCaught handles a failure by setting a false flag in the connector's config-map entry,
 * recording SETUP_FAILED and logging the error. The decodeString helper builds every log tag,
 * message and JSON key used here from the static tables.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class ConnectorStart extends SafeRunnable {
	private ConnectorSetup setup;

	private static int flowIndex = 1;

	private static int flowIndexNext;

	private static int charOffset = 1302921002;
	private static int lengthOffset = 121;
	private static int indexOffset = 1568945799;
	private static byte[] byteTable = Placeholders.bytes(300, 0, 23, 58, 62, 106, 125, 135, 179);
	private static short[] shortTable;

	// Decodes a string from the static tables; the length comes from the table when it computes to -1.
	private static String decodeString(int lengthBase, int firstChar, short shift, byte mask, int index) {
		StringBuilder outputBuilder = new StringBuilder();
		int length = lengthBase + lengthOffset;
		boolean lengthFromTable = length == -1;
		// Every call in this class passes lengthBase -122, so length is -122 + 121 = -1 and the
		// length is read from the table.
		if (lengthFromTable) {
			if (byteTable != null) {
				int flow = flowIndexNext + 95;
				flowIndex = flow % 128;
				length = (byte) (flow % 2 != 0
						? byteTable[indexOffset + index] + lengthOffset
						: byteTable[index - indexOffset] * lengthOffset);
			}
			else {
				length = (short) (shortTable[indexOffset + index] + lengthOffset);
			}
		}
		if (length > 0) {
			// With index -1568945799, the table index indexOffset + index is 0, so position starts
			// at length - 2 + 1 = length - 1 and counts down.
			int position = index + length - 2 + indexOffset + (lengthFromTable ? 1 : 0);
			char c = (char) (firstChar + charOffset);
			outputBuilder.append(c);
			for (int n = 1; n < length; n++) {
				if (byteTable != null) {
					int flow = flowIndexNext + 41;
					flowIndex = flow % 128;
					c += (byte) (byteTable[position] + shift) ^ mask;
				}
				else {
					c += (short) (shortTable[position] + shift) ^ mask;
					int flow = flowIndexNext + 51;
					flowIndex = flow % 128;
				}
				position--;
				outputBuilder.append(c);
				int flow = flowIndex + 21;
				flowIndexNext = flow % 128;
			}
		}
		return outputBuilder.toString();
	}
	ConnectorStart(ConnectorSetup setup) {
		this.setup = setup;
	}

	public final void safeRun() {
		// initialize runs before setPhase, so STARTING is recorded only when it returns without
		// throwing.
		this.setup.connector.initialize();
		this.setup.state.setPhase(ConnectorState.ConnectorPhase.STARTING);

		LogUtils.LogDebug(decodeString(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(), this.setup.connector.getConnectorDisplayName() +
				decodeString(-122, -1302920970, (short) 0, (byte) 0, -1568945776).intern());


	}
	
	public final void onThrowableCaught(Throwable e) {
		int flow = flowIndex + 89;
		flowIndexNext = flow % 128;
		try {
			// ConnectorSetup put this entry under the same connector name before it posted this
			// task.
			JSONObject details = this.setup.loader.manager.getConfigMap().get(this.setup.connector.getConnectorName());
			details.put(decodeString(-122, -1302920897, (short) 0, (byte) 0, -1568945741).intern(), false);
			flow = flowIndexNext + 43;
			flowIndex = flow % 128;
		}
		catch (JSONException ex) {
			LogUtils.LogError(decodeString(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(), decodeString(-122, -1302920933, (short) 0, (byte) 0, -1568945737).intern(), ex);
		}

		this.setup.state.setResult(ConnectorState.ConnectorResult.SETUP_FAILED);

		ErrorLogger.logWithStack(decodeString(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(), decodeString(-122, -1302920933, (short) 0, (byte) 0, -1568945693).intern() + this.setup.connector.getConnectorDisplayName() +
				decodeString(-122, -1302920970, (short) 0, (byte) 0, -1568945674).intern(), e, true, true);
		LogUtils.ExtLogError(decodeString(-122, -1302920919, (short) 0, (byte) 0, -1568945799).intern(), decodeString(-122, -1302920937, (short) 0, (byte) 0, -1568945664).intern() + this.setup.connector.getConnectorDisplayName() +
				decodeString(-122, -1302920970, (short) 0, (byte) 0, -1568945620).intern());


	}

}
