/*
 * Adds even gaps between grid cells in a RecyclerView by turning each item's adapter position into
 * a column and sharing the spacing across columns.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration{

    private final int spanCount;
    private final int spacing;
    private final boolean vertical;

    public GridSpacingDecoration(int spanCount, int spacing, boolean vertical) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Column is position modulo spanCount; with 3 spans, position 4 is in column 1.
        int column = position % spanCount;
        if (vertical) {
            // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 30/10, 20/20
            // and 10/30, so outer edges and inner gaps all come to 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top gap; every row gets a bottom gap.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Here outer edges get no gap: with spanCount 3 and spacing 30, left/right are 0/20,
            // 10/10 and 20/0, so each inner gap is 20.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Every row after the first is separated from the one above by spacing.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

}
