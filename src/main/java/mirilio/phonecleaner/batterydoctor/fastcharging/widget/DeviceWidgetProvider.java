/*
 * A widget that, through WidgetUpdateProvider, sends the device broadcast, the same action as the
 * CPU and second device widgets.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

public class DeviceWidgetProvider extends WidgetUpdateProvider {
    public DeviceWidgetProvider() {
        super("SC_BROADCAST_UPDATE_WIDGET_DEVICE");
    }
}
