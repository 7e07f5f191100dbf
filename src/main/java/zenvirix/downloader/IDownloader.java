/*
 * Fetches one url; a null result tells the worker there is no response.
 */
package zenvirix.downloader;

import zenvirix.entity.HttpResponse;

public interface IDownloader {
    HttpResponse download(String url) throws Exception;
}
