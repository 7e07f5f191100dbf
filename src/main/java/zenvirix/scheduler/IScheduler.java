/*
 * Url source shared by workers; a null from get ends a worker.
 */
package zenvirix.scheduler;

public interface IScheduler {
    String get();

    void put(String url);

    void done(String url);

    void setInterval(long millis);
}
