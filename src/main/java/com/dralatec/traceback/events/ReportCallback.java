/*
 * Waits for the connection to come back for a report task: once connected, it unregisters itself
 * and starts the report again with the same handler and fetcher.
 */
package com.dralatec.traceback.events;

final class ReportCallback implements ConnectCallback {

	private ReportTask outer;
	private ResponseCallback handler;
	private RequestSender.Fetcher source;

	ReportCallback(ReportTask outer, ResponseCallback handler, RequestSender.Fetcher source) {
		this.outer = outer;
		this.handler = handler;
		this.source = source;
	}

	@Override
	public final void onConnected() {
		outer.sender.connectivity.removeListener(this);
		outer.sender.reportAsync(handler, source);
	}
}
