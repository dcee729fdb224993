/*
 * Finds each view of a file manager row once, when the holder is built, and exposes it as a public
 * field. The adapter that binds the row can then set text, icons, spacing and the tick without
 * calling findViewById again.
 */
package app.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Row of the file manager list (layout item_manage_file).
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
    /**
     * The top and bottom space and fill views are exposed separately so the binder can change the
     * look of the first and last rows.
     */
    public View itemLayout;
    public View topSpace;
    public View bottomSpace;
    public View topFill;
    public View bottomFill;
    public TextView nameText;
    public TextView sizeText;
    public TextView extensionText;
    public ImageView typeIcon;
    public ImageView thumbnail;
    public ImageView photoIndicator;
    public View checkArea;
    public ImageView checkIcon;

    public FileViewHolder(View view) {
        super(view);
        // findViewById returns null for an id missing from the inflated layout, and that field
        // then stays null.
        this.itemLayout = view.findViewById(R.id.layout_item_file);
        this.topSpace = view.findViewById(R.id.view_space_top);
        this.bottomSpace = view.findViewById(R.id.view_space_bottom);
        this.topFill = view.findViewById(R.id.view_fill_top);
        this.bottomFill = view.findViewById(R.id.view_fill_bottom);
        this.nameText = view.findViewById(R.id.tv_file_name);
        this.sizeText = view.findViewById(R.id.tv_file_size);
        this.extensionText = view.findViewById(R.id.tv_file_extension);
        this.typeIcon = view.findViewById(R.id.img_file_type);
        this.thumbnail = view.findViewById(R.id.img_file_thumb);
        this.photoIndicator = view.findViewById(R.id.img_file_photo);
        // checkArea is the tappable view for ticking a row, and checkIcon beside it displays the
        // tick.
        this.checkArea = view.findViewById(R.id.btn_check_file);
        this.checkIcon = view.findViewById(R.id.img_check_file);
    }
}
