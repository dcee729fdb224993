/*
 * A widget that, through WidgetUpdateProvider, sends the device broadcast, the same action as both
 * device widgets.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

public class CPUWidgetProvider extends WidgetUpdateProvider {
    public CPUWidgetProvider() {
        super("SC_BROADCAST_UPDATE_WIDGET_DEVICE");
    }
}
