/*
 * Receives download exceptions with the crawler and the worker that caught them.
 */
package zenvirix.exception;

import zenvirix.Buggy;

public interface IExceptionHandler {
    void handle(Exception e, Buggy context, Buggy.Worker target);
}
