/*
 * Returns the adapter held by AdapterRegistry through one static factory call.
 */
package ads.factory;

public abstract class AdapterProvider {

    public static final Adapter createAdapter() {
        return AdapterRegistry.getAdapter();
    }

}
