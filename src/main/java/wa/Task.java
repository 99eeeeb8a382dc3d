/*
 * Java handle for a Go-side task that Wa.login returns and that can be stopped through the
 * Cancelable contract. Apart from its reference number it exposes no state, so equality and
 * hashing depend on type alone.
 */
package wa;

import go.Seq;

public final class Task implements Seq.Proxy,  Cancelable {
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
  Task(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  public Task() {
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }

  private static native int __New();

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Task)) {
      return false;
    }
    Task that = (Task) o;
    return true;
  }

  @Override public int hashCode() {
    return java.util.Arrays.hashCode(new Object[] {
        
    });
  }

  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Task").append("{");
    
    return b.append("}").toString();
  }

  /**
   * Delegates to the Go object behind refnum; the Java side keeps no cancelled flag.
   */
  @Override public native void cancel();

}
