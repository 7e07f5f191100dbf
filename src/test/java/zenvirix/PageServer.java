package zenvirix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves the tests' pages on 127.0.0.1 and a free port, and counts the requests for each path.
 * A path with no page is answered with 404.
 */
public class PageServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public PageServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath gives the decoded path, so a request for "/a%20b/%C3%A9" matches the key "/a
            // b/é".
            String path = exchange.getRequestURI().getPath();
            // Counting comes before the page lookup, so requests for paths with no page are
            // counted too.
            hits.merge(path, 1, Integer::sum);
            byte[] body = bodies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // Paths with no page get status 404 and an empty body; for this server a length of 0
            // means chunked output, which still ends with no content.
            exchange.sendResponseHeaders(statuses.getOrDefault(path, 404), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public PageServer page(String path, int status, String body) {
        statuses.put(path, status);
        bodies.put(path, body);
        return this;
    }

    /**
     * The port is read from the running server, so every call gives the same base for this
     * instance.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A url on 127.0.0.1 at a port where nothing listens. */
    public static String refusedUrl() throws IOException {
        // The socket is closed on return, leaving a port that was free a moment ago with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }
}
