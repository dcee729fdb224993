package app.expandable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Child row of an expandable list.
 */
public class ChildViewHolderBase extends RecyclerView.ViewHolder {
    public ChildViewHolderBase(View view) {
        super(view);
    }
}
