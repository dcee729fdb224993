package app.applock;

/** Told the package name of the app now in the foreground. */
public interface ForegroundAppListener {
    void onForegroundAppChanged(String packageName);
}
