/*
 * Supplies a raw Set of values through a single getter.
 */
package app.serialization;

import java.util.Set;

public interface SetProvider {
    Set getValues();
}
