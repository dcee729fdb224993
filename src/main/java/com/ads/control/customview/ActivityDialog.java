/*
 * Dialog that hides its host activity's ad containers while it is shown and shows them again when
 * it is dismissed or cancelled. Each override first runs the platform behaviour, then resolves the
 * host as a BaseAdActivity, either directly from the stored context or by unwrapping it. Any
 * failure in that lookup or cast is swallowed, so the dialog itself always opens and closes.
 */
package com.ads.control.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import ads.BaseAdActivity;

public class ActivityDialog extends Dialog {

    // Lưu tham chiếu đến activity
    private Context context;

    public ActivityDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ActivityDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Peels ContextWrapper layers until an Activity appears. If the chain ends on something else,
     * the final cast throws, which the callers catch.
     */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    @Override
    public void show() {
        // The dialog is shown before the ads are touched, so a failed lookup cannot stop it from
        // appearing.
        super.show();
        try {
            if (context instanceof BaseAdActivity) {
                ((BaseAdActivity) context).hideAdContainers();
            } else {
                ((BaseAdActivity) findActivity(context)).hideAdContainers();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            if (context instanceof BaseAdActivity) {
                ((BaseAdActivity) context).showAdContainers();
            } else {
                ((BaseAdActivity) findActivity(context)).showAdContainers();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void cancel() {
        // Cancelling on the platform also dismisses the dialog, so showAdContainers may be reached
        // twice. Callers must tolerate that.
        super.cancel();
        try {
            if (context instanceof BaseAdActivity) {
                ((BaseAdActivity) context).showAdContainers();
            } else {
                ((BaseAdActivity) findActivity(context)).showAdContainers();
            }
        } catch (Exception ignored) {
        }
    }


}
