// Stand-in for the Go library's message (see ShadowWa): holds each message's fields, and send
// goes through the in-memory server.
package stub.wa;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import wa.Message;
import wa.SendHandler;

@Implements(Message.class)
public class ShadowMessage {
  String broadcastID;
  String number;
  String messageType;
  String text;
  String caption;
  String media;
  String thumb;

  @Implementation
  protected void setBroadcastID(String v) {
    broadcastID = v;
  }

  @Implementation
  protected String getBroadcastID() {
    return broadcastID;
  }

  @Implementation
  protected void setNumber(String v) {
    number = v;
  }

  @Implementation
  protected String getNumber() {
    return number;
  }

  @Implementation
  protected void setMessageType(String v) {
    messageType = v;
  }

  @Implementation
  protected String getMessageType() {
    return messageType;
  }

  @Implementation
  protected void setText(String v) {
    text = v;
  }

  @Implementation
  protected String getText() {
    return text;
  }

  @Implementation
  protected void setCaption(String v) {
    caption = v;
  }

  @Implementation
  protected String getCaption() {
    return caption;
  }

  @Implementation
  protected void setMedia(String v) {
    media = v;
  }

  @Implementation
  protected String getMedia() {
    return media;
  }

  @Implementation
  protected void setThumb(String v) {
    thumb = v;
  }

  @Implementation
  protected String getThumb() {
    return thumb;
  }

  @Implementation
  protected void send(SendHandler handler) {
    ShadowWa.send(this, handler);
  }
}
