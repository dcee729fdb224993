/*
 * Callback for reporting a change of x and y offset and a change of scale factor.
 */
package app.junk.ui;

public interface OffsetListener {

    void onOffsetChanged(int offsetX, int offsetY);

    void onScaleChanged(double newScale);
}
