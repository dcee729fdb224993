/*
 * Signals that an operation has finished, carrying no result data.
 */
package app.batteryhistory;

public interface Callback {

    public void onComplete();
}
