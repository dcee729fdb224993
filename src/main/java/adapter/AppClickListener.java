package adapter;

/** Told which row of a list was tapped. */
public interface AppClickListener {
    void onAppClick(int position);
}
