/*
 * Java handle for a Go-side contact record with a name and a number, both read and written through
 * native accessors. Equality, hashing and toString fetch the current values from Go on each call
 * rather than caching them, so their results follow any change made on either side.
 */
package wa;

import go.Seq;

public final class Contact implements Seq.Proxy {
  static {
    // Forces Wa's static initializer, which touches Seq and runs the native _init, before any
    // native member here is used.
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
  Contact(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  public Contact() {
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }

  private static native int __New();

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Contact)) {
      return false;
    }
    Contact that = (Contact) o;
    String thisName = this.getName();
    String thatName = that.getName();
    if (thisName == null) {
      if (thatName != null) {
      	return false;
      }
    } else if (!thisName.equals(thatName)) {
      return false;
    }
    String thisNumber = this.getNumber();
    String thatNumber = that.getNumber();
    if (thisNumber == null) {
      if (thatNumber != null) {
      	return false;
      }
    } else if (!thisNumber.equals(thatNumber)) {
      return false;
    }
    return true;
  }

  @Override public int hashCode() {
    return java.util.Arrays.hashCode(new Object[] {
        this.getName(), this.getNumber()
    });
  }

  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Contact").append("{");
    // Each field ends with a comma, so a contact named Ann with number 12 prints
    // Contact{Name:Ann,Number:12,}.
    b.append("Name:").append(this.getName()).append(",");
    b.append("Number:").append(this.getNumber()).append(",");
    return b.append("}").toString();
  }

  public final native void setName(String v);

  public final native String getName();

  public final native void setNumber(String v);

  public final native String getNumber();
}
