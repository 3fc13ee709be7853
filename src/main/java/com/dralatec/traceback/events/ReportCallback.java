package com.dralatec.traceback.events;

final class ReportCallback implements ConnectCallback {

	private ReportTask outer;
	private ResponseCallback handler;
	private ErrorReporter.Fetcher source;

	ReportCallback(ReportTask outer, ResponseCallback handler, ErrorReporter.Fetcher source) {
		this.outer = outer;
		this.handler = handler;
		this.source = source;
	}

	@Override
	public final void onConnected() {
		outer.reporter.store.removeListener(this);
		outer.reporter.reportAsync(handler, source);
	}
}
