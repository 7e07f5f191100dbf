/*
 * Tests HttpClientDownloader against a PageServer: content, status and headers of a fetched page,
 * a 404 status for a path with no page, null for a string that isn't a url, and an IOException for
 * a refused connection.
 */
package zenvirix.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

import zenvirix.PageServer;
import zenvirix.entity.HttpResponse;

public class HttpClientDownloaderTest {
    private final HttpClientDownloader downloader = new HttpClientDownloader();

    @Test
    public void returnsContentHeadersAndStatusOfEscapedUrl() throws Exception {
        try (PageServer server = new PageServer()) {
            // The space and the non-ASCII letter in the path check that the downloader escapes the
            // url before sending it.
            server.page("/a b/é", 200, "<p>héllo</p>");
            HttpResponse response = downloader.download(server.url("/a b/é"));

            assertEquals("<p>héllo</p>", response.getContent());
            assertEquals(200, response.getStatusCode());
            // The server capitalizes only the first letter of a header name, so the test looks for
            // "Content-type".
            assertTrue(Arrays.toString(response.getHeaders()).contains("Content-type: text/html; charset=utf-8"));
            assertEquals(404, downloader.download(server.url("/none")).getStatusCode());
        }
    }

    @Test
    public void givesNullForNonUriAndRethrowsRefusedConnection() throws Exception {
        // convertToUri gives null for this string, and the test expects download to pass that null
        // back rather than throw.
        assertNull(downloader.download("not a url"));
        assertThrows(IOException.class, () -> downloader.download(PageServer.refusedUrl()));
    }
}
