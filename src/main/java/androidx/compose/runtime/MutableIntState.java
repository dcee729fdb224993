/*
 * Routes boxed Integer access to int methods: setValue unboxes into i, which calls f, and getValue
 * boxes getIntValue.
 */
package androidx.compose.runtime;

@Stable
public interface MutableIntState extends IntState, MutableState<Integer> {
  @Override
  int getIntValue();

  default void i(int value) {
    this.f(value);
  }

  @Override
  default void setValue(Integer value) {
    i(value.intValue());
  }

  @Override
  default Integer getValue() {
    return getIntValue();
  }

  void f(int newValue);

  final class DefaultImpls {
  }
}
