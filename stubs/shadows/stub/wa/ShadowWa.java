// Stand-in for the Go library behind wa (gomobile's libgojni) and the messaging server it talks
// to, neither of which can be had here: Robolectric shadows of the wa natives that the app calls,
// holding one small in-memory server. Registered in src/test/resources/robolectric.properties.
package stub.wa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import wa.BoolResponseHandler;
import wa.JSONResponseHandler;
import wa.LoginHandler;
import wa.SendHandler;
import wa.Task;
import wa.Wa;
import wa.WhatsAppHandler;

/**
 * The server: accounts (numbers that have the messaging app, with a name), the sessions it has
 * issued, the one connection and its handler, and uploaded media. The login page listens on
 * http://ip:PORT/, PORT being the system property wa.login.port (default 8091).
 */
@Implements(Wa.class)
public class ShadowWa {
  public static final int PORT = Integer.getInteger("wa.login.port", 8091);
  private static final Map<String, String> accounts = new LinkedHashMap<>();
  private static final Map<String, String> sessions = new HashMap<>(); // token -> number
  private static final Map<String, byte[]> media = new HashMap<>();
  private static boolean online = true;
  private static WhatsAppHandler connection;
  private static String connectionToken;
  private static int lastMessageId;
  private static HttpServer loginServer;

  /** Empties the server and stops its login page; a test calls it after each run. */
  public static synchronized void reset() {
    accounts.clear();
    sessions.clear();
    media.clear();
    online = true;
    connection = null;
    lastMessageId = 0;
    stopLogin(loginServer);
  }

  /** Another person who has the messaging app. */
  public static synchronized void addAccount(String number, String name) {
    accounts.put(digits(number), name);
  }

  /** A text from an account to the connected one; false when nobody is connected. */
  public static boolean receiveText(String number, String text) {
    WhatsAppHandler handler = connection;
    if (handler == null) {
      return false;
    }
    try {
      handler.textMessage(new JSONObject().put("Number", digits(number))
          .put("Name", accounts.get(digits(number))).put("Text", text).toString());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  @Implementation
  protected static void setInternetStatus(boolean value) {
    online = value;
    WhatsAppHandler dropped = value ? null : endConnection(false);
    if (dropped != null) {
      dropped.notifyConnection(false);
    }
  }

  @Implementation
  protected static Task login(String ip, LoginHandler handler) {
    Task task = new Task();
    String code = UUID.randomUUID().toString().substring(0, 8);
    try {
      HttpServer server = HttpServer.create(new InetSocketAddress(ip, PORT), 0);
      server.createContext("/", exchange -> {
        Map<String, String> query = query(exchange);
        if (!exchange.getRequestURI().getPath().equals("/scan")) {
          reply(exchange, 200, "Login code: " + code);
        } else if (!code.equals(query.get("code")) || query.get("number") == null) {
          reply(exchange, 403, "Wrong login code");
        } else {
          String number = digits(query.get("number"));
          handler.done(issueSession(number, query.getOrDefault("name", number)));
          reply(exchange, 200, "Logged in as " + number);
        }
      });
      server.start();
      loginServer = server;
      Shadow.<ShadowTask>extract(task).server = server;
    } catch (IOException e) {
      handler.error(e);
    }
    return task;
  }

  static void stopLogin(HttpServer server) {
    if (server != null) {
      server.stop(0);
    }
  }

  private static synchronized byte[] issueSession(String number, String name) {
    accounts.put(number, name);
    String token = UUID.randomUUID().toString();
    sessions.put(token, number);
    try {
      return new JSONObject().put("wid", number + "@s.whatsapp.net").put("token", token)
          .toString().getBytes(StandardCharsets.UTF_8);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  @Implementation
  protected static void reconnect(byte[] session, WhatsAppHandler handler) {
    String token = "";
    String number;
    synchronized (ShadowWa.class) {
      if (!online) {
        handler.error(new Exception("No internet connection"));
        return;
      }
      try {
        token = new JSONObject(new String(session, StandardCharsets.UTF_8)).optString("token");
      } catch (JSONException e) {
        // not a session: refused below
      }
      number = sessions.get(token);
      if (number != null) {
        connection = handler;
        connectionToken = token;
      }
    }
    if (number == null) {
      handler.notifyLogIn(false);
      return;
    }
    handler.notifyConnection(true);
    JSONArray contacts = new JSONArray();
    try {
      for (Map.Entry<String, String> account : accounts.entrySet()) {
        if (!account.getKey().equals(number)) {
          contacts.put(new JSONObject().put("Name", account.getValue()).put("Number", account.getKey()));
        }
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    handler.handleContacts(contacts.toString());
  }

  @Implementation
  protected static void upload(byte[] bytes, String type, JSONResponseHandler handler) {
    if (connection == null) {
      handler.error(new Exception("Not connected"));
      return;
    }
    try {
      StringBuilder sha256 = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
        sha256.append(String.format("%02x", b));
      }
      String url = "mem://media/" + sha256;
      media.put(url, bytes);
      handler.response(new JSONObject().put("url", url).put("type", type)
          .put("length", bytes.length).put("sha256", sha256.toString()).toString());
    } catch (NoSuchAlgorithmException | JSONException e) {
      handler.error(e);
    }
  }

  @Implementation
  protected static void isWhatsAppNumber(String number, BoolResponseHandler handler) {
    if (connection == null) {
      handler.error(new Exception("Not connected"));
    } else {
      handler.response(accounts.containsKey(digits(number)));
    }
  }

  @Implementation
  protected static void disconnect(BoolResponseHandler handler) {
    end(false, handler, WhatsAppHandler::notifyStopService);
  }

  @Implementation
  protected static void logout(BoolResponseHandler handler) {
    end(true, handler, ended -> ended.notifyLogIn(false));
  }

  /** Ends the connection, a logout revoking its session too; the connection's handler hears how. */
  private static void end(boolean revoke, BoolResponseHandler handler, Consumer<WhatsAppHandler> notify) {
    WhatsAppHandler ended = endConnection(revoke);
    if (ended == null) {
      handler.error(new Exception("Not connected"));
      return;
    }
    notify.accept(ended);
    handler.response(true);
  }

  private static synchronized WhatsAppHandler endConnection(boolean revoke) {
    WhatsAppHandler ended = connection;
    connection = null;
    if (ended != null && revoke) {
      sessions.remove(connectionToken);
    }
    return ended;
  }

  /** Sends a message on the connection: its handler hears the acknowledgement. */
  static synchronized void send(ShadowMessage message, SendHandler handler) {
    if (connection == null) {
      handler.error(new Exception("Not connected"));
      return;
    }
    String messageId = String.format("3EB0%08X", ++lastMessageId);
    handler.response(messageId, message.broadcastID);
    String status = accounts.containsKey(digits(message.number)) ? "delivered" : "sent";
    connection.messageAck(messageId, String.valueOf(System.currentTimeMillis() / 1000), status);
  }

  private static String digits(String number) {
    return number == null ? "" : number.replaceAll("\\D", "");
  }

  private static Map<String, String> query(HttpExchange exchange) {
    Map<String, String> query = new HashMap<>();
    String raw = exchange.getRequestURI().getQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      query.put(kv[0], kv.length > 1 ? kv[1] : "");
    }
    return query;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
