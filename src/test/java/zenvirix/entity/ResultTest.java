/*
 * Checks that a Result built from parsed HTML and a base url resolves links, filters them by
 * pattern and reads fields by CSS selector.
 */
package zenvirix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.jsoup.Jsoup;
import org.junit.Test;

public class ResultTest {

    @Test
    public void keepsMatchingAbsoluteLinksAndFirstNonEmptyField() {
        Result result = new Result(Jsoup.parse("<h1>Title</h1><p class='empty'></p>"
                + "<a href='next'>n</a><a href='http://other.test/'>o</a><a href='/x'>x</a>", "http://site.test/dir/page"));
        result.addTargetUrl("^http://site\\.test/");
        // The selectors are tried in order: h2 matches nothing, p.empty has empty text, so h1
        // supplies "Title".
        result.addField("title", "h2", "p.empty", "h1");
        // A second addField under the same name is expected to leave the first value in place.
        result.addField("title", "h3");

        assertEquals(Arrays.asList("http://site.test/dir/next", "http://site.test/x"), result.getTargetUrls());
        assertEquals("Title", result.getField("title"));
        assertEquals("Title", result.getElementText("h1"));
        assertTrue(result.html().startsWith("<h1>Title</h1>"));
        assertEquals("http://site.test/dir/page", result.baseUri());
    }
}
