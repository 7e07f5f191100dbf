/*
 * Fetches a url with a GET through the Apache HttpClient fluent API and wraps the body, headers
 * and status code in an HttpResponse.
 */
package zenvirix.downloader;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.client.fluent.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zenvirix.entity.HttpResponse;
import zenvirix.util.IoUtils;
import zenvirix.util.UrlUtils;

public class HttpClientDownloader implements IDownloader {
    private static final Logger log = LoggerFactory.getLogger(HttpClientDownloader.class);

    @Override
    public HttpResponse download(String str) throws Exception {
        URI uri = UrlUtils.convertToUri(str);
        // A url UrlUtils cannot convert yields null, which the worker logs and skips.
        if (uri == null) {
            return null;
        }
        try {
            // Connect and socket timeouts are each 30 seconds.
            org.apache.http.HttpResponse httpResponse = Request.Get(uri).connectTimeout(30 * 1000).socketTimeout(30 * 1000).execute().returnResponse();
            String responseContent = IoUtils.readString(httpResponse.getEntity().getContent());
            // Any status code is returned here; the worker skips those other than 200.
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Header[] headers = httpResponse.getAllHeaders();
            return new HttpResponse(responseContent, headers, statusCode);
        } catch (Exception e) {
            log.error("", e);
            // Rethrown after logging so the worker's exception handlers still receive it.
            throw e;
        }
    }
}
