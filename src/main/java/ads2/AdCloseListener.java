package ads2;

/**
 * Told when the native ad of a slot is clicked.
 */
public interface AdCloseListener {

    void onAdClicked();
}
