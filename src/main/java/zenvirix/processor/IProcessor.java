/*
 * Fills a Result; the returned object's urls and data are used.
 */
package zenvirix.processor;

import zenvirix.entity.Result;

public interface IProcessor {
    Result process(Result result);
}
