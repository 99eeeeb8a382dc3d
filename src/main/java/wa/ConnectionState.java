/*
 * Java handle for a Go-side object that exposes no fields to Java. Each instance holds a reference
 * number registered with Seq. The number is either newly allocated by __New or handed over from
 * Go. Seq keeps that Go reference tied to the Java object's lifetime.
 */
package wa;

import go.Seq;

public final class ConnectionState implements Seq.Proxy {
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
  ConnectionState(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  public ConnectionState() {
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }

  private static native int __New();

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof ConnectionState)) {
      return false;
    }
    ConnectionState that = (ConnectionState) o;
    return true;
  }

  /**
   * Hashing an empty array always yields 1, which matches an equality that compares no fields.
   */
  @Override public int hashCode() {
    return java.util.Arrays.hashCode(new Object[] {
        
    });
  }

  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("ConnectionState").append("{");
    
    return b.append("}").toString();
  }
}
