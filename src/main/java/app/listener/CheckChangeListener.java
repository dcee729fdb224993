package app.listener;

/** Told that the tick of a row changed. */
public interface CheckChangeListener {
    void onCheckChanged(int position);
}
