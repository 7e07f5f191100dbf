/*
 * Receives each processed Result after its target urls are queued.
 */
package zenvirix.pipeline;

import zenvirix.entity.Result;

public interface IPipeline {
    void handle(Result result);
}
