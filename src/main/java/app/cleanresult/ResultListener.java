package app.cleanresult;

/** Callbacks for the clean result flow. */
public interface ResultListener {
    /** Results view has been torn down (after slide-out or immediate hide). */
    void onHidden();

    /** Big-file view just finished its slide-in animation. */
    void onShown();

    /** Clean result flow has finished. */
    void onFinished();
}
