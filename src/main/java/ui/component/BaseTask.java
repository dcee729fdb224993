/*
 * Abstract BaseComponent subtype that adds no members of its own.
 */
package ui.component;

public abstract class BaseTask extends BaseComponent {
}
