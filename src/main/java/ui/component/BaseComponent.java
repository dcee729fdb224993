package ui.component;

/**
 * The base that BaseTask extends; nothing calls its members.
 */
public abstract class BaseComponent {
}
