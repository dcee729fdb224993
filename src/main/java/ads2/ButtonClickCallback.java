package ads2;

/**
 * Single-method callback that signals an operation finished (the native text button's action).
 */
public interface ButtonClickCallback {

    void onComplete();
}
