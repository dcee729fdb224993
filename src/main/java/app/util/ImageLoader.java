/*
 * Loads an image string into an ImageView with Glide, choosing the source type by the string's
 * prefix and sizing the request to the view. A null or empty string shows the placeholder drawable
 * at once without starting Glide.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public abstract class ImageLoader {
    public static void loadImage(final Context context, final String uri, final ImageView imageView) {
        if (uri == null || uri.isEmpty()) {
            imageView.setImageResource(R.drawable.ic_image);
            return;
        }
        // Posting defers until the view has been laid out, so its width and height are usually
        // known.
        imageView.post(() -> {
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            if (width == 0 || height == 0) {
                // A view still unmeasured gets a fixed 1080 × 1080 target instead of a zero-size
                // request.
                width = 1080;
                height = 1080;
            }
            RequestBuilder request;

            if (uri.startsWith("content://")) {
                request = (RequestBuilder) Glide.with(context).load(Uri.parse(uri)).override(width, height);
            } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
                request = (RequestBuilder) Glide.with(context).load(uri).override(width, height);
            } else {
                File file = new File(uri);
                request = (RequestBuilder) Glide.with(context).load(file).override(width, height);
            }
            ((RequestBuilder) ((RequestBuilder) request.centerCrop()).placeholder(R.drawable.ic_image)).into(imageView);
        });
    }
}
