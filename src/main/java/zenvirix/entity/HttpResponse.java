/*
 * Immutable holder for one downloaded page, keeping the body text, the response headers and the
 * numeric status code exactly as they were passed to the constructor.
 */
package zenvirix.entity;

import org.apache.http.Header;

/**
 * One downloaded answer: its content, headers and status code.
 */
public class HttpResponse {
    private final String content;
    private final Header[] headers;
    private final int statusCode;

    public HttpResponse(String content, Header[] headers, int statusCode) {
        this.content = content;
        // The array is stored and returned as given, so a caller changing its elements changes
        // this response.
        this.headers = headers;
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
