package app.manage;

import app.info.AppInfo;

/**
 * Reports a check toggle with its new hidden value, or a row tap with its item and the adapter's
 * current display mode.
 */
public interface FileActionListener {
    void onCheckedChanged(int pos, boolean isCheck);
    void onActionClick(AppInfo info, int displayMode);
}
