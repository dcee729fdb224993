/*
 * Holds one literal int constant, layoutMain, in a static-only holder.
 */
package app.ads;

public abstract class LayoutRes {

    public static final int layoutMain = 2130903044;
}
