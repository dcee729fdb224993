/*
 * Builds one list of sound names with a parallel list of paths, asset sounds first and then the
 * device's alarm and notification sounds, and shows it as a single-choice list. The stored path of
 * the chosen alarm decides which row starts checked. Each tap saves the name under the mode's key
 * and the path under that key plus _PATH, then plays the sound, releasing any earlier player
 * first. Leaving the screen stops playback.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.batteryalarm;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.bellafen.BatteryDatabase;
import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Picks the sound of one alarm (EXTRAS_PICK_SOUND_MODE: 0 anti-theft, 1 full battery, 2 low battery,
 * 3 temperature, 4 plug in, 5 unplug) from the app's asset sounds and the device's alarm and
 * notification sounds. A tap plays the sound and stores its name and path (an asset .ogg or a URI)
 * under the keys MiriLioService plays.
 */
public class AlarmSoundPickerActivity extends AppCompatActivity {
    /**
     * Indexed by mode, so the six keys must stay in the order of the mode numbers.
     */
    private static final String[] NAME_KEYS = {"KEY_ANTI_THEFT_ALARM_SOUND", "KEY_FULL_REMINDER_ALARM_SOUND",
            "KEY_BATTERY_LOW_ALARM_SOUND", "KEY_BATTERY_TEMP_ALARM_SOUND", "KEY_BATTERY_PLUGIN_SOUND",
            "KEY_BATTERY_UNPLUG_SOUND"};
    /**
     * Display names matching ASSET_PATHS index by index; the two arrays must keep the same length.
     */
    private static final String[] ASSET_NAMES = {"Police", "Oringz", "Power Low", "Beep Warning",
            "Battery Plugin", "Battery Unplug"};
    private static final String[] ASSET_PATHS = {"police.ogg", "oringz.ogg", "power-low.ogg",
            "beep-warning.ogg", "battery-plugin.ogg", "battery-unplug.ogg"};

    /**
     * Row i of the list shows names[i] and stores paths[i]; the two lists grow together.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private BatteryDatabase database;
    private MediaPlayer player;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_sound_picker);
        database = new BatteryDatabase(this);
        mode = getIntent().getIntExtra("EXTRAS_PICK_SOUND_MODE", 1);
        // A missing or out-of-range mode falls back to 1, the full-battery alarm.
        if (mode < 0 || mode >= NAME_KEYS.length) {
            mode = 1;
        }
        FontManager fontManager = new FontManager(this);
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        for (int i = 0; i < ASSET_NAMES.length; i++) {
            names.add(ASSET_NAMES[i]);
            paths.add(ASSET_PATHS[i]);
        }
        // Both types in one mask, so the device list holds alarm and notification sounds together.
        loadDeviceSounds(RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_NOTIFICATION);

        ListView listView = findViewById(R.id.list_alarm_sound);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Matches the saved path, not the name; nothing is checked when no saved path is in the
        // list.
        int current = paths.indexOf(database.getString(NAME_KEYS[mode] + "_PATH"));
        if (current >= 0) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> onSoundPicked(position));
    }

    private void loadDeviceSounds(int type) {
        // Any failure keeps the rows added so far, at least the asset sounds.
        try {
            RingtoneManager manager = new RingtoneManager(this);
            manager.setType(type);
            Cursor cursor = manager.getCursor();
            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                // The cursor's current row gives this sound's URI, stored as its text.
                paths.add(manager.getRingtoneUri(cursor.getPosition()).toString());
            }
        } catch (Exception ignored) {
        }
    }

    private void onSoundPicked(int position) {
        database.saveString(NAME_KEYS[mode], names.get(position));
        database.saveString(NAME_KEYS[mode] + "_PATH", paths.get(position));
        play(paths.get(position));
    }

    // Same rule as MiriLioService: a path ending in "ogg" is an asset, anything else a URI.
    private void play(String path) {
        stopPlayer();
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Asset paths such as police.ogg end in ogg and open from the app's assets; device
            // sounds are played from their URI.
            if (path.endsWith("ogg")) {
                AssetFileDescriptor descriptor = getAssets().openFd(path);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The player has its data source set, so the asset descriptor can be closed here.
                descriptor.close();
            } else {
                player.setDataSource(this, Uri.parse(path));
            }
            // Prepares synchronously; any failure is swallowed and the sound just does not play.
            player.prepare();
            player.start();
        } catch (Exception ignored) {
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a preview sound when the screen leaves the foreground.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        stopPlayer();
        database.closeDatabase();
        super.onDestroy();
    }
}
