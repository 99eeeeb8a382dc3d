// Stand-in for the Go library's login task (see ShadowWa): cancel stops the login page.
package stub.wa;

import com.sun.net.httpserver.HttpServer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import wa.Task;

@Implements(Task.class)
public class ShadowTask {
  HttpServer server;

  @Implementation
  protected void cancel() {
    ShadowWa.stopLogin(server);
  }
}
