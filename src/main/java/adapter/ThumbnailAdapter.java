package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import app.model.ScanItem;
import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * The photos of one duplicate group: a tap opens the photo, the tick marks it for deletion. In
 * the preview strip (preview = true) the shown photo is framed.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
    private final Context context;
    private final List<ScanItem> items;
    private final int groupIndex;
    private final ThumbnailListener listener;
    private final boolean preview;
    private int selectedPosition = -1;

    public ThumbnailAdapter(Context context, FontManager fontManager, List<ScanItem> items, int groupIndex,
                            ThumbnailListener listener, boolean preview) {
        this.context = context;
        this.items = items;
        this.groupIndex = groupIndex;
        this.listener = listener;
        this.preview = preview;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) notifyItemChanged(old);
        notifyItemChanged(position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image, checkIcon, bestIcon;
        final View checkButton, frame;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.img_thumbnail);
            checkIcon = view.findViewById(R.id.img_check);
            bestIcon = view.findViewById(R.id.img_best);
            checkButton = view.findViewById(R.id.btn_check);
            frame = view.findViewById(R.id.view_selected_frame);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duplicate_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ScanItem item = items.get(position);
        Glide.with(context).load(new File(item.path)).centerCrop().into(holder.image);
        holder.checkIcon.setImageResource(item.checked ? R.drawable.ic_checked_green : R.drawable.ic_uncheck);
        holder.bestIcon.setVisibility(item.isBest ? View.VISIBLE : View.GONE);
        holder.frame.setVisibility(preview && position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.image.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onPhotoClicked(groupIndex, items, pos);
        });
        holder.checkButton.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            items.get(pos).checked = !items.get(pos).checked;
            notifyItemChanged(pos);
            if (listener != null) listener.onSelectionChanged(groupIndex);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
