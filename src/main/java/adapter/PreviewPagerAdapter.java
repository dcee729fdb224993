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

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/** Pages of the full-screen duplicate-photo preview (ViewPager2). */
public class PreviewPagerAdapter extends RecyclerView.Adapter<PreviewPagerAdapter.Holder> {
    private final List<ScanItem> items;
    private final Context context;

    public PreviewPagerAdapter(List<ScanItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.img_preview);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_page, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Glide.with(context).load(new File(items.get(position).path)).fitCenter().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
