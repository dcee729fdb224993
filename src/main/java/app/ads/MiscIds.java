/*
 * Holds one id, set in a static block, so it is not a compile-time constant.
 */
package app.ads;

/**
 * Miscellaneous resource ids.
 */
public abstract class MiscIds {
    public static final int miscIdA;

    static {
        miscIdA = 2131886090;
    }
}
