package mirilio.phonecleaner.batterydoctor.fastcharging.view;

import android.content.Context;
import android.util.AttributeSet;

/** The circular progress ring of the main and CPU screens (progress 0..1, marker, colour). */
public class CircularProgressBar extends HoloCircularProgressBar {

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
