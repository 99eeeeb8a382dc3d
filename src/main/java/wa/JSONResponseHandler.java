/*
 * Callback receiving either an upload's string result or an exception.
 */
package wa;

public interface JSONResponseHandler {
  void error(Exception p0);

  void response(String p0);
}
