/*
 * Walks the screen starting from its root windows. collectRootViews takes each visible tracked
 * view from TrackedViewRegistry, keeps each distinct root view once, and orders the roots by Z.
 * traverse then hands each root to the visitor together with the delegate walker, ignoring the
 * view and ignoreAttached it was given.
 */
package view.tracking;

import android.view.View;

import session.TrackedView;

import registry.TrackedViewRegistry;

import viewutil.SessionInfo;
import viewutil.ViewJsonUtils;
import viewutil.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class RootViewCollector implements ViewWalker {

    private final ViewWalker delegate;

    public RootViewCollector(ViewWalker delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject toJson(View view) {

        // Ignores the view and returns a zero rectangle carrying the current session info.
        JSONObject object = ViewJsonUtils.createViewJson(0, 0, 0, 0);
        ViewJsonUtils.putSessionInfo(object, SessionInfo.get());
        return object;
    }

    ArrayList collectRootViews() {
        ArrayList<View> result = new ArrayList<>();

        TrackedViewRegistry registry = TrackedViewRegistry.getInstance();
        if (registry == null) {
            return result;
        }

        Collection<TrackedView> views = registry.getTrackedViews();

        // Usa IdentityHashMap para deduplicar as root views por identidade.
        IdentityHashMap<View, View> seenRoots = new IdentityHashMap<>(3 + (views.size() * 2));

        for (TrackedView tv : views) {
            View target = tv.getView();
            if (target == null) continue;
            if (!ViewUtils.isVisible(target)) continue;

            View root = target.getRootView();
            if (root == null) continue;
            // Tracked views in one window share a root; the identity check keeps that root once.
            if (seenRoots.containsKey(root)) continue;

            seenRoots.put(root, root);

            // Insere preservando ordem por Z crescente (insertion sort).
            float z = ViewUtils.getZ(root);
            int index = result.size();
            // Moves left only past strictly higher Z, so equal Z keeps insertion order. With Z
            // values [0, 2], a root with Z 1 stops at index 1, giving [0, 1, 2].
            while (index > 0 && ViewUtils.getZ(result.get(index - 1)) > z) {
                index--;
            }
            result.add(index, root);
        }

        return result;
    }

    @Override
    public void traverse(View view, JSONObject parentJson, ViewVisitor viewVisitor, boolean ignoreAttached, boolean ignoreVisible) {

        ArrayList<View> rootViews = collectRootViews();

        for (View rootView : rootViews) {
            viewVisitor.visit(rootView, delegate, parentJson, ignoreVisible);
        }

    }
}
