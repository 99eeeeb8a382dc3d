/*
 * Java handle for a Go-side object with no fields exposed to Java. The public constructor asks Go
 * to allocate one through __New. The package-private constructor adopts a reference number passed
 * in from Go, and both register it with Seq.
 */
package wa;

import go.Seq;

public final class InternetStatus implements Seq.Proxy {
  static {
    Wa.touch();
  }

  /**
   * Identifies the Go object; incRefnum bumps its Go-side count before the number is passed back.
   */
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
  InternetStatus(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  public InternetStatus() {
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }

  private static native int __New();

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof InternetStatus)) {
      return false;
    }
    InternetStatus that = (InternetStatus) o;
    return true;
  }

  @Override public int hashCode() {
    return java.util.Arrays.hashCode(new Object[] {
        
    });
  }

  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("InternetStatus").append("{");
    
    return b.append("}").toString();
  }
}
