/*
 * Callback receiving a byte array when login finishes, or an exception.
 */
package wa;

public interface LoginHandler {
  void done(byte[] p0);

  void error(Exception p0);
}
