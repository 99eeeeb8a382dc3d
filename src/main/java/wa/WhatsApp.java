/*
 * Java handle for a Go-side object offering error handling, JSON message handling and a
 * synchronous-call query, each implemented natively. It keeps only a reference number, registered
 * with Seq in either constructor, so equality depends on type alone.
 */
package wa;

import go.Seq;

public final class WhatsApp implements Seq.Proxy {
  static {
    Wa.touch();
  }

  private final int refnum;

  @Override
  public final int incRefnum() {
    Seq.incGoRef(refnum, this);
    return refnum;
  }

  /**
   * Creates a new instance wrapping an object with the given reference number.
   * Used internally by Go.
   */
  WhatsApp(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  public WhatsApp() {
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }

  private static native int __New();

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof WhatsApp)) {
      return false;
    }
    WhatsApp that = (WhatsApp) o;
    return true;
  }

  @Override public int hashCode() {
    return java.util.Arrays.hashCode(new Object[] {
        
    });
  }

  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("WhatsApp").append("{");
    
    return b.append("}").toString();
  }

  public native void handleError(Exception p0);

  public native void handleJsonMessage(String p0);

  /**
   * The answer comes from the Go object on each call; nothing is cached in Java.
   */
  public native boolean shouldCallSynchronously();

}
