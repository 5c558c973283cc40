/*
 * Keeps a running total in x, which inc raises by y and returns.
 */
package p;
public class A {
  int x;
  /**
   * From x = 2, inc(3) stores 5 in x and returns 5.
   */
  int inc(int y) { x = x + y; return x; }
}
