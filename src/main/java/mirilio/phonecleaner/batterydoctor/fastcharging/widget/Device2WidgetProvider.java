/*
 * A widget that, through WidgetUpdateProvider, sends the device broadcast, the same action as the
 * CPU and device widgets.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

public class Device2WidgetProvider extends WidgetUpdateProvider {
    public Device2WidgetProvider() {
        super("SC_BROADCAST_UPDATE_WIDGET_DEVICE");
    }
}
