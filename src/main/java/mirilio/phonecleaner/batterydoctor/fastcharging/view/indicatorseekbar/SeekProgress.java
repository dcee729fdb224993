package mirilio.phonecleaner.batterydoctor.fastcharging.view.indicatorseekbar;

/** What an IndicatorSeekBar reports while it moves. */
public class SeekProgress {
    /** The bar that moved. */
    public final IndicatorSeekBar seekBar;
    /** The new progress, rounded to a whole number. */
    public final int progress;
    /** True when the user moved the bar, false when setProgress did. */
    public final boolean fromUser;

    public SeekProgress(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
