package ads2;

/**
 * The native-ad callback slot of AdmobManager (getNativeCallback); nothing fills it.
 */
public interface PlaceholderCallback {
}
