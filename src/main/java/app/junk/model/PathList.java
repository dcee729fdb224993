/*
 * Wraps a parent path and its list of child paths as a selectable group; getPaths returns the
 * group's items cast back to an ArrayList.
 */
package app.junk.model;

import app.expandable.SelectableGroup;

import java.util.ArrayList;

public class PathList extends SelectableGroup {

    @SuppressWarnings("unchecked")
    public PathList(String path, ArrayList paths) {
        super(path, paths);
    }

    public ArrayList getPaths() {
        return (ArrayList) getItems();
    }
}
