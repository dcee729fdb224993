package app.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.k;

import java.io.File;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public abstract class ImageLoader {
    /**
     * A null or empty uri shows the placeholder immediately.
     */
    public static void loadImage(final Context context, final String uri, final ImageView imageView) {
        if (uri == null || uri.isEmpty()) {
            imageView.setImageResource(R.drawable.ic_image);
            return;
        }
        // Posted so the view has been laid out. A view with zero width or height falls back to
        // 1080 by 1080.
        imageView.post(() -> {
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            if (width == 0 || height == 0) {
                width = 1080;
                height = 1080;
            }
            k request;

            // content URIs are parsed, http and https are passed as strings, and anything else is
            // treated as a file path.
            if (uri.startsWith("content://")) {
                request = (k) com.bumptech.glide.b_2.u(context).q(Uri.parse(uri)).V(width, height);
            } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
                request = (k) com.bumptech.glide.b_2.u(context).t(uri).V(width, height);
            } else {
                File file = new File(uri);
                request = (k) com.bumptech.glide.b_2.u(context).r(file).V(width, height);
            }
            ((k) ((k) request.k()).W(R.drawable.ic_image)).z0(imageView);
        });
    }
}
