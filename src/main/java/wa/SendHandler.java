/*
 * Callback receiving two strings after Message.send, or an exception.
 */
package wa;

public interface SendHandler {
  void error(Exception p0);

  void response(String p0, String p1);
}
