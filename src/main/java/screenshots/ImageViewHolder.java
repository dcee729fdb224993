/*
 * Holds the views of one screenshot grid cell, looked up once by ID from the inflated item layout
 * so each bind can reuse them without further lookups.
 */
package screenshots;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumb;
    public CheckBox checkBox;
    public TextView sizeText;
    public View button;

    public ImageViewHolder(@NonNull View itemView) {
        super(itemView);
        // The clickable area that ImageAdapter wires to photo clicks.
        this.button = itemView.findViewById(R.id.btn_item);
        this.thumb = itemView.findViewById(R.id.imageThumb);
        this.checkBox = itemView.findViewById(R.id.checkBox);
        this.sizeText = itemView.findViewById(R.id.tv_img_size);
    }
}
