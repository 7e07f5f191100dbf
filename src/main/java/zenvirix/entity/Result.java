/*
 * Wraps one parsed page for a processor. addField copies element text chosen by CSS selectors into
 * a data map, and addTargetUrl adds the page's links that match a regex to a list the worker later
 * queues in the scheduler. Compiled patterns are cached in a map shared by every instance and
 * thread.
 */
package zenvirix.entity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Result {
    private final Document document;
    private List<String> targetUrls = new LinkedList<>();
    private Map<String, String> data = new HashMap<>(8);
    /**
     * Static and concurrent because workers on several threads share it; two threads may both
     * compile a new regex, and the later put replaces the earlier.
     */
    private final static Map<String, Pattern> patternCache = new ConcurrentHashMap<>(8);

    public Result(Document document) {
        this.document = document;
    }

    public List<String> getTargetUrls() {
        return targetUrls;
    }

    public void addTargetUrl(String regex) {
        Pattern pattern = patternCache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            patternCache.put(regex, pattern);
        }
        final Pattern finalPattern = pattern;
        List<String> filteredLinks = getAllLinks().stream()
                .filter(link -> {
                    Matcher matcher = finalPattern.matcher(link);
                    return matcher.find();
                })
                .collect(Collectors.toList());
        // A link found several times, or matched by several calls, is added each time.
        targetUrls.addAll(filteredLinks);
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Selectors are tried in order; the first one giving non-empty text sets the field, and if
     * none do the field stays absent.
     */
    public void addField(String name, String... cssQueries) {
        for (String cssQuery : cssQueries) {
            String text = getElementText(cssQuery);
            if (text != null && !text.isEmpty()) {
                data.put(name, text);
                return;
            }
        }

    }

    public String getField(String name) {
        return data.get(name);
    }

    public String getElementText(String cssQuery) {
        Element element = document.select(cssQuery).first();
        // Only the first matching element counts.
        return element == null ? null : element.text();
    }

    public String html() {
        return document.body().html();
    }

    public String baseUri() {
        return document.baseUri();
    }

    private List<String> getAllLinks() {
        // abs:href resolves each href against the base uri given to Jsoup.parse.
        return document.select("a[href]")
                       .eachAttr("abs:href");
    }
}
