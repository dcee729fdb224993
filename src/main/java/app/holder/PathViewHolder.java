/*
 * Keeps a row's root view and its path TextView, found once, so an adapter can bind path strings
 * without repeated lookups.
 */
package app.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class PathViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public TextView pathView;

    public PathViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.pathView = (TextView) view.findViewById(R.id.tv_path);
    }
}
