/*
 * Callback that receives a raw ArrayList of items through onItems.
 */
package app.listener;

import java.util.ArrayList;

public interface ArrayListCallback {
    void onItems(ArrayList items);
}
