/*
 * Builds a message with a fluent builder and shows it either as a Material Snackbar on the
 * activity's content view or, when there is none, as a plain Toast. with(context) creates the
 * builder, each setter stores one setting and returns the same builder for chaining, and the
 * static show reads those fields once. Optional fields left null are skipped, so the Snackbar
 * keeps its own styling for them. The Toast fallback uses only the text and the duration.
 */
package toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * A snackbar-style message with an optional action label that closes it:
 * ToastFactory.show(ToastFactory.with(activity).text(R.string.x).actionLabel(R.string.close)...).
 */
public class ToastFactory {
    /**
     * Holds the Snackbar constant for each choice; show maps the same two choices to Toast
     * constants separately for the fallback.
     */
    public enum Duration {
        LENGTH_SHORT(Snackbar.LENGTH_SHORT),
        LENGTH_LONG(Snackbar.LENGTH_LONG);

        final int snackbarDuration;

        Duration(int snackbarDuration) {
            this.snackbarDuration = snackbarDuration;
        }
    }

    /**
     * Used to resolve string resources in the setters and, in show, to choose between Snackbar and
     * Toast.
     */
    private final Context context;
    /**
     * Starts empty so a message shown without text() still passes non-null text.
     */
    private CharSequence text = "";
    /**
     * Null means show adds no action button.
     */
    private CharSequence actionLabel;
    private Typeface textTypeface;
    private Typeface actionLabelTypeface;
    /**
     * Integer rather than int so that null can mean unset and leave the Snackbar's default colour.
     */
    private Integer actionColor;
    private Integer color;
    private Duration duration = Duration.LENGTH_SHORT;

    private ToastFactory(Context context) {
        this.context = context;
    }

    public static ToastFactory with(Context context) {
        return new ToastFactory(context);
    }

    /**
     * Resolved at once through Context.getText, so the stored value is a CharSequence that can
     * keep styled resource text.
     */
    public ToastFactory text(int resId) {
        this.text = this.context.getText(resId);
        return this;
    }

    /**
     * Any label makes show add an action whose only effect is to dismiss the snackbar.
     */
    public ToastFactory actionLabel(int resId) {
        this.actionLabel = this.context.getText(resId);
        return this;
    }

    public ToastFactory textTypeface(Typeface typeface) {
        this.textTypeface = typeface;
        return this;
    }

    public ToastFactory actionLabelTypeface(Typeface typeface) {
        this.actionLabelTypeface = typeface;
        return this;
    }

    public ToastFactory actionColor(int color) {
        this.actionColor = color;
        return this;
    }

    /** Background colour. */
    public ToastFactory color(int color) {
        this.color = color;
        return this;
    }

    public ToastFactory duration(Duration duration) {
        this.duration = duration;
        return this;
    }

    /** Shows the message at the bottom of the activity (a plain toast without an activity). */
    public static void show(ToastFactory message) {
        Context context = message.context;
        // Without an Activity or without its content view there is nothing to anchor a Snackbar
        // to; the Toast then drops the action, colours and typefaces.
        if (!(context instanceof Activity) || ((Activity) context).findViewById(android.R.id.content) == null) {
            Toast.makeText(context, message.text,
                    message.duration == Duration.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        // Looked up again; the check above guarantees it is non-null here.
        View root = ((Activity) context).findViewById(android.R.id.content);
        final Snackbar snackbar = Snackbar.make(root, message.text, message.duration.snackbarDuration);
        if (message.actionLabel != null) {
            // The listener captures the final snackbar variable, so tapping the action dismisses
            // this message only.
            snackbar.setAction(message.actionLabel, v -> snackbar.dismiss());
        }
        if (message.actionColor != null) {
            snackbar.setActionTextColor(message.actionColor);
        }
        if (message.color != null) {
            snackbar.getView().setBackgroundColor(message.color);
        }
        // The inner views are found by Material's own ids; if one is absent, its typeface is
        // skipped instead of failing.
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null && message.textTypeface != null) {
            textView.setTypeface(message.textTypeface);
        }
        TextView actionView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        if (actionView != null && message.actionLabelTypeface != null) {
            actionView.setTypeface(message.actionLabelTypeface);
        }
        snackbar.show();
    }
}
