/*
 * Exposes isEnabled, which always returns false, and creates four ThreadLocal slots when the class
 * loads.
 */
package timing;

public abstract class ThreadLocalFlags {
    public static final boolean isEnabled() {
        return false;
    }
    
    private static final ThreadLocal[] threadLocals = new ThreadLocal[4];
    
    static {
        for (int i = 0; i < 4; i++) {
            threadLocals[i] = new ThreadLocal();
        }
    }
}
