/*
 * Callback pair receiving either a boolean result or an exception.
 */
package wa;

public interface BoolResponseHandler {
  void error(Exception p0);

  void response(boolean p0);
}
