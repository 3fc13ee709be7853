/*
 * Runs when a session resumes: it rebuilds the connector manager's state from the current sync
 * snapshot, then starts an asynchronous read of a non-encrypted stored value. The rest of the work
 * happens in a callback that receives this task and reads its final fields (previous-user-id
 * choice and start-event flag) to build and log the resume event. Because the read is
 * asynchronous, safeRun returns before that event is sent.
 */
package com.dralatec.traceback.events;

import com.dralatec.traceback.SafeRunnable;

final class TracebackManager$4 extends SafeRunnable {

    @Override
    public final void safeRun() {
        // Refresh connector state from current user session
        this.manager.connectorManager().releaseStates();
        this.manager.connectorManager().setConfig(this.manager.syncManager().getSnapshot());

        // Read a stored value; processing continues in the callback
        this.manager.keevaStore().getNonEncryptedValueAsync(
            decodeText(Placeholders.text(4), "\0\0\0\0", '\ucc1f', 0, Placeholders.text(8)).intern(),
            new TracebackManager$4$5(this)
        );
    }

    /**
     * Read only by the stored-value callback after the asynchronous read finishes.
     */
    final boolean sendPreviousUserId;
    final String previousUserId;
    final boolean sendStartEvent;

    private static int tableKey = 0, tempIndex = 0, seedA = 1;
    private static char maskChar = '\ue0cc';
    private static long keyLong;

    /**
     * Copies the key and state seed chars, XORs the first key char with basePad and adds padOffset
     * to state char 2. For each input char, ArrayMixer.mix updates both arrays, and the char is
     * XORed with key char (ix+3)%4 and the static key fields. Output length equals input length.
     * For example ix 0 uses key char 3 and ix 1 uses key char 0, so the key seed needs at least
     * four chars and the state seed at least three.
     */
    private static String decodeText(String keySeed, String stateSeed, char basePad, int padOffset, String input) {
        char[] encryptedSegment = null;
        if (input != null) {
            encryptedSegment = input.toCharArray();
            seedA = (tempIndex + 117) % 128;
        }
        char[] stateChars = null;
        if (stateSeed != null) {
            tempIndex = (seedA + 89) % 128;
            stateChars = stateSeed.toCharArray();
        }
        char[] keyChars = null;
        if (keySeed != null) {
            tempIndex = (seedA + 53) % 128;
            keyChars = keySeed.toCharArray();
        }
        char[] tempState = keyChars.clone();
        char[] indexState = stateChars.clone();
        tempState[0] = (char) (basePad ^ tempState[0]);
        indexState[2] += (char) padOffset;
        int length = encryptedSegment.length;
        char[] verifyBuffer = new char[length];
        for (int ix = 0; ix < length; ix++) {
            seedA = (tempIndex + 13) % 128;
            ArrayMixer.mix(tempState, indexState, ix);
            verifyBuffer[ix] = (char) (encryptedSegment[ix] ^ tempState[(ix + 3) % 4] ^ keyLong ^ tableKey ^ maskChar);
        }
        java.lang.String revealedSegment = new java.lang.String(verifyBuffer);
        seedA = (tempIndex + 13) % 128;
        return revealedSegment;
    }

    /**
     * Captures the resume options; the manager and the flags are read later by the callback.
     */
    TracebackManager$4(TracebackManager manager, boolean sendPreviousUserId, String previousUserId, boolean sendStartEvent) {
        super();
        // Stores all constructor params
        this.manager = manager;
        this.sendPreviousUserId = sendPreviousUserId;
        this.previousUserId = previousUserId;
        this.sendStartEvent = sendStartEvent;
    }

    final TracebackManager manager;

}
