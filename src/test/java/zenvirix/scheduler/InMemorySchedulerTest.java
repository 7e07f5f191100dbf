/*
 * Checks that InMemoryScheduler drops duplicate and already finished urls, and that a get waits
 * for the interval.
 */
package zenvirix.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InMemorySchedulerTest {

    @Test
    public void skipsQueuedTakenOrDoneUrlsAndDelaysEachGet() {
        InMemoryScheduler scheduler = new InMemoryScheduler();
        scheduler.put("a");
        // The repeated put of "a" and the put of "b" after done("b") are both expected to be
        // dropped.
        scheduler.put("a");
        scheduler.done("b");
        scheduler.put("b");
        scheduler.put("c");
        scheduler.setInterval(300);
        // Although the interval is set back to 0, the test expects the first get to wait at least
        // 300 ms.
        scheduler.setInterval(0);

        long start = System.nanoTime();
        assertEquals("a", scheduler.get());
        assertTrue(System.nanoTime() - start >= 300_000_000L);
        // "a" was already taken, so this put is expected to be dropped and the next get to give
        // "c".
        scheduler.put("a");
        scheduler.put("d");
        assertEquals("c", scheduler.get());
        assertEquals("d", scheduler.get());
        scheduler.put("c");
        assertEquals("c", scheduler.get());
    }
}
