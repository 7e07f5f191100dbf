/*
 * Configures and runs a multi-threaded crawler. Builder-style setters collect a downloader,
 * scheduler, processor, pipelines and exception handlers, and start fills any missing ones with
 * defaults before launching the worker threads. Each worker loops on the shared scheduler: it
 * downloads a url, and on a 200 response marks it done, parses it with Jsoup, lets the processor
 * fill a Result, queues that result's target urls and passes the result to every pipeline. All
 * workers read the same fields of one instance, so configuration must finish before start.
 */
package zenvirix;

import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zenvirix.downloader.HttpClientDownloader;
import zenvirix.downloader.IDownloader;
import zenvirix.entity.HttpResponse;
import zenvirix.entity.Result;
import zenvirix.exception.IExceptionHandler;
import zenvirix.pipeline.IPipeline;
import zenvirix.processor.IProcessor;
import zenvirix.scheduler.IScheduler;
import zenvirix.scheduler.InMemoryScheduler;

public class Buggy {
    private static final Logger log = LoggerFactory.getLogger(Buggy.class);
    private IDownloader downloader;
    private IScheduler scheduler;
    private IProcessor processor;
    private String entry;
    /**
     * Number of workers start launches; it is not checked, so zero or a negative value starts no
     * threads.
     */
    private int thread = 1;
    private List<IPipeline> pipelines = new LinkedList<>();
    private List<IExceptionHandler> exceptionHandlers = new LinkedList<>();

    public Buggy withEntry(String url) {
        // Null or empty input throws IllegalArgumentException before the entry is changed.
        checkIfInvalid(url);
        log.debug("set entry to {}", url);
        this.entry = url;
        return this;
    }

    public void start() {
        // Defaults are filled before any thread starts, because workers use these fields without
        // null checks.
        checkInitialization();
        log.debug("using {} threads", thread);
        for (int i = 0; i < thread; i++) {
            new Thread(new Worker(this)).start();
        }
    }

    public IDownloader getDownloader() {
        return downloader;
    }

    public Buggy setDownloader(IDownloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public IScheduler getScheduler() {
        return scheduler;
    }

    public Buggy setScheduler(IScheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public IProcessor getProcessor() {
        return processor;
    }

    public Buggy setProcessor(IProcessor processor) {
        this.processor = processor;
        return this;
    }

    public Buggy thread(int thread) {
        this.thread = thread;
        return this;
    }

    public Buggy addPipeline(IPipeline pipeline) {
        this.pipelines.add(pipeline);
        return this;
    }

    public Buggy addExceptionHandler(IExceptionHandler handler) {
        this.exceptionHandlers.add(handler);
        return this;
    }

    /**
     * Reads the enclosing crawler's fields directly; context is only passed on to the exception
     * handlers.
     */
    public class Worker implements Runnable {
        private final Buggy context;

        private Worker(Buggy context) {
            this.context = context;
        }

        @Override
        public void run() {
            String url;
            // A worker ends when get returns null; the default scheduler returns null after its
            // retries find the queue empty.
            while ((url = scheduler.get()) != null) {
                log.debug("downloading page {}", url);
                HttpResponse response = null;
                try {
                    response = downloader.download(url);
                } catch (Exception e) {
                    // The handlers see the exception, the crawler and this worker; response stays
                    // null, so the url is logged and skipped below.
                    exceptionHandlers.forEach(handler -> handler.handle(e, context, this));
                }
                if (response == null) {
                    log.error("can't get response from {}", url);
                    // Failed urls are not marked done and are not retried by the worker.
                    continue;
                } else if (response.getStatusCode() != 200) {
                    log.warn("server response with status code {} , from {}", response.getStatusCode(), url);
                    continue;
                }
                log.debug("download success");
                // Only urls that returned status 200 reach done.
                scheduler.done(url);
                // Passing the url as base uri lets Result resolve relative links to absolute ones.
                Document document = Jsoup.parse(response.getContent(), url);
                Result result = processor.process(new Result(document));
                // Target urls are queued before the pipelines see the result.
                result.getTargetUrls().forEach(scheduler::put);
                pipelines.forEach(pipeline -> pipeline.handle(result));
            }
        }
    }


    private void checkInitialization() {
        if (scheduler == null) {
            log.debug("using default InMemoryScheduler");
            scheduler = new InMemoryScheduler();
            // Only the default scheduler is seeded with the entry; a scheduler set by the caller
            // must already hold urls.
            scheduler.put(entry);
        }
        if (downloader == null) {
            log.debug("using default HttpClientDownloader");
            downloader = new HttpClientDownloader();
        }
        if (pipelines.isEmpty()) {
            // Default pipeline logs the extracted data map at debug level.
            pipelines.add(result -> log.debug(result.getData().toString()));
        }
        if (exceptionHandlers.isEmpty()) {
            // Default handler does nothing, leaving the downloader's own error log as the only
            // trace of a failed download.
            exceptionHandlers.add((e, context, target) -> {
            });
        }
    }

    private void checkIfInvalid(String url) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url illegal");
        }
    }
}
