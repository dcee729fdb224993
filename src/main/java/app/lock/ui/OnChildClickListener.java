/*
 * Callback reporting which child, by group and child index, was tapped.
 */
package app.lock.ui;

public interface OnChildClickListener {
    void onChildClick(int groupPostion, int childPosition);
}
