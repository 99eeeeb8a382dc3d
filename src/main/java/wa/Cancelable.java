/*
 * Single-operation contract for stopping something already started; Task implements it.
 */
package wa;

public interface Cancelable {
  void cancel();
}
