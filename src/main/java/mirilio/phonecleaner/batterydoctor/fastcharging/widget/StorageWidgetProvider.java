/*
 * A home-screen widget that, through WidgetUpdateProvider, sends the storage update broadcast.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

public class StorageWidgetProvider extends WidgetUpdateProvider {
    public StorageWidgetProvider() {
        super("SC_BROADCAST_UPDATE_WIDGET_STORAGE");
    }
}
