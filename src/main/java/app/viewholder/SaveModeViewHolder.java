/*
 * Holds the views of one saving-mode list row: the row button, a check box with its icon, an edit
 * button and two name texts, plus a detail panel of per-setting icons and texts. Every reference
 * is resolved once in the constructor.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class SaveModeViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout itemButton;
    public LinearLayout checkBoxItem;
    public ImageView checkIcon;
    public LinearLayout editButton;
    public TextView modeName, modeNameContent;

    //View detail
    public LinearLayout detailView;
    public ImageView wifiIcon;
    public ImageView bluetoothIcon;
    public ImageView syncIcon;
    public ImageView brightnessIcon;
    public TextView brightnessText;
    public TextView screenTimeoutText;
    public ImageView hapticIcon;
    public ImageView soundIcon;

    /**
     * Any id missing from the inflated layout leaves its field null.
     */
    public SaveModeViewHolder(View itemView) {
        super(itemView);
        itemButton = itemView.findViewById(R.id.btn_item_save);
        modeName = itemView.findViewById(R.id.save_mode_name);
        modeNameContent = itemView.findViewById(R.id.save_mode_name_content);
        checkBoxItem = itemView.findViewById(R.id.check_box_item);
        checkIcon = itemView.findViewById(R.id.icon_image_check);
        editButton = itemView.findViewById(R.id.btn_edit);

        //Detail view
        detailView = itemView.findViewById(R.id.view_detail);
        wifiIcon = itemView.findViewById(R.id.img_wifi);
        bluetoothIcon = itemView.findViewById(R.id.img_bluetooth);
        syncIcon = itemView.findViewById(R.id.img_sync);
        brightnessIcon = itemView.findViewById(R.id.img_brightness);
        brightnessText = itemView.findViewById(R.id.tv_brightness);
        screenTimeoutText = itemView.findViewById(R.id.tv_screen_timeout);
        hapticIcon = itemView.findViewById(R.id.img_haptic);
        soundIcon = itemView.findViewById(R.id.img_sound);
    }
}
