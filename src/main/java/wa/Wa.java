/*
 * Package entry point exposing static native operations for checking a number, logging in,
 * reconnecting with session bytes, uploading data, disconnecting, logging out and setting internet
 * status. Its static initializer touches Seq first and then runs _init. Every other bound class
 * calls touch first, so this ordering happens before any of their native code runs. Results come
 * back through the handler interfaces. The private proxy classes here let Go-side implementations
 * of those interfaces be used as ordinary Java objects.
 */
package wa;

import go.Seq;

public abstract class  Wa {
  static {
    // Seq must be initialized before _init, since _init crosses into native code that uses it.
    Seq.touch();
    _init();
  }

  private Wa() {}

  // touch is called from other bound packages to initialize this package
  public static void touch() {}

  private static native void _init();

  public static native void isWhatsAppNumber(String p0, BoolResponseHandler p1);

  public static native void reconnect(byte[] p0, WhatsAppHandler p1);

  public static native void upload(byte[] p0, String p1, JSONResponseHandler p2);

  /**
   * The only operation here that returns a value: a Task usable as a Cancelable while the handler
   * waits for done or error.
   */
  public static native Task login(String p0, LoginHandler p1);

  public static native void disconnect(BoolResponseHandler p0);

  public static native void logout(BoolResponseHandler p0);

  public static native void setInternetStatus(boolean p0);

  /**
   * Wraps a Go-implemented WhatsAppHandler so Java code can invoke it; each method forwards
   * natively to the object named by refnum.
   */
  private static final class proxyWhatsAppHandler implements Seq.Proxy, WhatsAppHandler {
    private final int refnum;

    @Override
    public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }

    /**
     * Registers with Seq at construction, matching the other proxies and bound classes.
     */
    proxyWhatsAppHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native void saveSession(byte[] p0);

    public native void notifyConnection(boolean p0);

    public native void notifyLogIn(boolean p0);

    public native void notifyStopService();

    public native void error(Exception p0);

    public native void handleContacts(String p0);

    public native void messageAck(String p0, String p1, String p2);

    public native void textMessage(String p0);

  }

  private static final class proxyLoginHandler implements Seq.Proxy, LoginHandler {
    private final int refnum;

    @Override
    public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }

    proxyLoginHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native void done(byte[] p0);

    public native void error(Exception p0);

  }

  private static final class proxySendHandler implements Seq.Proxy, SendHandler {
    private final int refnum;

    @Override
    public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }

    proxySendHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native void response(String p0, String p1);

    public native void error(Exception p0);

  }

  /**
   * Same pattern for Cancelable, letting a Go-side implementation stand in wherever Java expects
   * one.
   */
  private static final class proxyCancelable implements Seq.Proxy, Cancelable {
    private final int refnum;

    @Override
    public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }

    proxyCancelable(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    @Override public native void cancel();

  }

  private static final class proxyJSONResponseHandler implements Seq.Proxy, JSONResponseHandler {
    private final int refnum;

    @Override
    public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }

    proxyJSONResponseHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native void response(String p0);

    public native void error(Exception p0);

  }

  private static final class proxyBoolResponseHandler implements Seq.Proxy, BoolResponseHandler {
    private final int refnum;

    @Override
    public final int incRefnum() {
      Seq.incGoRef(refnum, this);
      return refnum;
    }

    proxyBoolResponseHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public native void response(boolean p0);

    public native void error(Exception p0);

  }

}
