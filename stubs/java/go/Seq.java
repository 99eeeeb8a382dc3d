// Stand-in for gomobile's go.Seq (the Go library's libgojni can't be had here): only the members
// that the wa bindings call. The real one loads the native library and ties each Go object's
// lifetime to its Java wrapper; here there is no Go side, as the wa natives are Robolectric
// shadows (stubs/shadows), so there is nothing to load or track.
package go;

public class Seq {
  public static void touch() {}

  /** A Java wrapper of a Go object. */
  public interface Proxy {
    int incRefnum();
  }

  public static void incGoRef(int refnum, Proxy obj) {}

  public static void trackGoRef(int refnum, Proxy obj) {}
}
