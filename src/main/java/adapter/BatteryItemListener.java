/*
 * Receives list row events by index: click, long click and switch.
 */
package adapter;

public interface BatteryItemListener {
    void onItemClicked(int index);

    void onItemLongClicked(int index);

    void onItemSwitched(int index);
}
