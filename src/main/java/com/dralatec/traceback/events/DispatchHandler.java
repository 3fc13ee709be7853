/*
 * Runs on the hub's looper and delivers queued broadcasts for message 1. It takes a snapshot of
 * the queue and clears it under the hub's lock, then calls each onReceive outside the lock.
 */
package com.dralatec.traceback.events;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DispatchHandler extends Handler {
    private BroadcastHub owner;

    DispatchHandler(BroadcastHub broadcastHub, Looper looper) {
        super(looper);
        owner = broadcastHub;
    }

    @Override
    public final void handleMessage(Message message) {
        // Any other message code falls through to the default Handler behaviour.
        if (message.what != 1) {
            super.handleMessage(message);
            return;
        }

        // Loops because an onReceive may send new broadcasts, and those are delivered before this
        // message finishes.
        while (true) {
            BroadcastHub.PendingBroadcast[] pendingArray;
            synchronized (owner.mFiltersByReceiver) {
                int pendingCount = owner.mPendingBroadcasts.size();
                if (pendingCount <= 0) {
                    return;
                }

                // Copying the queue lets onReceive register, unregister or send without waiting on
                // the lock.
                pendingArray = new BroadcastHub.PendingBroadcast[pendingCount];
                owner.mPendingBroadcasts.toArray(pendingArray);
                owner.mPendingBroadcasts.clear();
            }

            for (int i = 0; i < pendingArray.length; i++) {
                BroadcastHub.PendingBroadcast pending = pendingArray[i];

                for (int j = 0; j < pending.matchedReceivers.size(); j++) {
                    // If onReceive throws, the exception leaves handleMessage and the rest of this
                    // snapshot is not delivered, because the queue was already cleared.
                    pending.matchedReceivers.get(j).receiver.onReceive(owner.mContext, pending.intent);
                }
            }
        }
    }
}
