/*
 * Holds the views of one app row in the app-lock expandable list. They are looked up once when the
 * holder is created, so binding code can set icon, name and lock state without searching the
 * layout again.
 */
package d9;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.expandable.ChildViewHolderBase;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/** App row of the app-lock list (layout item_apps_lock). */
public class AppChildViewHolder extends ChildViewHolderBase {
    public View itemContainer;
    public ImageView appIcon;
    public TextView appName;
    public View lockButton;
    public ImageView lockIcon;
    public View bottomSpace;

    public AppChildViewHolder(View view) {
        // Views missing from the inflated layout come back null from findViewById.
        super(view);
        itemContainer = view.findViewById(R.id.view_item_container);
        appIcon = view.findViewById(R.id.img_app_icon);
        appName = view.findViewById(R.id.tv_app_name);
        lockButton = view.findViewById(R.id.btn_lock);
        lockIcon = view.findViewById(R.id.img_lock);
        bottomSpace = view.findViewById(R.id.view_bottom_space);
    }
}
