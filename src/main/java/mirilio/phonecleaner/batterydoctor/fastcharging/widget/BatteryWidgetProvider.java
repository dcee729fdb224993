/*
 * A home-screen widget that, through WidgetUpdateProvider, sends the battery update broadcast.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

public class BatteryWidgetProvider extends WidgetUpdateProvider {
    public BatteryWidgetProvider() {
        super("SC_BROADCAST_UPDATE_WIDGET_BATTERY");
    }
}
