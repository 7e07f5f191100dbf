/*
 * End-to-end tests that run a Buggy crawler against a local PageServer. Each test counts down a
 * latch from a pipeline or an exception handler and waits up to ten seconds on it, so a test fails
 * rather than hangs when no result arrives. The tests check that each page is fetched once, that
 * links are filtered, that a failed download reaches only the handler and that a caller's own
 * scheduler and downloader are used.
 */
package zenvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

import zenvirix.downloader.HttpClientDownloader;
import zenvirix.downloader.IDownloader;
import zenvirix.entity.Result;
import zenvirix.scheduler.InMemoryScheduler;

public class BuggyTest {

    @Test
    public void crawlsEachLinkedPageOnceAndSkipsMissingOnes() throws Exception {
        try (PageServer server = new PageServer()) {
            // The root links to a path with no page, which gets a 404, to a relative path and to
            // an off-host url; /a and /b link back to pages already seen.
            server.page("/", 200, "<h1>root</h1><a href='/missing'>m</a><a href='a'>a</a><a href='http://other.invalid/'>o</a>")
                  .page("/a", 200, "<h1>a</h1><a href='/b'>b</a><a href='/'>root</a>")
                  .page("/b", 200, "<h1>b</h1><a href='" + server.url("/a") + "'>a</a>");
            List<Result> results = new CopyOnWriteArrayList<>();
            // Only the three pages answered with 200 should reach the pipeline, so the latch
            // counts to three.
            CountDownLatch latch = new CountDownLatch(3);
            new Buggy().withEntry(server.url("/")).thread(2)
                       .setProcessor(result -> {
                           // The pattern keeps only links on the test server, so the off-host url
                           // is never requested.
                           result.addTargetUrl("127\\.0\\.0\\.1");
                           result.addField("title", "h1");
                           return result;
                       })
                       .addPipeline(result -> {
                           results.add(result);
                           latch.countDown();
                       })
                       .start();

            assertTrue(latch.await(10, TimeUnit.SECONDS));
            assertEquals(new HashSet<>(Arrays.asList("root", "a", "b")),
                         results.stream().map(result -> result.getField("title")).collect(Collectors.toSet()));
            assertEquals(3, results.size());
            // The loop expects exactly one request per path, including the 404 path, so revisits
            // through back-links must be skipped.
            for (String path : Arrays.asList("/", "/a", "/b", "/missing")) {
                assertEquals(path, Integer.valueOf(1), server.hits.get(path));
            }
        }
    }

    @Test
    public void failedDownloadReachesRegisteredHandlerAndNoPipeline() throws Exception {
        List<Object> handled = new CopyOnWriteArrayList<>();
        List<Result> piped = new CopyOnWriteArrayList<>();
        CountDownLatch latch = new CountDownLatch(1);
        // Nothing listens at this url, so the download is expected to fail with an IOException.
        Buggy buggy = new Buggy().withEntry(PageServer.refusedUrl()).setProcessor(result -> result);
        buggy.addExceptionHandler((e, context, worker) -> {
            handled.addAll(Arrays.asList(e, context, worker));
            latch.countDown();
        }).addPipeline(piped::add).start();

        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertTrue(handled.get(0) instanceof IOException);
        // The test expects the handler to get the exception, then the Buggy itself as context,
        // then the Worker that failed.
        assertSame(buggy, handled.get(1));
        assertTrue(handled.get(2) instanceof Buggy.Worker);
        assertTrue(piped.isEmpty());
    }

    @Test
    public void callersPartsAreUsedAndA500PageReachesNoPipelineOrHandler() throws Exception {
        try (PageServer server = new PageServer()) {
            server.page("/broken", 500, "<h1>broken</h1>").page("/ok", 200, "<h1>ok</h1>");
            List<String> puts = new CopyOnWriteArrayList<>();
            // The subclass records every url put, so the test can tell which urls pass through
            // this scheduler.
            InMemoryScheduler scheduler = new InMemoryScheduler() {
                @Override
                public synchronized void put(String url) {
                    puts.add(url);
                    super.put(url);
                }
            };
            // Both urls are queued before start, so the crawler should take them from this
            // scheduler in order.
            scheduler.put(server.url("/broken"));
            scheduler.put(server.url("/ok"));
            List<String> downloaded = new CopyOnWriteArrayList<>();
            IDownloader downloader = url -> {
                downloaded.add(url);
                return new HttpClientDownloader().download(url);
            };
            List<Object> handled = new CopyOnWriteArrayList<>();
            List<String> piped = new CopyOnWriteArrayList<>();
            CountDownLatch latch = new CountDownLatch(1);
            // /entry has no page, yet the test expects it to appear neither among the puts nor
            // among the downloads.
            Buggy buggy = new Buggy().withEntry(server.url("/entry")).setScheduler(scheduler).setDownloader(downloader)
                                     .setProcessor(result -> result)
                                     .addExceptionHandler((e, context, worker) -> handled.add(e))
                                     .addPipeline(result -> {
                                         piped.add(result.baseUri());
                                         latch.countDown();
                                     });
            buggy.start();

            // Only /ok is answered with 200, so one pipeline call is enough to release the latch.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            assertSame(scheduler, buggy.getScheduler());
            assertSame(downloader, buggy.getDownloader());
            assertEquals(Arrays.asList(server.url("/broken"), server.url("/ok")), puts);
            assertEquals(Arrays.asList(server.url("/broken"), server.url("/ok")), downloaded);
            // A 500 answer is expected to reach no pipeline and, being no exception, no handler
            // either.
            assertEquals(Arrays.asList(server.url("/ok")), piped);
            assertTrue(handled.isEmpty());
        }
    }

    @Test
    public void withEntryRejectsNullOrEmptyUrl() {
        assertThrows(IllegalArgumentException.class, () -> new Buggy().withEntry(null));
        assertThrows(IllegalArgumentException.class, () -> new Buggy().withEntry(""));
    }
}
