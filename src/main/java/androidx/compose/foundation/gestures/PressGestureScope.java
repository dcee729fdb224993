/*
 * Declares a Density-extending scope whose only own method takes a SeekChangeListener.
 */
package androidx.compose.foundation.gestures;

import androidx.compose.ui.unit.Density;

import listeners.SeekChangeListener;

public interface PressGestureScope extends Density {
  Object u0(SeekChangeListener pressContext);

  final class DefaultImpls {
  }
}
