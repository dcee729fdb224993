package app.expandable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Header row of an expandable list. A click on the row (or on any view the subclass hands this
 * listener) toggles its group.
 */
public class GroupViewHolderBase extends RecyclerView.ViewHolder implements View.OnClickListener {
    /** Told when the header is clicked; the adapter sets itself here. */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPosition);
    }

    private OnGroupClickListener groupClickListener;

    public GroupViewHolderBase(View view) {
        super(view);
        view.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.groupClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (this.groupClickListener != null) {
            this.groupClickListener.onGroupClick(getAdapterPosition());
        }
    }
}
