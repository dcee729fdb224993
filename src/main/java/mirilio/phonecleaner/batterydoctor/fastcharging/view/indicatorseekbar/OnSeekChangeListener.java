package mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar;

/** Told when an IndicatorSeekBar's progress changes and when a drag starts and ends. */
public interface OnSeekChangeListener {
    /** The progress changed (by a drag or by setProgress). */
    void onSeeking(SeekProgress seekProgress);

    /** The user put a finger on the bar. */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /** The user lifted the finger. */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
