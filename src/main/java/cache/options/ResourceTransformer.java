/*
 * Transforms a Resource to a given size and feeds a cache-key digest.
 */
package cache.options;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceTransformer extends KeyDigestable {
    Resource transform(Context context, Resource resource, int width, int height);
}
