/*
 * Shows each app of the host's list with its icon, name and a check mark drawn from its checked
 * flag, and flips that flag when the row is tapped. The list is the host's own object, so the host
 * reads the choices straight from it. After each toggle the adapter calls the host back so its
 * select-all box can follow.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityMemoryBoost;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPhoneCooler;
import mirilio.phonecleaner.batterydoctor.fastcharging.model.AppItem;

/**
 * The checklist of apps on the memory boost and cooler screens: a row tap toggles the app and tells
 * the host screen, which updates its select-all box.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {
    private final Activity activity;
    /**
     * Not copied: changes the host makes to this list must be followed by a notify call here.
     */
    private final ArrayList<AppItem> apps;

    public AppListAdapter(Activity activity, ArrayList<AppItem> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_check, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        AppItem item = apps.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.name);
        holder.check.setImageResource(item.checked ? R.drawable.ic_checked : R.drawable.ic_uncheck);
        // The listener captures this binding's item, and each rebind replaces it with one for the
        // new item.
        holder.itemView.setOnClickListener(v -> {
            item.checked = !item.checked;
            // The current adapter position, not the bound one, so the right row redraws its check
            // mark.
            notifyItemChanged(holder.getAdapterPosition());
            // Any other host only sees the toggle, with nothing to update.
            if (activity instanceof ActivityMemoryBoost) {
                ((ActivityMemoryBoost) activity).updateCheckBoxState();
            } else if (activity instanceof ActivityPhoneCooler) {
                ((ActivityPhoneCooler) activity).updateSelectAllCheckbox();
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
        final ImageView check;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.tv_app_name);
            check = view.findViewById(R.id.img_app_check);
        }
    }
}
