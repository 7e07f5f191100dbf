package zenvirix.scheduler;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skips urls that are already queued, taken by a worker or done. A url taken and not done is free
 * again once the same thread asks for its next url. put, done and each take are synchronized.
 */
public class InMemoryScheduler implements IScheduler {

    private static final Logger log = LoggerFactory.getLogger(InMemoryScheduler.class);
    private Queue<String> urls = new ConcurrentLinkedQueue<>();
    private List<String> processed = new LinkedList<>();
    private Set<String> running = new HashSet<>();
    private ThreadLocal<String> taken = new ThreadLocal<>();
    private long interval;

    @Override
    public synchronized void put(String url) {
        if (processed.contains(url) || urls.contains(url) || running.contains(url)) {
            return;
        }
        urls.add(url);
    }

    @Override
    public synchronized void done(String url) {
        running.remove(url);
        if (!processed.contains(url)) {
            processed.add(url);
        }
    }

    @Override
    public void setInterval(long millis) {
        // A value of zero or less is ignored, so the interval stays 0, meaning no delay.
        if (millis > 0L) {
            this.interval = millis;
        }
    }

    @Override
    public String get() {
        int retry = 10;
        String url;
        // Up to 10 waits of 6000 ms each, so an empty queue yields null after about 60 s.
        while ((url = take()) == null && retry > 0) {
            sleep(60 * 100L);
            log.debug("wait {} millis to retry get url, remaining {} times retry", 60 * 100, retry);
            retry--;
        }
        // The interval delay applies after every get, even one that returns null.
        sleep(interval);
        return url;
    }

    /**
     * Frees the url this thread took before and moves the next one, if any, from the queue to the
     * running set.
     */
    private synchronized String take() {
        running.remove(taken.get());
        String url = urls.poll();
        if (url != null) {
            running.add(url);
        }
        taken.set(url);
        return url;
    }

    private void sleep(long millis) {
        if (millis > 0L) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                log.error("", e);
            }
        }
    }
}
