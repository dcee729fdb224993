package ads2;

/**
 * Single-method callback that signals an operation finished.
 */
public interface AdCallback {

    void onComplete();
}
