package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class NetworkProbeTest {

    // The stand-ins of every probed SDK are on the class path: each key with a probe list finds its SDK,
    // each key without one (20 of the 50) reports it absent.
    @Test
    public void eachKeyWithProbesFindsItsSdk() {
        List<String> keys = CheckRegistry.listKeys();
        int found = 0;
        for (String key : keys) {
            if (CheckRegistry.runCheck(key)) {
                found++;
            }
        }
        assertEquals(30, found);
    }
}
