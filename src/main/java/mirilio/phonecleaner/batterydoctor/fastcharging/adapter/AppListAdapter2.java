/*
 * Binds each app's icon, name and type with one action button whose label and effect depend on
 * which of the two lists the adapter serves. The button passes the row's current position to the
 * activity, which owns the move between lists; the adapter only reads the shared list it was
 * given.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityIgnoreApp;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;

/**
 * The two lists of the ignore-list screen: in the ignored list a row's button takes the app off the
 * list, in the other list it adds the app.
 */
public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppHolder> {
    private final ActivityIgnoreApp activity;
    /**
     * The same list object the activity holds; the click indexes refer to it.
     */
    private final ArrayList<AppItem> apps;
    /**
     * True for the ignored list: the button reads remove and calls unignoreApp; false gives add
     * and ignoreApp.
     */
    private final boolean ignoredList;

    public AppListAdapter2(ActivityIgnoreApp activity, ArrayList<AppItem> apps, boolean ignoredList) {
        this.activity = activity;
        this.apps = apps;
        this.ignoredList = ignoredList;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_ignore, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        AppItem item = apps.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.type.setText(item.type);
        holder.action.setText(ignoredList ? R.string.remove : R.string.add);
        holder.action.setOnClickListener(v -> {
            // Read at click time, since rows shift as apps move between lists and the bound
            // position may be stale.
            int at = holder.getAdapterPosition();
            // A row being removed or not yet laid out has no position, so the tap is dropped.
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (ignoredList) {
                activity.unignoreApp(at);
            } else {
                activity.ignoreApp(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView type;
        final TextView action;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.tv_app_name);
            type = view.findViewById(R.id.tv_app_type);
            action = view.findViewById(R.id.btn_app_action);
        }
    }
}
