/*
 * Starts a four-thread crawl from a fixed entry page, following links to the same host and
 * collecting each page's title and summary text.
 */
package zenvirix.example;

import zenvirix.Buggy;

public class BaiduBaikeDemo {
    public static void main(String[] args) {
        Buggy buggy = new Buggy();
        buggy.withEntry("http://baike.baidu.com")
             .thread(4)
             .setProcessor(result -> {
                 result.addTargetUrl("http[s]?://baike.baidu.com/");
                 result.addField("title", "dd.lemmaWgt-lemmaTitle-title > h1");
                 result.addField("summary", "div.lemma-summary");
                 return result;
             })
             .start();
    }
}
