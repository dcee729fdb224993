/*
 * Shows a list of path strings in a RecyclerView, one row per path. onCreateViewHolder inflates
 * the detail path row into a PathViewHolder, and onBindViewHolder passes each holder and position
 * to bindPathRow, which sets the path text and the font. The font is loaded from assets once in
 * the constructor and reused for every row. The adapter keeps the caller's list object itself
 * rather than a copy, and a null list gives zero rows.
 */
package app.junk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.PathViewHolder;

import java.util.ArrayList;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class JunkDetailAdapter extends RecyclerView.Adapter {
    private final ArrayList paths;
    private final Typeface typeface;

    public JunkDetailAdapter(Context context, ArrayList paths) {
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf");
        this.paths = paths;
    }

    public void bindPathRow(PathViewHolder pathViewHolder, int pos) {
        // Each list element must be a CharSequence, such as a String, or the cast throws.
        pathViewHolder.pathView.setText((CharSequence) this.paths.get(pos));
        pathViewHolder.pathView.setTypeface(this.typeface);
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PathViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dialog_junk_clean_detail_path, parent, false));
    }

    @Override
    public int getItemCount() {
        ArrayList arrayList = this.paths;
        // A null list counts as empty, so the RecyclerView binds no rows instead of failing.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPathRow((PathViewHolder) viewHolder, i);
    }
}
