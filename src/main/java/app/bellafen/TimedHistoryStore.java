package app.bellafen;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import app.util3.TimedValue;

/**
 * A persisted history of (value, time) samples kept for at least KEEP_MS. The samples of one file
 * are shared by every instance in the process (the service writes, the screens read) and are
 * appended to a file in the app's files dir, so they survive new instances and restarts.
 */
public abstract class TimedHistoryStore {
    // The longest window a screen shows: the running-apps RAM chart's 3 days.
    public static final long KEEP_MS = 3L * 24 * 60 * 60 * 1000;

    // file name -> samples in time order
    private static final HashMap<String, ArrayList<TimedValue>> CACHE = new HashMap<>();
    // file name -> lines in the file (compacted when it holds twice the kept samples)
    private static final HashMap<String, Integer> FILE_LINES = new HashMap<>();

    private final File file;
    private final String key;

    protected TimedHistoryStore(Context context, String fileName) {
        this.file = new File(context.getApplicationContext().getFilesDir(), fileName);
        this.key = this.file.getAbsolutePath();
    }

    /** Loads the stored samples once per process. */
    public void start() {
        samples();
    }

    /** Drops samples older than KEEP_MS. */
    public void prune() {
        synchronized (CACHE) {
            ArrayList<TimedValue> list = samples();
            long oldest = System.currentTimeMillis() - KEEP_MS;
            int drop = 0;
            while (drop < list.size() && list.get(drop).timeMillis < oldest) drop++;
            if (drop > 0) list.subList(0, drop).clear();
            Integer lines = FILE_LINES.get(this.key);
            if (lines != null && lines > 2 * list.size() + 16) {
                rewrite(list);
            }
        }
    }

    public void add(float value, long timeMillis) {
        synchronized (CACHE) {
            ArrayList<TimedValue> list = samples();
            TimedValue sample = new TimedValue(value, timeMillis);
            int index = list.size();
            while (index > 0 && list.get(index - 1).timeMillis > timeMillis) index--;
            list.add(index, sample);
            try (FileWriter writer = new FileWriter(this.file, true)) {
                writer.write(timeMillis + " " + value + "\n");
                Integer lines = FILE_LINES.get(this.key);
                FILE_LINES.put(this.key, (lines == null ? 0 : lines) + 1);
            } catch (Exception ignored) {
            }
        }
    }

    /** A copy of the kept samples, oldest first. */
    public Collection<TimedValue> getSamples() {
        synchronized (CACHE) {
            ArrayList<TimedValue> copy = new ArrayList<>();
            for (TimedValue sample : samples()) {
                copy.add(new TimedValue(sample.value, sample.timeMillis));
            }
            return copy;
        }
    }

    private ArrayList<TimedValue> samples() {
        synchronized (CACHE) {
            ArrayList<TimedValue> list = CACHE.get(this.key);
            if (list == null) {
                list = load();
                CACHE.put(this.key, list);
            }
            return list;
        }
    }

    private ArrayList<TimedValue> load() {
        ArrayList<TimedValue> list = new ArrayList<>();
        int lines = 0;
        long oldest = System.currentTimeMillis() - KEEP_MS;
        if (this.file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(this.file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines++;
                    String[] parts = line.trim().split(" ");
                    if (parts.length != 2) continue;
                    try {
                        long time = Long.parseLong(parts[0]);
                        float value = Float.parseFloat(parts[1]);
                        if (time >= oldest) list.add(new TimedValue(value, time));
                    } catch (NumberFormatException ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }
        list.sort((a, b) -> Long.compare(a.timeMillis, b.timeMillis));
        FILE_LINES.put(this.key, lines);
        return list;
    }

    private void rewrite(ArrayList<TimedValue> list) {
        try (FileWriter writer = new FileWriter(this.file, false)) {
            for (TimedValue sample : list) {
                writer.write(sample.timeMillis + " " + sample.value + "\n");
            }
            FILE_LINES.put(this.key, list.size());
        } catch (Exception ignored) {
        }
    }
}
