/*
 * Declares a Density-extending scope of float and long getters and setters, plus Shape, boolean
 * and RenderEffect setters. Its default setters A, E, g and t ignore their input.
 */
package androidx.compose.ui.graphics;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.layout.PlacementScopeMarker;
import androidx.compose.ui.unit.Density;

@PlacementScopeMarker
public interface GraphicsLayerScope extends Density {
  default void A(long value) {
  }

  default void E(long value) {
  }

  /**
   * Returns Size.b.a() no matter what the other methods were given.
   */
  default long b() {
    return Size.b.a();
  }

  default void g(RenderEffect effect) {
  }

  default void t(int value) {
  }

  float C();

  void D(boolean value);

  void G1(Shape shape);

  float H();

  void I(float value);

  float P();

  float Q();

  float R();

  float V();

  void c(float value);

  void e(float value);

  void f(float value);

  void h(float value);

  void i(float value);

  void j(float value);

  void k(float value);

  void l(float value);

  void m(float value);

  float u();

  float x();

  long x0();

  void z0(long value);

  final class DefaultImpls {
  }
}
