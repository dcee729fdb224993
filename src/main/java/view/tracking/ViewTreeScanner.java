/*
 * Walks one level of a view tree. traverse hands each child of a ViewGroup to the visitor along
 * with this scanner, so deeper levels are reached through the visitor. Children are visited in
 * index order, or grouped by ascending Z when ignoreAttached is set. toJson reports a view's
 * screen position and size.
 */
package view.tracking;

import android.view.View;
import android.view.ViewGroup;

import viewutil.ViewJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ViewTreeScanner implements ViewWalker {

    /**
     * Scratch buffer that every toJson call on this instance overwrites.
     */
    private final int[] location = new int[2];

    private void traverseChildren(ViewGroup view, JSONObject parentJson, ViewVisitor viewVisitor, boolean ignoreVisible) {
        for (int i = 0; i < view.getChildCount(); i++) {
            viewVisitor.visit(view.getChildAt(i), this, parentJson, ignoreVisible);
        }
    }

    private void traverseByZ(ViewGroup view, JSONObject parentJson, ViewVisitor viewVisitor, boolean ignoreVisible) {
        // Groups children by Z; each list keeps child index order.
        HashMap<Float, ArrayList<View>> map = new HashMap<>();

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);

            ArrayList<View> sameZView = map.get(child.getZ());
            if (sameZView == null) {
                sameZView = new ArrayList<>();
                map.put(child.getZ(), sameZView);
            }

            sameZView.add(child);
        }

        ArrayList<Float> zArr = new ArrayList<>(map.keySet());
        // Float keys sort ascending: children at Z 4, 0 and 4 are visited as the one at 0, then
        // both at 4 in index order.
        Collections.sort(zArr);

        for (Float z : zArr) {
            ArrayList<View> views = map.get(z);
            for (View v : views) {
                viewVisitor.visit(v, this, parentJson, ignoreVisible);
            }
        }
    }

    @Override
    public JSONObject toJson(View view) {
        // A null view yields a zero rectangle instead of failing.
        if (view == null) {
            return ViewJsonUtils.createViewJson(0, 0, 0, 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        int top = location[1];
        int left = location[0];
        return ViewJsonUtils.createViewJson(left, top, width, height);
    }

    @Override
    public void traverse(View view, JSONObject parentJson, ViewVisitor viewVisitor, boolean ignoreAttached, boolean ignoreVisible) {
        // Leaf views have no children, so nothing is visited.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        if (ignoreAttached) {
            traverseByZ((ViewGroup) view, parentJson, viewVisitor, ignoreVisible);
        } else {
            traverseChildren((ViewGroup) view, parentJson, viewVisitor, ignoreVisible);
        }
    }
}
