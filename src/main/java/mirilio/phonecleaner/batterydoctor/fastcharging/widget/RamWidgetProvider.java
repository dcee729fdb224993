/*
 * A home-screen widget that, through WidgetUpdateProvider, sends the RAM update broadcast.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.widget;

public class RamWidgetProvider extends WidgetUpdateProvider {
    public RamWidgetProvider() {
        super("SC_BROADCAST_UPDATE_WIDGET_RAM");
    }
}
