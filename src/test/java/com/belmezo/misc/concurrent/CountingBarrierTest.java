/*
 * Checks that a barrier sized for two callers blocks the first acquire until the second arrives,
 * that the arriving caller gets true while the released one gets false, and that the count goes
 * back to zero.
 */
package com.belmezo.misc.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CountingBarrierTest {

    @Test(timeout = 10000)
    public void firstThreadWaitsUntilTheLimitIsReached() throws Exception {
        final CountingBarrier barrier = new CountingBarrier(2);
        // Starts true, so the last check passes only if the blocked acquire really returned false.
        final boolean[] turn = {true};
        final Thread first = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    turn[0] = barrier.acquire();
                } catch (InterruptedException e) {
                }
            }
        });
        first.start();
        Thread.State state;
        // Also stops on TERMINATED so the loop cannot hang if acquire never blocks.
        while ((state = first.getState()) != Thread.State.WAITING && state != Thread.State.TERMINATED)
            Thread.yield();
        assertEquals(Thread.State.WAITING, state);

        // the second thread reaches the limit, goes on at once and releases the first
        assertTrue(barrier.acquire());
        first.join();
        assertFalse(turn[0]);
        assertEquals("0 of 2", barrier.toString());
    }
}
