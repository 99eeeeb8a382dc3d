/*
 * Java handle for a Go-side message described by seven string fields: broadcast ID, number,
 * message type, text, caption, media and thumb. Callers fill the fields through the native
 * setters, then call send with a SendHandler, which receives either two strings or an exception.
 * Every accessor crosses into Go, so equals, hashCode and toString read all seven fields fresh on
 * each call.
 */
package wa;

import go.Seq;

public final class Message implements Seq.Proxy {
  static {
    Wa.touch();
  }

  /**
   * Reference number of the Go-side message; incRefnum returns this same number after Seq
   * increments its count.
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
  Message(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  public Message() {
    this.refnum = __New();
    Seq.trackGoRef(refnum, this);
  }

  private static native int __New();

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Message)) {
      return false;
    }
    Message that = (Message) o;
    // Fields are compared in declaration order and the method returns at the first mismatch, so
    // later getters are not called once one field differs.
    String thisBroadcastID = this.getBroadcastID();
    String thatBroadcastID = that.getBroadcastID();
    // Two nulls count as equal, while null against a non-null value is a mismatch; for example, a
    // null broadcast ID on both sides passes this check.
    if (thisBroadcastID == null) {
      if (thatBroadcastID != null) {
      	return false;
      }
    } else if (!thisBroadcastID.equals(thatBroadcastID)) {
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
    String thisMessageType = this.getMessageType();
    String thatMessageType = that.getMessageType();
    if (thisMessageType == null) {
      if (thatMessageType != null) {
      	return false;
      }
    } else if (!thisMessageType.equals(thatMessageType)) {
      return false;
    }
    String thisText = this.getText();
    String thatText = that.getText();
    if (thisText == null) {
      if (thatText != null) {
      	return false;
      }
    } else if (!thisText.equals(thatText)) {
      return false;
    }
    String thisCaption = this.getCaption();
    String thatCaption = that.getCaption();
    if (thisCaption == null) {
      if (thatCaption != null) {
      	return false;
      }
    } else if (!thisCaption.equals(thatCaption)) {
      return false;
    }
    String thisMedia = this.getMedia();
    String thatMedia = that.getMedia();
    if (thisMedia == null) {
      if (thatMedia != null) {
      	return false;
      }
    } else if (!thisMedia.equals(thatMedia)) {
      return false;
    }
    String thisThumb = this.getThumb();
    String thatThumb = that.getThumb();
    if (thisThumb == null) {
      if (thatThumb != null) {
      	return false;
      }
    } else if (!thisThumb.equals(thatThumb)) {
      return false;
    }
    return true;
  }

  @Override public int hashCode() {
    // Uses the same seven fields as equals, in the same order, so messages that compare equal also
    // hash alike.
    return java.util.Arrays.hashCode(new Object[] {
        this.getBroadcastID(), this.getNumber(), this.getMessageType(), this.getText(), this.getCaption(), this.getMedia(), this.getThumb()
    });
  }

  @Override public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("Message").append("{");
    b.append("BroadcastID:").append(this.getBroadcastID()).append(",");
    b.append("Number:").append(this.getNumber()).append(",");
    b.append("MessageType:").append(this.getMessageType()).append(",");
    b.append("Text:").append(this.getText()).append(",");
    b.append("Caption:").append(this.getCaption()).append(",");
    b.append("Media:").append(this.getMedia()).append(",");
    // Every field, even the last, is followed by a comma, giving output such as
    // Message{BroadcastID:null,Number:1,...,Thumb:null,}.
    b.append("Thumb:").append(this.getThumb()).append(",");
    return b.append("}").toString();
  }

  public final native void setBroadcastID(String v);

  public final native String getBroadcastID();

  public final native void setNumber(String v);

  public final native String getNumber();

  public final native void setMessageType(String v);

  public final native String getMessageType();

  public final native void setText(String v);

  public final native String getText();

  public final native void setCaption(String v);

  public final native String getCaption();

  public final native void setMedia(String v);

  public final native String getMedia();

  public final native void setThumb(String v);

  public final native String getThumb();

  /**
   * Returns nothing, so any outcome is reported through the handler's response or error method.
   */
  public native void send(SendHandler p0);

}
