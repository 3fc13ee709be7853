package com.dralatec.traceback.events;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.List;

final class ConnectorLoader extends SafeRunnable {
	final ConnectorManager manager;

	final String className;

	final Context context;

	final String connectorName;

	final List connectorNames;

	private static int flowIndex;
	private static int flowIndexNext = 1;
	private static char xorKey = '\u0005';
	private static char[] charTable = Placeholders.chars(1);

	// Decodes a string pairwise through the character grid in charTable.
	private static String decodeName(String text, int length, byte key) {
		int flow = flowIndex + 77;
		flowIndexNext = flow % 128;
		char[] decodeBuf = null;
		if ((text != null)) {
			flow = flowIndex + 75;
			flowIndexNext = flow % 128;
			decodeBuf = text.toCharArray();
		}
		char[] value = decodeBuf;
		char[] cTable = charTable;
		char offset = xorKey;
		char[] output = new char[length];
		int length2 = length;
		if ((length % 2 != 0)) {
			length2 = length - 1;
			output[length2] = ((char) (value[length2] - key));
		}
		if ((length2 > 1)) {
			flow = flowIndexNext + 81;
			flowIndex = flow % 128;
			for (int i = 0; (i < length2); i += 2) {
				char char1 = value[i];
				int next = i + 1;
				char char2 = value[next];
				if ((char1 != char2)) {
					int row1 = CharMath.row(char1, offset);
					int col1 = CharMath.col(char1, offset);
					int row2 = CharMath.row(char2, offset);
					int col2 = CharMath.col(char2, offset);
					if ((col1 != col2)) {
						if ((row1 != row2)) {
							int index0 = CharMath.combine(row1, col2, offset);
							int index1 = CharMath.combine(row2, col1, offset);
							output[i] = cTable[index0];
							output[next] = cTable[index1];
						}
						else {
							int shifted1 = CharMath.shift(col1, offset);
							int shifted2 = CharMath.shift(col2, offset);
							int index2 = CharMath.combine(row1, shifted1, offset);
							int index3 = CharMath.combine(row2, shifted2, offset);
							output[i] = cTable[index2];
							output[next] = cTable[index3];
						}
					}
					else {
						int shifted1 = CharMath.shift(row1,
								offset);
						int shifted2 = CharMath.shift(row2,
								offset);
						int index4 = CharMath.combine(shifted1, col1,
								offset);
						int index5 = CharMath.combine(shifted2, col2,
								offset);
						output[i] = cTable[index4];
						output[next] = cTable[index5];
					}
				}
				else {
					flow = flowIndexNext + 107;
					flowIndex = flow % 128;
					if ((flow % 2 != 0)) {
						output[i] = ((char) (char1 << key));
						output[next] = ((char) (char2 + key));
					} else {
						output[i] = ((char) (char1 - key));
						output[next] = ((char) (char2 - key));
					}
				}
			}
		}
		return new String(output);
	}

	ConnectorLoader(ConnectorManager manager, String className,
					Context context, String connectorName,
					List connectorNames) {
		this.manager = manager;
		this.className = className;
		this.context = context;
		this.connectorName = connectorName;
		this.connectorNames = connectorNames;
	}

	public final void safeRun() {
		LogUtils.LogDebug(decodeName(Placeholders.text(23), 23, (byte) 105).intern(),
				decodeName(Placeholders.text(23), 23, (byte) 52).intern() + className);

		try {
			IConnector connector = (IConnector) Class.forName(this.className)
					.getConstructor(new Class[] {Context.class, IAgent.class})
					.newInstance(new Object[] {this.context, this.manager.agent});

			ConnectorState state = new ConnectorState(connector);
			this.manager.getStateMap().put(this.connectorName, state);
			ThreadUtils.runOnMainThread(
					new ConnectorSetup(this, connector, state));

		}
		catch (ClassNotFoundException e) {
			if (CheckRegistry.runCheck(this.connectorName)) {
				// 5: result code for a connector class that is not present
				ConnectorState state = new ConnectorState(this.connectorName, 5);
				this.manager.getStateMap().put(this.connectorName, state);
			}

			LogUtils.LogDebug(decodeName(Placeholders.text(23), 23, (byte) 105).intern(),
					decodeName(Placeholders.text(10), 10, (byte) 85).intern() + this.className +
					decodeName(Placeholders.text(10), 10, (byte) 11).intern());
		}
		catch (Throwable e) {
			// 4: result code for a connector that failed to load
			ConnectorState state = new ConnectorState(this.connectorName, 4);

			this.manager.getStateMap().put(this.connectorName, state);
			this.manager.getErrorMap().put(this.connectorName, ErrorLogger.rootCause(e).toString());
			ErrorLogger.logWithStack(decodeName(Placeholders.text(23), 23, (byte) 105).intern(),
					decodeName(Placeholders.text(25), 25, (byte) 8).intern() + this.className, e, true, true);
		}
	}
}
