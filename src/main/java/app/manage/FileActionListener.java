/*
 * Callbacks an adapter fires when a row's check state toggles or when the row itself is tapped.
 */
package app.manage;

import app.info.AppInfo;

public interface FileActionListener {
    void onItemChecked(int pos, boolean isCheck);
    void onItemClick(AppInfo info, int displayMode);
}
