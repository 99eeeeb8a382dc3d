/*
 * Callbacks passed to Wa.reconnect, receiving session bytes, connection and login notices,
 * contacts, acknowledgements, text messages and errors.
 */
package wa;

public interface WhatsAppHandler {
  void saveSession(byte[] p0);

  void notifyConnection(boolean p0);

  void notifyLogIn(boolean p0);

  void notifyStopService();

  void error(Exception p0);

  void handleContacts(String p0);

  void messageAck(String p0, String p1, String p2);

  void textMessage(String p0);
}
