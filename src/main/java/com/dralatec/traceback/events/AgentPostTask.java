/*
 * Given a connector start task, posts a new AgentPostRunnable wrapping itself onto the agent's
 * connector handler when run.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class AgentPostTask extends SafeRunnable {
	final ConnectorStartTask startTask;

	AgentPostTask(ConnectorStartTask task) {
		this.startTask = task;
	}

	public final void safeRun() {
		startTask.manager.agent.getConnectorHandler()
				.post(new AgentPostRunnable(this));
	}
}
