/*
 * Turns a url string into a URI whose characters are all ASCII, logging a warning and giving null
 * when that fails.
 */
package zenvirix.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Url helpers for the downloader.
 */
public class UrlUtils {
    private static final Logger log = LoggerFactory.getLogger(UrlUtils.class);

    /**
     * Returns the URI for a url string, with characters a URI must escape (a space, non-ASCII
     * letters) escaped, or null when the string can't be converted.
     */
    public static URI convertToUri(String str) {
        try {
            URI uri;
            try {
                uri = new URI(str);
            } catch (URISyntaxException e) {
                // The multi-argument constructor quotes the characters that a URI can't hold.
                URL url = new URL(str);
                uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            }
            // toASCIIString percent-encodes non-ASCII characters as UTF-8, so "é" becomes
            // "%C3%A9".
            return new URI(uri.toASCIIString());
        } catch (MalformedURLException | URISyntaxException e) {
            // Reached when a string such as "not a url" has no protocol, or when a rebuilt string
            // still won't parse.
            log.warn("can't convert {} to a URI", str);
            return null;
        }
    }
}
