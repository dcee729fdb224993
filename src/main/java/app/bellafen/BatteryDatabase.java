/*
 * Keeps the app's persistent state in one SQLite file of seven tables: power-mode presets,
 * schedules, charging and discharging records, rolling live samples, per-day battery samples and
 * one wide row of typed settings. The constructor lets SQLiteOpenHelper create and seed the schema
 * on first run, then opens a second handle in the database field that every public method uses.
 * After enableAsyncWrites, the settings writes and battery-sample writes are queued on one
 * background thread. The live-history, charge-record and live-clear calls always use that
 * executor, so it must exist before they are called. Reads always run on the caller's thread, so
 * flush is how a caller makes queued writes visible before reading; most failures are swallowed
 * and surface as defaults or empty lists.
 */
package app.bellafen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppConstants;

import model.PowerMode;
import model.Schedule;
import model.ScheduleItem;

import app.model.ChargeRecord;
import model.UsageEntry;

/**
 * Most methods wrap their work in a catch that drops every exception, so callers learn about
 * storage errors only through default values, empty lists or missing rows, never through a thrown
 * error.
 */
public class BatteryDatabase extends SQLiteOpenHelper {
    private final String tag = "SC_AppDataBase";
    /**
     * Separate connection opened in the constructor and used by every method except the onCreate
     * seeding helpers. It stays null if the constructor's open failed, and then each call on it
     * throws; most of those throws are absorbed by the surrounding catch.
     */
    private SQLiteDatabase database;
    /**
     * Created only by enableAsyncWrites and null until then. saveLiveHistory, saveChargingHistory,
     * saveDischargingHistory and clearLiveHistory submit to it without checking, so they need it
     * to exist first.
     */
    private ExecutorService executor;
    // when set, writes are handed to the single-thread executor
    private boolean asyncEnabled = false;

    /**
     * Switches the typed settings writes and the battery-sample insert and update to a queue on
     * one background thread, so they run one at a time in the order they were submitted. Each call
     * creates a new executor and replaces the field, so flush only waits on tasks sent to the
     * latest one.
     */
    public void enableAsyncWrites() {
        executor = Executors.newSingleThreadExecutor();
        asyncEnabled = true;
    }

    /**
     * SQLiteOpenHelper receives the file name and version 1 and compares that version with the one
     * stored in the file. That comparison decides whether onCreate or onUpgrade runs the first
     * time a connection is requested.
     */
    public BatteryDatabase(Context context) {
        super(context, "super_cleaner_v_3.db", null, 1);
        // If any step below throws, the error is dropped and database stays null, so every later
        // call depends on this block succeeding.
        try {
            // Rebuilds the path where SQLiteOpenHelper keeps named databases: the app's data
            // directory followed by databases/ and the file name.
            String dataDir = context.getApplicationInfo().dataDir;
            String db_path = dataDir + "/databases/";
            String db_full_path = db_path + "super_cleaner_v_3.db";
            // Makes the helper open the file, and on first launch create it and run onCreate, so
            // the tables and seed rows exist before the direct open below; without this the
            // openDatabase call would find no file.
            getReadableDatabase();
            // No read-only flag is passed, so this connection is read-write.
            // NO_LOCALIZED_COLLATORS skips setting up the locale collator, and nothing in this
            // class sorts by locale.
            database = SQLiteDatabase.openDatabase(db_full_path, null , SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception ignore) {
        }
    }

    /**
     * The helper runs this once for a brand-new file, inside its own transaction. It creates all
     * the tables first, then seeds them; the seeding has to come after the CREATE statements
     * because every insert targets these tables.
     */
    @Override
        public void onCreate(SQLiteDatabase db) {
            // Named power-mode presets. The on/off settings are stored as the text "true" or
            // "false" and turned back into booleans with Boolean.parseBoolean when read.
            String query_save_mode = "create table SAVE_MODE_TABLE(_id integer primary key autoincrement,KEY_MODE_NAME text," +
                    "KEY_MODE_WIFI String," +
                    "KEY_MODE_BLUETOOTH String," +
                    "KEY_MODE_SYNC String, " +
                    "KEY_MODE_BRIGHTNESS integer," +
                    "KEY_MODE_SCREEN_TIMEOUT integer," +
                    "KEY_MODE_HAPTIC_FEEDBACK String," +
                    "KEY_MODE_SOUND integer)";

            // One row per schedule. KEY_SCHEDULE_DETAILS holds all of the schedule's entries in
            // one string, encoded by saveSchedule and decoded by parseScheduleItems.
            String query_schedule = "create table SCHEDULE_MODE_TABLE(_id integer primary key autoincrement,KEY_SCHEDULE_NAME String," +
                    "KEY_SCHEDULE_DETAILS String," +
                    "KEY_SCHEDULE_ENABLE String)";

            // One row per charging record, written column by column by insertChargingHistory and
            // read back the same way in getChargingHistory.
            String query_charging_history = "create table CHARGING_HISTORY_TABLE(_id integer primary key autoincrement,KEY_CHARGING_HISTORY_MODE integer," +
                    "KEY_CHARGING_HISTORY_STATUS integer," +
                    "KEY_CHARGING_HISTORY_LEVEL_START integer," +
                    "KEY_CHARGING_HISTORY_LEVEL_END integer," +
                    "KEY_CHARGING_HISTORY_DURATION long," +
                    "KEY_CHARGING_HISTORY_DURATION_FULL_CHARGE long," +
                    "KEY_CHARGING_HISTORY_DURATION_OVER long," +
                    "KEY_CHARGING_HISTORY_TIME_START long," +
                    "KEY_CHARGING_HISTORY_TIME_SCREEN_OFF long," +
                    "KEY_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF integer," +
                    "KEY_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF long," +
                    "KEY_CHARGING_HISTORY_CAPACITY_TOTAL long)";

            // One row per discharging record, written by insertDischargingHistory and read back
            // into a ChargeRecord by getDischargingHistory.
            String query_discharging_history = "create table DISCHARGING_HISTORY_TABLE(_id integer primary key autoincrement," +
                    "KEY_DISCHARGING_TIME_START long," +
                    "KEY_DISCHARGING_TOTAL_TIME long," +
                    "KEY_DISCHARGING_TIME_SCREEN_OFF long," +
                    "KEY_DISCHARGING_LEVEL_START integer," +
                    "KEY_DISCHARGING_LEVEL_END integer," +
                    "KEY_DISCHARGING_LEVEL_USED_SCREEN_OFF integer," +
                    "KEY_DISCHARGING_CAPACITY_USED_SCREEN_OFF long," +
                    "KEY_DISCHARGING_CAPACITY_TOTAL long," +
                    "KEY_DISCHARGING_IDLE_TIME_TOTAL long," +
                    "KEY_DISCHARGING_IDLE_LEVEL_TOTAL integer," +
                    "KEY_DISCHARGING_IDLE_CAPACITY_TOTAL long)";

            // Rolling live samples. insertLiveHistory keeps this table at no more than 2000 rows
            // by removing one row whenever an insert pushes it past that number.
            String query_live_history = "create table LIVE_HISTORY_TABLE(_id integer primary key autoincrement,KEY_LIVE_HISTORY_TEMP float," +
                    "KEY_LIVE_HISTORY_VOLT float," +
                    "KEY_LIVE_HISTORY_CURRENT long," +
                    "KEY_LIVE_HISTORY_CURRENT_AVG long," +
                    "KEY_LIVE_TIME long)";

            // Samples grouped by KEY_BATTERY_DAY, the column that getBatterySamples and
            // deleteBatterySamples filter on. KEY_BATTERY_HISTORY_TAG is the column
            // upsertBatterySample matches against.
            String query_battery_history = "create table BATTERY_HISTORY_TABLE(_id integer primary key autoincrement,KEY_BATTERY_DAY integer," +
                    "KEY_BATTERY_HISTORY_TIME float," +
                    "KEY_BATTERY_HISTORY_PERCENT integer," +
                    "KEY_BATTERY_HISTORY_TEMP float," +
                    "KEY_BATTERY_HISTORY_VOLT float," +
                    "KEY_BATTERY_HISTORY_CURRENT long," +
                    "KEY_RAM_HISTORY_PERCENT long," +
                    "KEY_BATTERY_HISTORY_TAG integer)";

            // One wide row in which each column is a single setting, addressed by its column name
            // through the get and save pairs. A new setting needs a column here and a default in
            // insertDefaultStaticValues, and this statement only runs for a new file or from
            // onUpgrade.
            String query_static_values = "create table STATIC_VALUE_TABLE(_id integer primary key autoincrement," +
                    //SETTING_LANGUAGE
                    "KEY_SETTING_LANGUAGE_LOCATION_DEFAULT String," +
                    "KEY_SETTING_LANGUAGE_LOCATION String," +
                    //SETTING_TEMP_UNIT
                    "KEY_SETTING_TEMP_UNIT_CELSIUS String," +
                    "KEY_SETTING_SYSTEM_FONT String," +
                    "KEY_SETTING_SMART_CHARGING_ENABLE String," +
                    "KEY_SETTING_CHARGING_HISTORY_ENABLE String," +
                    //STATE
                    "KEY_STATE_SMART_CHARGING_LAUNCHED String," +
                    "KEY_STATE_SHOWED_LANGUAGE_FIRST String," +
                    "KEY_STATE_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN String," +
                    "KEY_STATE_MICRO_AMPE_UNIT String," +
                    "KEY_STATE_OPPOSITE_VALUE String," +
                    "KEY_STATE_SHOW_RATE_DIALOG String," +
                    "KEY_STATE_MEMORY_HIGH_NOTIFY_SHOWED String," +
                    "KEY_STATE_UPDATE_RAM_INFO String," +
                    "KEY_STATE_UPDATE_CPU_INFO String," +
                    "KEY_STATE_SKIP_NEW_FEATURE_1 String," +
                    "KEY_STATE_SKIP_NEW_FEATURE_2 String," +
                    "KEY_STATE_CHECK_NEW_FEATURE String," +
                    "KEY_STATE_BATTERY_PLUGGED_TYPE float," +
                    "KEY_CHARGING_SETTING_ENABLE_WIFI String," +
                    "KEY_CHARGING_SETTING_ENABLE_BLUETOOTH String," +
                    "KEY_CHARGING_SETTING_ENABLE_SYNC String," +
                    "KEY_CHARGING_SETTING_BRIGHTNESS_VALUE float," +
                    "KEY_CHARGING_SETTING_TIME_OUT_VALUE float," +
                    "KEY_CHARGING_SETTING_ENABLE_HAPTIC String," +
                    "KEY_CHARGING_SETTING_SOUND_MODE float," +

                    //APP_LOCK
                    "KEY_APP_LOCK_SERVICE String," +
                    "KEY_APP_LOCK_PASSWORD String," +
                    "KEY_APP_LOCK_QUESTION String," +
                    "KEY_APP_LOCK_ANSWER String," +
                    "KEY_APP_LOCK_FINGERPRINT_UNLOCK String," +
                    "KEY_APP_LOCK_RE_LOCK_POLICY String," +
                    "KEY_APP_LOCK_RE_LOCK_TIMEOUT float," +
                    "KEY_APP_LOCK_ANTI_PEEPING String," +
                    "KEY_APP_LOCK_VIBRATE String," +

                    //ANTI THEFT
                    "KEY_ANTI_THEFT_ENABLE String," +
                    "KEY_ANTI_THEFT_PASS String," +
                    "KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING String," +
                    "KEY_ANTI_THEFT_ALERTS_RUNNING String," +
                    "KEY_ANTI_THEFT_ALWAYS String," +
                    "KEY_ANTI_THEFT_FINGERPRINT_UNLOCK String," +
                    "KEY_ANTI_THEFT_SETTING_TIME_OUT integer," +
                    "KEY_ANTI_THEFT_CURRENT_TIME_OUT integer," +
                    "KEY_ANTI_THEFT_SETTING_VOLUME integer," +
                    "KEY_ANTI_THEFT_SETTING_VIBRATE String," +
                    "KEY_ANTI_THEFT_SETTING_FLASH String," +
                    "KEY_ANTI_THEFT_ALARM_SOUND String," +
                    "KEY_ANTI_THEFT_ALARM_SOUND_PATH String," +

                    //BATTERY FULL
                    "KEY_FULL_REMINDER_ENABLE String, " +
                    "KEY_FULL_REMINDED String," +
                    "KEY_FULL_REMINDER_VIBRATION String," +
                    "KEY_FULL_REMINDER_SNOOZE String," +
                    "KEY_FULL_REMINDER_SOUND String," +
                    "KEY_FULL_REMINDER_ALARM_SOUND String," +
                    "KEY_FULL_REMINDER_ALARM_SOUND_PATH String," +
                    "KEY_FULL_REMINDER_VOLUME float," +
                    "KEY_FULL_REMINDER_LEVEL float," +

                    //LOW ALARM
                    "KEY_BATTERY_LOW_ALARM_ENABLE String, " +
                    "KEY_BATTERY_LOW_NOTIFIED String, " +
                    "KEY_BATTERY_LOW_SOUND String, " +
                    "KEY_BATTERY_LOW_ALARM_SOUND String, " +
                    "KEY_BATTERY_LOW_ALARM_SOUND_PATH String, " +
                    "KEY_BATTERY_LOW_ALARM_VOLUME float," +
                    "KEY_BATTERY_LOW_LEVEL float," +

                    //PWSM
                    "KEY_BATTERY_SAVER_ENABLE String," +
                    "KEY_BATTERY_SAVER_MODE_WILL_RUN integer," +
                    "KEY_BATTERY_SAVER_LAUNCHED String," +
                    "KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN String," +

                    //TEMP ALARM
                    "KEY_BATTERY_TEMP_ALARM_ENABLE String, " +
                    "KEY_BATTERY_TEMP_NOTIFIED String, " +
                    "KEY_BATTERY_TEMP_SOUND String, " +
                    "KEY_BATTERY_TEMP_ALARM_SOUND String, " +
                    "KEY_BATTERY_TEMP_ALARM_SOUND_PATH String, " +
                    "KEY_BATTERY_TEMP_ALARM_VOLUME float," +
                    "KEY_BATTERY_TEMP_LEVEL float," +

                    //BATTERY PLUG IN
                    "KEY_BATTERY_PLUGIN_ENABLE String, " +
                    "KEY_BATTERY_PLUGIN_SOUND String, " +
                    "KEY_BATTERY_PLUGIN_SOUND_PATH String, " +
                    "KEY_BATTERY_PLUGIN_SOUND_VOLUME float," +

                    //BATTERY UNPLUG
                    "KEY_BATTERY_UNPLUG_ENABLE String, " +
                    "KEY_BATTERY_UNPLUG_SOUND String, " +
                    "KEY_BATTERY_UNPLUG_SOUND_PATH String, " +
                    "KEY_BATTERY_UNPLUG_SOUND_VOLUME float," +

                    //STATE BATTERY
                    "KEY_BATTERY_STATE_REALLY_FULL String," +
                    "KEY_BATTERY_STATE_IS_CHARGING String," +
                    "KEY_HISTORY_COUNT_NORMAL integer," +
                    "KEY_HISTORY_COUNT_HEALTHY integer," +
                    "KEY_HISTORY_COUNT_OVER integer," +
                    "KEY_HISTORY_FIRST_TIME_RECORD String," +
                    "KEY_HISTORY_LAST_CHARGING_MODE String," +
                    "KEY_HISTORY_CURRENT_CHARGING_MODE String," +
                    "KEY_HISTORY_CHARGING_TIME_START long," +
                    "KEY_HISTORY_TIME_REALLY_FULL long," +
                    "KEY_HISTORY_DURATION long," +
                    "KEY_HISTORY_DURATION_FULL_CHARGE long," +
                    "KEY_HISTORY_LEVEL_START_CHARGE integer," +
                    "KEY_HISTORY_LAST_LEVEL_START_CHARGE integer," +
                    "KEY_HISTORY_LEVEL_END_CHARGE integer," +
                    "KEY_HISTORY_CHARGING_TIME_END long," +
                    "KEY_HISTORY_TIME_OVERCHARGED float," +
                    "KEY_HISTORY_LAST_CHARGING_STATUS integer," +
                    "KEY_HISTORY_CAPACITY_START_CHARGE long," +
                    "KEY_HISTORY_CAPACITY_END_CHARGE long," +
                    "KEY_MONITOR_LAST_UPDATE_TIME float," +
                    "KEY_MONITOR_LAST_TIME_SCREEN_OFF long," +
                    "KEY_MONITOR_LAST_LEVEL_SCREEN_OFF integer," +
                    "KEY_MONITOR_LAST_CAPACITY_SCREEN_OFF long," +
                    "KEY_MONITOR_START_TIME_IDLE_MODE long," +
                    "KEY_MONITOR_START_LEVEL_IDLE_MODE long," +
                    "KEY_MONITOR_START_CAPACITY_IDLE_MODE long," +
                    "KEY_MONITOR_TOTAL_TIME_SCREEN_OFF long," +
                    "KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF long," +
                    "KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF long," +
                    "KEY_MONITOR_TOTAL_TIME_IDLE_MODE long," +
                    "KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE long," +
                    "KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE long," +
                    //NOTIFY
                    "KEY_ENABLE_NOTIFY_TOOLBAR String," +
                    "KEY_NOTIFICATION_ICON_TYPE String," +
                    "KEY_NOTIFICATION_TYPE String," +
                    "KEY_NOTIFICATION_THEME_TYPE String," +
                    "KEY_JUNK_FOUND_NOTIFY float," +
                    "KEY_IS_BATTERY_SAVER_MODE String," +
                    "KEY_POWER_MODE_NOTIFICATION String," +
                    "KEY_POWER_MODE_ID integer," +
                    "KEY_SCHEDULE_TIME_H integer," +
                    "KEY_SCHEDULE_TIME_M integer," +
                    "KEY_VALUE_00 String," +
                    "KEY_VALUE_01 String," +
                    "KEY_VALUE_02 String," +
                    "KEY_VALUE_03 String," +
                    "KEY_VALUE_04 String," +
                    "KEY_VALUE_05 String," +
                    "KEY_VALUE_06 String," +
                    "KEY_VALUE_07 String," +
                    "KEY_VALUE_08 String," +
                    "KEY_VALUE_09 String," +
                    "KEY_VALUE_10 String," +
                    "KEY_VALUE_11 String," +
                    "KEY_VALUE_12 integer," +
                    "KEY_VALUE_13 integer," +
                    "KEY_VALUE_14 integer," +
                    "KEY_VALUE_15 integer," +
                    "KEY_VALUE_16 long," +
                    "KEY_VALUE_17 long," +
                    "KEY_VALUE_18 long," +
                    "KEY_VALUE_19 long," +
                    "KEY_VALUE_20 float," +
                    "KEY_VALUE_21 float," +
                    "KEY_VALUE_22 float," +
                    "KEY_VALUE_23 float)";

            // Every table is created before any seed insert below, since the inserts would fail
            // against a missing table.
            db.execSQL(query_save_mode);
            db.execSQL(query_schedule);
            db.execSQL(query_charging_history);
            db.execSQL(query_discharging_history);
            db.execSQL(query_live_history);
            db.execSQL(query_battery_history);
            db.execSQL(query_static_values);

            // The settings row is inserted into an empty table, so it receives _id 1, the id that
            // every settings write targets.
            insertDefaultStaticValues(db);
            // Insertion order fixes the preset ids in a new file: Working mode gets 1, Home mode
            // gets 2 and Sleep mode gets 3.
            insertWorkingMode(db);
            insertHomeMode(db);
            insertSleepMode(db);
        }

    /**
     * Runs when the version given to the constructor is higher than the file's version. Only the
     * settings table is dropped, so its values go back to the defaults when onCreate runs again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS STATIC_VALUE_TABLE");
        onCreate(db);
    }

    /**
     * Appends one sample row. When async is on, the insert is queued and the UsageEntry is read
     * only when the task runs, so changing the object after this call changes what gets stored.
     */
    public void saveBatterySample(UsageEntry u) {
        if (asyncEnabled) {
            executor.execute(() -> insertBatterySample(u));
        } else {
            try {
                // Uses the same column mapping as the queued path, so both branches write
                // identical rows.
                ContentValues values = toBatteryValues(u);
                database.insert("BATTERY_HISTORY_TABLE", null, values);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Despite its name, this only updates and never inserts. With async on, the entry is read when
     * the queued task runs.
     */
    public void upsertBatterySample(UsageEntry u) {
        if (asyncEnabled) {
            executor.execute(() -> updateBatterySample(u));
        } else {
            try {
                ContentValues values = toBatteryValues(u);
                // Overwrites every row whose tag equals AppConstants.filterAudio with all eight
                // sample columns, day and time included. When no row matches, nothing changes and
                // no row is added.
                database.update("BATTERY_HISTORY_TABLE", values, "KEY_BATTERY_HISTORY_TAG=?", new String[]{AppConstants.filterAudio + ""});
            } catch (Exception ignore) {
            }
        }
    }

    // static values are kept in the single row with _id 1
    public void saveBoolean(String key, boolean value) {
        // The executor has a single thread, so queued writes to the same key apply in the order
        // they were called and the last one wins.
        if (asyncEnabled) {
            executor.execute(() -> writeStaticBoolean(key, value));
        } else {
            try {
                ContentValues cVal = new ContentValues();
                // Stored as the text "true" or "false", which is the exact form getBoolean
                // compares against.
                cVal.put(key, value + "");
                // A key that names no column makes update throw a no-such-column error, which is
                // swallowed, so a mistyped key quietly writes nothing.
                database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
            } catch (Exception ignore) {
            }
        }
    }

    public void saveFloat(String key, float value) {
        if (asyncEnabled) {
            // The float is captured by value here, so the stored number is fixed at call time even
            // though the write happens later.
            executor.execute(() -> writeStaticFloat(key, value));
        } else {
            try {
                ContentValues cVal = new ContentValues();
                // Stored as a number; getFloat reads it back. The default for a missing key or an
                // error on that side is -1.
                cVal.put(key, value);
                database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
            } catch (Exception ignore) {
            }
        }
    }

    public void saveInt(String key, int value) {
        if (asyncEnabled) {
            executor.execute(() -> writeStaticInt(key, value));
        } else {
            try {
                ContentValues cVal = new ContentValues();
                // getInt reads this back, and -1 from getInt also means the key was not found.
                cVal.put(key, value);
                database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
            } catch (Exception ignore) {
            }
        }
    }

    public void saveLong(String key, long value) {
        if (asyncEnabled) {
            executor.execute(() -> writeStaticLong(key, value));
        } else {
            try {
                ContentValues cVal = new ContentValues();
                // getLong reads this back, and a stored -1 looks the same as a missing key there.
                cVal.put(key, value);
                database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
            } catch (Exception ignore) {
            }
        }
    }

    public void saveString(String key, String value) {
        if (asyncEnabled) {
            // When async is on, the reference is captured and the write happens later; strings are
            // immutable, so the stored text is fixed at call time.
            executor.execute(() -> writeStaticString(key, value));
        } else {
            try {
                ContentValues cVal = new ContentValues();
                // A null value is stored as SQL NULL, and getString then returns null for that key
                // rather than its "" default.
                cVal.put(key, value);
                database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Always queued, whatever asyncEnabled says, so enableAsyncWrites must run before the first
     * call. The entry's fields are read when the task runs, not at call time.
     */
    public void saveLiveHistory(UsageEntry usageEntry) {
        executor.execute(() -> insertLiveHistory(usageEntry));
    }

    /**
     * Always queued; needs enableAsyncWrites first. The record is read when the background task
     * runs.
     */
    public void saveChargingHistory(ChargeRecord chargingHistory) {
        executor.execute(() -> insertChargingHistory(chargingHistory));
    }

    /**
     * Always queued; needs enableAsyncWrites first. It uses the same ChargeRecord type as charging
     * history, but only its discharge fields are written.
     */
    public void saveDischargingHistory(ChargeRecord dischargingHistory) {
        executor.execute(() -> insertDischargingHistory(dischargingHistory));
    }

    /**
     * Encodes the items and either inserts a new row or, when update is true, rewrites the row
     * whose _id equals id. This runs on the caller's thread even when async writes are on.
     */
    public void saveSchedule(Schedule schedule, boolean update, int id) {
        // KEY_SCHEDULE_DETAILS
        StringBuilder scheduleDetails = new StringBuilder();
        for (ScheduleItem item :schedule.items) {
            // Entries with a negative modeId are left out. For example, items (2,7,30), (-1,8,0)
            // and (1,22,5) encode to "2_7_30@1_22_5@"; the trailing @ adds nothing when the string
            // is read back.
            if (item.modeId >= 0) {
                scheduleDetails.append(item.modeId).append("_")
                        .append(item.hour).append("_")
                        .append(item.minute).append("@");
            }
        }

        try {
            ContentValues cVal = new ContentValues();
            cVal.put("KEY_SCHEDULE_NAME", schedule.name);
            cVal.put("KEY_SCHEDULE_DETAILS", scheduleDetails.toString());
            // Stored as the text "true" or "false" and read back with Boolean.parseBoolean.
            cVal.put("KEY_SCHEDULE_ENABLE", schedule.enabled + "");
            if (update) {
                // Updating an id that has no row changes nothing and adds no row, so callers must
                // pass an id taken from an existing schedule.
                database.update("SCHEDULE_MODE_TABLE", cVal, "_id=?", new String[]{id + ""});
            } else {
                database.insert("SCHEDULE_MODE_TABLE", null, cVal);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Inserts a preset or, when update is true, rewrites the row with this id. Like saveSchedule,
     * it writes directly on the caller's thread whatever the async setting.
     */
    public void saveSaveMode(PowerMode powerMode, boolean update, int id) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put("KEY_MODE_NAME", powerMode.name);
            // The boolean fields become "true" or "false" text, which matches the parseBoolean
            // calls in getSaveModes and getSaveMode.
            cVal.put("KEY_MODE_WIFI", powerMode.wifi + "");
            cVal.put("KEY_MODE_BLUETOOTH", powerMode.bluetooth + "");
            cVal.put("KEY_MODE_SYNC", powerMode.sync + "");
            // Brightness, screen timeout and sound are stored as integers and read back with
            // getInt.
            cVal.put("KEY_MODE_BRIGHTNESS", powerMode.brightness);
            cVal.put("KEY_MODE_SCREEN_TIMEOUT", powerMode.screenTimeout);
            cVal.put("KEY_MODE_HAPTIC_FEEDBACK", powerMode.hapticFeedback + "");
            cVal.put("KEY_MODE_SOUND", powerMode.sound);

            if (update) {
                database.update("SAVE_MODE_TABLE", cVal, "_id=?", new String[]{id + ""});
            } else {
                database.insert("SAVE_MODE_TABLE", null, cVal);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns every sample for one day in the order SQLite hands them back, since no ORDER BY is
     * given. If an error occurs partway, the rows read so far are returned.
     */
    public ArrayList<UsageEntry> getBatterySamples(int day) {
        ArrayList<UsageEntry> batteryHistory = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("BATTERY_HISTORY_TABLE"
                    , null
                    , "KEY_BATTERY_DAY=?"
                    , new String[]{day + ""}
                    , null, null, null);
            // The count check only skips the loop for an empty result; moveToNext would already
            // return false in that case.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    UsageEntry item = new UsageEntry();
                    // getColumnIndex returns -1 for a column that is not there, so each guarded
                    // field keeps its UsageEntry default instead of throwing.
                    int Index = cursor.getColumnIndex("_id");
                    if (Index >= 0) item.id = cursor.getInt(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_DAY");
                    if (Index >= 0) item.day = cursor.getInt(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_HISTORY_TIME");
                    if (Index >= 0) item.time = cursor.getFloat(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_HISTORY_PERCENT");
                    if (Index >= 0) item.percent = cursor.getInt(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_HISTORY_TEMP");
                    if (Index >= 0) item.temperature = cursor.getFloat(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_HISTORY_VOLT");
                    if (Index >= 0) item.voltage = cursor.getFloat(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_HISTORY_CURRENT");
                    if (Index >= 0) item.current = cursor.getLong(Index);
                    Index = cursor.getColumnIndex("KEY_RAM_HISTORY_PERCENT");
                    if (Index >= 0) item.ramPercent = cursor.getLong(Index);
                    Index = cursor.getColumnIndex("KEY_BATTERY_HISTORY_TAG");
                    if (Index >= 0) item.tag = cursor.getInt(Index);
                    batteryHistory.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        // Closed after the try so the cursor is released on both the normal path and the
        // swallowed-error path.
        if (cursor != null) cursor.close();
        return batteryHistory;
    }

    /**
     * Reads every schedule with its decoded entries. If a details string cannot be parsed,
     * parseScheduleItems throws, the catch ends the loop, and all later schedules are missing from
     * the result.
     */
    public ArrayList<Schedule> getSchedules() {
        ArrayList<Schedule> schedules = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("SCHEDULE_MODE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Schedule item = new Schedule();
                    int Index = cursor.getColumnIndex("_id");
                    if (Index >= 0) {
                        item.id = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_SCHEDULE_NAME");
                    if (Index >= 0) {
                        item.name = cursor.getString(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_SCHEDULE_DETAILS");
                    if (Index >= 0) {
                        item.items = parseScheduleItems(cursor.getString(Index));
                    }
                    Index = cursor.getColumnIndex("KEY_SCHEDULE_ENABLE");
                    if (Index >= 0) {
                        // Boolean.parseBoolean returns true only for "true" in any letter case, so
                        // a NULL or any other stored text reads as false.
                        item.enabled = Boolean.parseBoolean(cursor.getString(Index));
                    }
                    schedules.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        if (cursor != null) cursor.close();
        return schedules;
    }

    /**
     * A limit above zero caps the number of rows with SQL LIMIT; zero or a negative limit returns
     * every row. No ORDER BY is given, so the rows a limit keeps follow SQLite's scan order.
     */
    public ArrayList<ChargeRecord> getChargingHistory(int limit) {
        ArrayList<ChargeRecord> chargingHistoryItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (limit > 0) {
                // limit is an int already checked to be positive, so the text added to the query
                // is always a plain positive number.
                String queryLimit = "SELECT * FROM CHARGING_HISTORY_TABLE LIMIT " + limit;
                cursor = database.rawQuery(queryLimit, null);
            } else {
                cursor = database.query("CHARGING_HISTORY_TABLE", null, null, null, null, null, null);
            }

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Fields of ChargeRecord that this table does not store, such as the discharge
                    // fields, keep their defaults.
                    ChargeRecord item = new ChargeRecord();
                    int Index = cursor.getColumnIndex("_id");
                    if (Index >= 0) {
                        item.id = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_MODE");
                    if (Index >= 0) {
                        item.mode = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_STATUS");
                    if (Index >= 0) {
                        item.status = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_LEVEL_START");
                    if (Index >= 0) {
                        item.levelStart = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_LEVEL_END");
                    if (Index >= 0) {
                        item.levelEnd = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_DURATION");
                    if (Index >= 0) {
                        item.duration = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_DURATION_FULL_CHARGE");
                    if (Index >= 0) {
                        item.durationFullCharge = cursor.getLong(Index);
                    }

                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_DURATION_OVER");
                    if (Index >= 0) {
                        item.durationOver = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_TIME_START");
                    if (Index >= 0) {
                        item.timeStart = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_TIME_SCREEN_OFF");
                    if (Index >= 0) {
                        item.timeScreenOff = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF");
                    if (Index >= 0) {
                        item.levelChargedScreenOff = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF");
                    if (Index >= 0) {
                        item.capacityChargedScreenOff = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_CHARGING_HISTORY_CAPACITY_TOTAL");
                    if (Index >= 0) {
                        item.capacityTotal = cursor.getLong(Index);
                    }
                    chargingHistoryItems.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        if (cursor != null) cursor.close();
        return chargingHistoryItems;
    }

    /**
     * Same limit rules as getChargingHistory. The rows fill the discharge fields of ChargeRecord,
     * and its charge fields stay at their defaults.
     */
    public ArrayList<ChargeRecord> getDischargingHistory(int limit) {
        ArrayList<ChargeRecord> dischargingHistoryItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (limit > 0) {
                String queryLimit = "SELECT * FROM DISCHARGING_HISTORY_TABLE LIMIT " + limit;
                cursor = database.rawQuery(queryLimit, null);
            } else {
                cursor = database.query("DISCHARGING_HISTORY_TABLE", null, null, null, null, null, null);
            }
            // For an empty table the loop is skipped and the empty list is returned.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChargeRecord item = new ChargeRecord();
                    int Index = cursor.getColumnIndex("_id");
                    if (Index >= 0) {
                        item.id = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_TIME_START");
                    if (Index >= 0) {
                        item.timeStart = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_TOTAL_TIME");
                    if (Index >= 0) {
                        item.dischargingTotalTime = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_TIME_SCREEN_OFF");
                    if (Index >= 0) {
                        item.dischargingTimeScreenOff = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_LEVEL_START");
                    if (Index >= 0) {
                        item.dischargingLevelStart = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_LEVEL_END");
                    if (Index >= 0) {
                        item.dischargingLevelEnd = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_LEVEL_USED_SCREEN_OFF");
                    if (Index >= 0) {
                        item.dischargingLevelUsedScreenOff = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_CAPACITY_USED_SCREEN_OFF");
                    if (Index >= 0) {
                        item.dischargingCapacityUsedScreenOff = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_CAPACITY_TOTAL");
                    if (Index >= 0) {
                        item.dischargingCapacityTotal = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_IDLE_TIME_TOTAL");
                    if (Index >= 0) {
                        item.idleTimeTotal = cursor.getLong(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_IDLE_LEVEL_TOTAL");
                    if (Index >= 0) {
                        item.idleLevelTotal = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_DISCHARGING_IDLE_CAPACITY_TOTAL");
                    if (Index >= 0) {
                        item.idleCapacityTotal = cursor.getLong(Index);
                    }
                    dischargingHistoryItems.add(item);
                }
            }
        } catch (Exception ignore) {
        }
        if (cursor != null) cursor.close();
        return dischargingHistoryItems;
    }

    /**
     * Returns every preset, including the three seeded in onCreate unless they have been deleted,
     * in SQLite's scan order.
     */
    public ArrayList<PowerMode> getSaveModes() {
        ArrayList<PowerMode> powerModes = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("SAVE_MODE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PowerMode powerMode = new PowerMode();
                    int Index = cursor.getColumnIndex("_id");
                    if (Index >= 0) {
                        powerMode.id = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_NAME");
                    if (Index >= 0) {
                        powerMode.name = cursor.getString(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_WIFI");
                    if (Index >= 0) {
                        // Stored as "true" or "false" by saveSaveMode and the seed methods; NULL
                        // or any other text reads as false.
                        powerMode.wifi = Boolean.parseBoolean(cursor.getString(Index));
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_BLUETOOTH");
                    if (Index >= 0) {
                        powerMode.bluetooth = Boolean.parseBoolean(cursor.getString(Index));
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_SYNC");
                    if (Index >= 0) {
                        powerMode.sync = Boolean.parseBoolean(cursor.getString(Index));
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_BRIGHTNESS");
                    if (Index >= 0) {
                        powerMode.brightness = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_SCREEN_TIMEOUT");
                    if (Index >= 0) {
                        powerMode.screenTimeout = cursor.getInt(Index);
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_HAPTIC_FEEDBACK");
                    if (Index >= 0) {
                        powerMode.hapticFeedback = Boolean.parseBoolean(cursor.getString(Index));
                    }
                    Index = cursor.getColumnIndex("KEY_MODE_SOUND");
                    if (Index >= 0) {
                        powerMode.sound = cursor.getInt(Index);
                    }
                    powerModes.add(powerMode);
                }
            }
        } catch (Exception ignore) {
        }
        if (cursor != null) cursor.close();

        return powerModes;
    }

    /**
     * The query runs before the try, so only errors while reading the rows are absorbed; an error
     * there stops at the failing row and keeps the earlier records.
     */
    public ArrayList<UsageEntry> getLiveHistory() {
        ArrayList<UsageEntry> liveHistory = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM LIVE_HISTORY_TABLE", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws when a column is missing, which ends the read
                    // at that row. The five columns are passed to the UsageEntry constructor in
                    // exactly this order.
                    UsageEntry record = new UsageEntry(
                            cursor.getFloat(cursor.getColumnIndexOrThrow("KEY_LIVE_HISTORY_TEMP")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("KEY_LIVE_HISTORY_VOLT")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("KEY_LIVE_HISTORY_CURRENT")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("KEY_LIVE_HISTORY_CURRENT_AVG")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("KEY_LIVE_TIME"))
                    );
                    liveHistory.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignore) {
        }
        // Closed on both the normal and swallowed-error paths, because the cursor was opened
        // before the try.
        cursor.close();

        return liveHistory;
    }

    /**
     * Returns a PowerMode whose fields are all defaults when no row has this id or the read fails,
     * so callers must inspect the fields to tell the two cases apart.
     */
    public PowerMode getSaveMode(int id) {
        PowerMode powerMode = new PowerMode();
        Cursor cursor = null;
        try {
            cursor = database.query("SAVE_MODE_TABLE", null, "_id=?", new String[]{id + ""}, null, null, null);
            if (cursor.getCount() > 0) {
                // _id is the primary key, so at most one row matches and only the first row is
                // read.
                cursor.moveToFirst();
                int Index = cursor.getColumnIndex("_id");
                if (Index >= 0) {
                    powerMode.id = cursor.getInt(Index);
                }
                Index = cursor.getColumnIndex("KEY_MODE_NAME");
                if (Index >= 0) {
                    powerMode.name = cursor.getString(Index);
                }
                Index = cursor.getColumnIndex("KEY_MODE_WIFI");
                if (Index >= 0) {
                    powerMode.wifi = Boolean.parseBoolean(cursor.getString(Index));
                }
                Index = cursor.getColumnIndex("KEY_MODE_BLUETOOTH");
                if (Index >= 0) {
                    powerMode.bluetooth = Boolean.parseBoolean(cursor.getString(Index));
                }
                Index = cursor.getColumnIndex("KEY_MODE_SYNC");
                if (Index >= 0) {
                    powerMode.sync = Boolean.parseBoolean(cursor.getString(Index));
                }
                Index = cursor.getColumnIndex("KEY_MODE_BRIGHTNESS");
                if (Index >= 0) {
                    powerMode.brightness = cursor.getInt(Index);
                }
                Index = cursor.getColumnIndex("KEY_MODE_SCREEN_TIMEOUT");
                if (Index >= 0) {
                    powerMode.screenTimeout = cursor.getInt(Index);
                }
                Index = cursor.getColumnIndex("KEY_MODE_HAPTIC_FEEDBACK");
                if (Index >= 0) {
                    powerMode.hapticFeedback = Boolean.parseBoolean(cursor.getString(Index));
                }
                Index = cursor.getColumnIndex("KEY_MODE_SOUND");
                if (Index >= 0) {
                    powerMode.sound = cursor.getInt(Index);
                }
            }
        } catch (Exception ignore) {
        }
        if (cursor != null) cursor.close();

        return powerMode;
    }

    /**
     * Returns a Schedule with default fields when the id is not found. If the details string
     * cannot be parsed, the items and enabled flag keep their defaults while the id and name are
     * already set.
     */
    public Schedule getSchedule(int id) {
        Schedule schedule = new Schedule();
        Cursor cursor = null;
        try {
            cursor = database.query("SCHEDULE_MODE_TABLE"
                    , null
                    , "_id=?"
                    , new String[]{id + ""}
                    , null, null, null);
            if (cursor.getCount() > 0) {
                // _id is unique, so reading the first row is enough.
                cursor.moveToFirst();
                int Index = cursor.getColumnIndex("_id");
                if (Index >= 0) {
                    schedule.id = cursor.getInt(Index);
                }
                Index = cursor.getColumnIndex("KEY_SCHEDULE_NAME");
                if (Index >= 0) {
                    schedule.name = cursor.getString(Index);
                }
                Index = cursor.getColumnIndex("KEY_SCHEDULE_DETAILS");
                if (Index >= 0) {
                    schedule.items = parseScheduleItems(cursor.getString(Index));
                }
                Index = cursor.getColumnIndex("KEY_SCHEDULE_ENABLE");
                if (Index >= 0) {
                    schedule.enabled = Boolean.parseBoolean(cursor.getString(Index));
                }
            }
        } catch (Exception ignore) {
        }
        if (cursor != null) cursor.close();
        return schedule;
    }

    /**
     * Scans every row of the settings table and keeps the last value found; with the single seeded
     * row, that is row 1. The result is false for an unknown key, an empty table, any error, or a
     * NULL value, because calling equals on null throws and lands in the catch.
     */
    public boolean getBoolean(String key) {
        Cursor cursor = null;
        try {
            String result = "false";
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getString(columnIndex);
                    }
                }
            }
            cursor.close();
            // Only the exact lower-case text "true" counts here, which is stricter than the
            // parseBoolean used for the presets.
            return result.equals("true");
        } catch (Exception ignore) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns "" for an unknown key, an empty table or an error, but returns null when the column
     * exists and holds NULL.
     */
    public String getString(String key) {
        Cursor cursor = null;
        try {
            String result = "";
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getString(columnIndex);
                    }
                }
            }
            cursor.close();
            return result;
        } catch (Exception ignore) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
    }

    /**
     * -1 signals an unknown key, an empty table or an error. A column holding NULL reads as 0, so
     * 0 and -1 mean different things.
     */
    public long getLong(String key) {
        Cursor cursor = null;
        try {
            long result = -1;
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getLong(columnIndex);
                    }
                }
            }
            cursor.close();
            return result;
        } catch (Exception ignore) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * A stored -1, such as the KEY_HISTORY_LEVEL_START_CHARGE default, cannot be told apart from a
     * missing key, because both give -1.
     */
    public int getInt(String key) {
        Cursor cursor = null;
        try {
            int result = -1;
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getInt(columnIndex);
                    }
                }
            }
            cursor.close();
            return result;
        } catch (Exception ignore) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }

    /**
     * Same rules as getInt: -1 for an unknown key, an empty table or an error; the last row's
     * value wins otherwise.
     */
    public float getFloat(String key) {
        Cursor cursor = null;
        try {
            float result = -1;
            cursor = database.query("STATIC_VALUE_TABLE", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex(key);
                    if (columnIndex >= 0) {
                        result = cursor.getFloat(columnIndex);
                    }
                }
            }
            cursor.close();
            return result;
        } catch (Exception ignore) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
    }


    /**
     * Deletes on the caller's thread even when async writes are on, so an insert for the same day
     * that is still queued can land after this. Call flush first to put the two in order.
     */
    public void deleteBatterySamples(int day) {
        try {
            database.delete("BATTERY_HISTORY_TABLE", "KEY_BATTERY_DAY=?", new String[]{day + ""});
        } catch (Exception ignore) {
        }
    }

    /**
     * Queued behind any live inserts already submitted, so it removes those rows too. It needs
     * enableAsyncWrites to have run.
     */
    public void clearLiveHistory() {
        executor.execute(this::deleteLiveHistory);
    }

    /**
     * Deleting a preset does not touch schedule rows, because schedules hold mode ids only as
     * numbers inside the details text.
     */
    public void deleteSaveMode(int id) {
        try {
            database.delete("SAVE_MODE_TABLE", "_id=?", new String[]{id + ""});
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes the schedule row and its encoded entries together, since the entries live in the
     * same row.
     */
    public void deleteSchedule(int id) {
        try {
            database.delete("SCHEDULE_MODE_TABLE", "_id=?", new String[]{id + ""});
        } catch (Exception ignore) {
        }
    }

    /**
     * Waits until every write queued on the executor so far has run. Does nothing while writes
     * are synchronous.
     */
    public void flush() {
        // With no executor nothing can be queued, so there is nothing to wait for.
        if (executor == null) return;
        try {
            // On the single thread, the empty task runs only after every task submitted before it,
            // so get returns once those have finished. An interruption or failure while waiting is
            // swallowed and the method returns early.
            executor.submit(() -> { }).get();
        } catch (Exception ignore) {
        }
    }

    /**
     * Closes only the handle opened with openDatabase. Call flush first if writes are queued;
     * tasks that run after this hit a closed handle, and their errors are swallowed.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Body of the queued branch of saveBatterySample; it writes the same values to the same table
     * as the direct branch.
     */
    private void insertBatterySample(UsageEntry u) {
        try {
            ContentValues values = toBatteryValues(u);
            database.insert("BATTERY_HISTORY_TABLE", null, values);
        } catch (Exception ignore) {
        }
    }

    /**
     * Shared by the direct and queued paths so both write the same eight columns. _id is left for
     * SQLite to assign on insert.
     */
    private static ContentValues toBatteryValues(UsageEntry u) {
        ContentValues values = new ContentValues();
        values.put("KEY_BATTERY_DAY", u.day);
        values.put("KEY_BATTERY_HISTORY_TIME", u.time);
        values.put("KEY_BATTERY_HISTORY_PERCENT", u.percent);
        values.put("KEY_BATTERY_HISTORY_TEMP", u.temperature);
        values.put("KEY_BATTERY_HISTORY_VOLT", u.voltage);
        values.put("KEY_BATTERY_HISTORY_CURRENT", u.current);
        values.put("KEY_RAM_HISTORY_PERCENT", u.ramPercent);
        values.put("KEY_BATTERY_HISTORY_TAG", u.tag);
        return values;
    }

    /**
     * Body of the queued branch of upsertBatterySample, with the same tag filter and the same
     * no-insert behaviour.
     */
    private void updateBatterySample(UsageEntry u) {
        try {
            ContentValues values = toBatteryValues(u);
            database.update("BATTERY_HISTORY_TABLE", values, "KEY_BATTERY_HISTORY_TAG=?", new String[]{AppConstants.filterAudio + ""});
        } catch (Exception ignore) {
        }
    }

    /**
     * Copies the eleven discharge fields of the record into their columns; ChargeRecord fields not
     * listed here are not stored.
     */
    private void insertDischargingHistory(ChargeRecord dischargeRecord) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put("KEY_DISCHARGING_TIME_START", dischargeRecord.timeStart);
            cVal.put("KEY_DISCHARGING_TOTAL_TIME", dischargeRecord.dischargingTotalTime);
            cVal.put("KEY_DISCHARGING_TIME_SCREEN_OFF", dischargeRecord.dischargingTimeScreenOff);
            cVal.put("KEY_DISCHARGING_LEVEL_START", dischargeRecord.dischargingLevelStart);
            cVal.put("KEY_DISCHARGING_LEVEL_END", dischargeRecord.dischargingLevelEnd);
            cVal.put("KEY_DISCHARGING_LEVEL_USED_SCREEN_OFF", dischargeRecord.dischargingLevelUsedScreenOff);
            cVal.put("KEY_DISCHARGING_CAPACITY_USED_SCREEN_OFF", dischargeRecord.dischargingCapacityUsedScreenOff);
            cVal.put("KEY_DISCHARGING_CAPACITY_TOTAL", dischargeRecord.dischargingCapacityTotal);
            cVal.put("KEY_DISCHARGING_IDLE_TIME_TOTAL", dischargeRecord.idleTimeTotal);
            cVal.put("KEY_DISCHARGING_IDLE_LEVEL_TOTAL", dischargeRecord.idleLevelTotal);
            cVal.put("KEY_DISCHARGING_IDLE_CAPACITY_TOTAL", dischargeRecord.idleCapacityTotal);
            database.insert("DISCHARGING_HISTORY_TABLE", null, cVal);
        } catch (Exception ignore) {
        }
    }

    /**
     * Copies the twelve charge fields of the record into their columns, the same set that
     * getChargingHistory reads back.
     */
    private void insertChargingHistory(ChargeRecord chargingHistory) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put("KEY_CHARGING_HISTORY_MODE", chargingHistory.mode);
            cVal.put("KEY_CHARGING_HISTORY_STATUS", chargingHistory.status);
            cVal.put("KEY_CHARGING_HISTORY_LEVEL_START", chargingHistory.levelStart);
            cVal.put("KEY_CHARGING_HISTORY_LEVEL_END", chargingHistory.levelEnd);
            cVal.put("KEY_CHARGING_HISTORY_DURATION", chargingHistory.duration);
            cVal.put("KEY_CHARGING_HISTORY_DURATION_FULL_CHARGE", chargingHistory.durationFullCharge);
            cVal.put("KEY_CHARGING_HISTORY_DURATION_OVER", chargingHistory.durationOver);
            cVal.put("KEY_CHARGING_HISTORY_TIME_START", chargingHistory.timeStart);
            cVal.put("KEY_CHARGING_HISTORY_TIME_SCREEN_OFF", chargingHistory.timeScreenOff);
            cVal.put("KEY_CHARGING_HISTORY_LEVEL_CHARGED_SCREEN_OFF", chargingHistory.levelChargedScreenOff);
            cVal.put("KEY_CHARGING_HISTORY_CAPACITY_CHARGED_SCREEN_OFF", chargingHistory.capacityChargedScreenOff);
            cVal.put("KEY_CHARGING_HISTORY_CAPACITY_TOTAL", chargingHistory.capacityTotal);
            database.insert("CHARGING_HISTORY_TABLE", null, cVal);
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs on the executor, so the insert and the trim below happen together with no other queued
     * write in between.
     */
    private void insertLiveHistory(UsageEntry u) {
        try {
            // Insert new row
            ContentValues values = new ContentValues();
            values.put("KEY_LIVE_HISTORY_TEMP", u.temperature);
            values.put("KEY_LIVE_HISTORY_VOLT", u.voltage);
            values.put("KEY_LIVE_HISTORY_CURRENT", u.current);
            // currentAverage goes into a long-declared column, and getLiveHistory reads it back
            // with getInt.
            values.put("KEY_LIVE_HISTORY_CURRENT_AVG", u.currentAverage);
            values.put("KEY_LIVE_TIME", u.liveTime);
            database.insert("LIVE_HISTORY_TABLE", null, values);

            // Check total rows and delete oldest if exceeding limit
            String queryCount = "SELECT _id FROM LIVE_HISTORY_TABLE";
            // All ids are selected here only so the cursor's row count gives the table size.
            Cursor cursor = database.rawQuery(queryCount, null);

            // Checked after the insert, so a table that reaches 2001 rows loses one and is back at
            // 2000. Each call adds one row and removes at most one.
            if (cursor.getCount() > 2000) {
                cursor.moveToFirst();  // Get the first (oldest) row
                // With no ORDER BY, the row removed is the first one SQLite scans.
                int firstRowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

                // Delete the oldest row
                database.delete("LIVE_HISTORY_TABLE", "_id = ?", new String[]{String.valueOf(firstRowId)});
            }
            cursor.close();
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the single settings row with first-run defaults. It takes db from onCreate because,
     * during onCreate, the database field has not been assigned yet. Columns not put here start as
     * NULL.
     */
    private void insertDefaultStaticValues(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("KEY_SETTING_LANGUAGE_LOCATION_DEFAULT", "NA");
        cv.put("KEY_SETTING_LANGUAGE_LOCATION", "NA");
        // Text flags are stored as "true" or "false" so that getBoolean reads them correctly.
        cv.put("KEY_SETTING_TEMP_UNIT_CELSIUS", "true");
        cv.put("KEY_SETTING_SYSTEM_FONT", "false");
        cv.put("KEY_SETTING_SMART_CHARGING_ENABLE", "false");
        cv.put("KEY_SETTING_CHARGING_HISTORY_ENABLE", "false");
        cv.put("KEY_STATE_SMART_CHARGING_LAUNCHED", "false");
        cv.put("KEY_STATE_SHOWED_LANGUAGE_FIRST", "false");
        cv.put("KEY_STATE_REQUEST_OVERLAY_DO_NOT_ASK_AGAIN", "false");
        cv.put("KEY_STATE_MICRO_AMPE_UNIT", "false");
        cv.put("KEY_STATE_OPPOSITE_VALUE", "false");
        cv.put("KEY_STATE_SHOW_RATE_DIALOG", "false");
        cv.put("KEY_STATE_MEMORY_HIGH_NOTIFY_SHOWED", "false");
        cv.put("KEY_STATE_UPDATE_CPU_INFO", "true");
        cv.put("KEY_STATE_UPDATE_RAM_INFO", "true");
        cv.put("KEY_STATE_SKIP_NEW_FEATURE_1", "false");
        cv.put("KEY_STATE_SKIP_NEW_FEATURE_2", "false");
        cv.put("KEY_STATE_CHECK_NEW_FEATURE", "false");
        cv.put("KEY_STATE_BATTERY_PLUGGED_TYPE", 0);
        cv.put("KEY_CHARGING_SETTING_ENABLE_WIFI", "true");
        cv.put("KEY_CHARGING_SETTING_ENABLE_BLUETOOTH", "false");
        cv.put("KEY_CHARGING_SETTING_ENABLE_SYNC", "true");
        cv.put("KEY_CHARGING_SETTING_BRIGHTNESS_VALUE", 1000);
        cv.put("KEY_CHARGING_SETTING_TIME_OUT_VALUE", 15);
        cv.put("KEY_CHARGING_SETTING_ENABLE_HAPTIC", "false");
        cv.put("KEY_CHARGING_SETTING_SOUND_MODE", 0);
        cv.put("KEY_APP_LOCK_SERVICE", "false");
        cv.put("KEY_APP_LOCK_ANSWER", "");
        cv.put("KEY_APP_LOCK_PASSWORD", "");
        cv.put("KEY_APP_LOCK_QUESTION", "");
        cv.put("KEY_APP_LOCK_RE_LOCK_POLICY", "true");
        cv.put("KEY_APP_LOCK_FINGERPRINT_UNLOCK", "true");
        cv.put("KEY_APP_LOCK_RE_LOCK_TIMEOUT", 3);
        cv.put("KEY_APP_LOCK_VIBRATE", "false");
        cv.put("KEY_APP_LOCK_ANTI_PEEPING", "false");
        cv.put("KEY_ANTI_THEFT_ENABLE", "false");
        cv.put("KEY_ANTI_THEFT_PASS", "pass_1234");
        cv.put("KEY_ANTI_THEFT_ALWAYS", "false");
        cv.put("KEY_ANTI_THEFT_FINGERPRINT_UNLOCK", "false");
        cv.put("KEY_ANTI_THEFT_SETTING_TIME_OUT", 8);
        cv.put("KEY_ANTI_THEFT_SETTING_VOLUME", 80);
        cv.put("KEY_ANTI_THEFT_SETTING_VIBRATE", "true");
        cv.put("KEY_ANTI_THEFT_SETTING_FLASH", "true");
        cv.put("KEY_ANTI_THEFT_ALERTS_RUNNING", "false");
        cv.put("KEY_ANTI_THEFT_UNLOCK_ALERTS_RUNNING", "false");
        cv.put("KEY_ANTI_THEFT_CURRENT_TIME_OUT", 0);
        cv.put("KEY_ANTI_THEFT_ALARM_SOUND", "Police");
        cv.put("KEY_ANTI_THEFT_ALARM_SOUND_PATH", "police.ogg");
        cv.put("KEY_FULL_REMINDER_ENABLE", "true");
        cv.put("KEY_FULL_REMINDED", "false");
        cv.put("KEY_FULL_REMINDER_VIBRATION", "true");
        cv.put("KEY_FULL_REMINDER_SNOOZE", "true");
        cv.put("KEY_FULL_REMINDER_SOUND", "true");
        cv.put("KEY_FULL_REMINDER_ALARM_SOUND", "Oringz");
        cv.put("KEY_FULL_REMINDER_ALARM_SOUND_PATH", "oringz.ogg");
        cv.put("KEY_FULL_REMINDER_VOLUME", 100);
        cv.put("KEY_FULL_REMINDER_LEVEL", 100);
        cv.put("KEY_BATTERY_LOW_ALARM_ENABLE", "true");
        cv.put("KEY_BATTERY_LOW_NOTIFIED", "false");
        cv.put("KEY_BATTERY_LOW_SOUND", "true");
        cv.put("KEY_BATTERY_LOW_ALARM_SOUND", "Power Low");
        cv.put("KEY_BATTERY_LOW_ALARM_SOUND_PATH", "power-low.ogg");
        cv.put("KEY_BATTERY_LOW_ALARM_VOLUME", 60);
        cv.put("KEY_BATTERY_LOW_LEVEL", 20);
        cv.put("KEY_BATTERY_TEMP_ALARM_ENABLE", "true");
        cv.put("KEY_BATTERY_TEMP_NOTIFIED", "false");
        cv.put("KEY_BATTERY_TEMP_SOUND", "true");
        cv.put("KEY_BATTERY_TEMP_ALARM_SOUND", "Beep Warning");
        cv.put("KEY_BATTERY_TEMP_ALARM_SOUND_PATH", "beep-warning.ogg");
        cv.put("KEY_BATTERY_TEMP_ALARM_VOLUME", 80);
        cv.put("KEY_BATTERY_TEMP_LEVEL", 40);
        cv.put("KEY_BATTERY_PLUGIN_ENABLE", "false");
        cv.put("KEY_BATTERY_PLUGIN_SOUND", "Battery Plugin");
        cv.put("KEY_BATTERY_PLUGIN_SOUND_PATH", "battery-plugin.ogg");
        cv.put("KEY_BATTERY_PLUGIN_SOUND_VOLUME", 100);
        cv.put("KEY_BATTERY_UNPLUG_ENABLE", "false");
        cv.put("KEY_BATTERY_UNPLUG_SOUND", "Battery Unplug");
        cv.put("KEY_BATTERY_UNPLUG_SOUND_PATH", "battery-unplug.ogg");
        cv.put("KEY_BATTERY_UNPLUG_SOUND_VOLUME", 80);
        cv.put("KEY_BATTERY_STATE_REALLY_FULL", "false");
        cv.put("KEY_BATTERY_STATE_IS_CHARGING", "false");
        cv.put("KEY_HISTORY_COUNT_NORMAL", 0);
        cv.put("KEY_HISTORY_COUNT_HEALTHY", 0);
        cv.put("KEY_HISTORY_COUNT_OVER", 0);
        cv.put("KEY_HISTORY_FIRST_TIME_RECORD", "true");
        cv.put("KEY_HISTORY_LAST_CHARGING_MODE", "NA");
        cv.put("KEY_HISTORY_CURRENT_CHARGING_MODE", "NA");
        cv.put("KEY_HISTORY_CHARGING_TIME_START", 0);
        cv.put("KEY_HISTORY_TIME_REALLY_FULL", 0);
        cv.put("KEY_HISTORY_DURATION", 0);
        cv.put("KEY_HISTORY_DURATION_FULL_CHARGE", 0);
        // -1 is also what getInt returns for a missing key, so readers see the same value in both
        // cases.
        cv.put("KEY_HISTORY_LEVEL_START_CHARGE", -1);
        cv.put("KEY_HISTORY_LAST_LEVEL_START_CHARGE", -1);
        cv.put("KEY_HISTORY_LEVEL_END_CHARGE", 0);
        cv.put("KEY_HISTORY_CHARGING_TIME_END", 0);
        cv.put("KEY_HISTORY_TIME_OVERCHARGED", 0);
        cv.put("KEY_HISTORY_LAST_CHARGING_STATUS", 3);
        cv.put("KEY_HISTORY_CAPACITY_START_CHARGE", 0);
        cv.put("KEY_HISTORY_CAPACITY_END_CHARGE", 0);
        cv.put("KEY_MONITOR_LAST_UPDATE_TIME", 0f);
        cv.put("KEY_MONITOR_LAST_TIME_SCREEN_OFF", 0);
        cv.put("KEY_MONITOR_LAST_LEVEL_SCREEN_OFF", 0);
        cv.put("KEY_MONITOR_LAST_CAPACITY_SCREEN_OFF", 0);
        cv.put("KEY_MONITOR_START_TIME_IDLE_MODE", 0);
        cv.put("KEY_MONITOR_START_LEVEL_IDLE_MODE", 0);
        cv.put("KEY_MONITOR_START_CAPACITY_IDLE_MODE", 0);
        cv.put("KEY_MONITOR_TOTAL_TIME_SCREEN_OFF", 0);
        cv.put("KEY_MONITOR_TOTAL_LEVEL_USED_SCREEN_OFF", 0);
        cv.put("KEY_MONITOR_TOTAL_CAPACITY_USED_SCREEN_OFF", 0);
        cv.put("KEY_MONITOR_TOTAL_TIME_IDLE_MODE", 0);
        cv.put("KEY_MONITOR_TOTAL_LEVEL_IDLE_MODE", 0);
        cv.put("KEY_MONITOR_TOTAL_CAPACITY_IDLE_MODE", 0);
        cv.put("KEY_BATTERY_SAVER_DO_NOT_SHOW_AGAIN", "false");
        cv.put("KEY_BATTERY_SAVER_ENABLE", "false");
        cv.put("KEY_BATTERY_SAVER_LAUNCHED", "false");
        cv.put("KEY_BATTERY_SAVER_MODE_WILL_RUN", 2);
        cv.put("KEY_ENABLE_NOTIFY_TOOLBAR", "true");
        // These notification settings are put as floats into String-declared columns and are meant
        // to be read with getFloat.
        cv.put("KEY_NOTIFICATION_TYPE", 1f);
        cv.put("KEY_NOTIFICATION_ICON_TYPE", 0f);
        cv.put("KEY_NOTIFICATION_THEME_TYPE", 0f);
        cv.put("KEY_JUNK_FOUND_NOTIFY", 0f);
        cv.put("KEY_IS_BATTERY_SAVER_MODE", "false");
        cv.put("KEY_POWER_MODE_NOTIFICATION", "false");
        cv.put("KEY_POWER_MODE_ID", 0);
        cv.put("KEY_SCHEDULE_TIME_H", 0);
        cv.put("KEY_SCHEDULE_TIME_M", 0);
        cv.put("KEY_VALUE_00", "true");
        cv.put("KEY_VALUE_01", "true");
        cv.put("KEY_VALUE_02", "true");
        cv.put("KEY_VALUE_03", "true");
        cv.put("KEY_VALUE_04", "true");
        cv.put("KEY_VALUE_05", "true");
        cv.put("KEY_VALUE_06", "false");
        cv.put("KEY_VALUE_07", "false");
        cv.put("KEY_VALUE_08", "false");
        cv.put("KEY_VALUE_09", "false");
        cv.put("KEY_VALUE_10", "false");
        cv.put("KEY_VALUE_11", "false");
        cv.put("KEY_VALUE_12", 0);
        cv.put("KEY_VALUE_13", 0);
        cv.put("KEY_VALUE_14", 0);
        cv.put("KEY_VALUE_15", 0);
        cv.put("KEY_VALUE_16", 0);
        cv.put("KEY_VALUE_17", 0);
        cv.put("KEY_VALUE_18", 0);
        cv.put("KEY_VALUE_19", 0);
        cv.put("KEY_VALUE_20", 0);
        cv.put("KEY_VALUE_21", 0);
        cv.put("KEY_VALUE_22", 0);
        cv.put("KEY_VALUE_23", 0);
        // In the empty table created just before, this row receives _id 1, the row every settings
        // write updates.
        db.insert("STATIC_VALUE_TABLE", null, cv);
    }

    /**
     * Seed preset. Its flags are stored as text so that getSaveModes can parse them back with
     * Boolean.parseBoolean.
     */
    private void insertHomeMode(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("KEY_MODE_NAME", "Home mode");
        values.put("KEY_MODE_WIFI", "true");
        values.put("KEY_MODE_BLUETOOTH", "false");
        values.put("KEY_MODE_SYNC", "true");
        values.put("KEY_MODE_BRIGHTNESS", 50);
        values.put("KEY_MODE_SCREEN_TIMEOUT", 60);
        values.put("KEY_MODE_HAPTIC_FEEDBACK", "false");
        values.put("KEY_MODE_SOUND", 2);
        db.insert("SAVE_MODE_TABLE", null, values);
    }

    /**
     * Seed preset inserted last in onCreate, so it gets _id 3 in a new file.
     */
    private void insertSleepMode(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("KEY_MODE_NAME", "Sleep mode");
        values.put("KEY_MODE_WIFI", "true");
        values.put("KEY_MODE_BLUETOOTH", "false");
        values.put("KEY_MODE_SYNC", "false");
        values.put("KEY_MODE_BRIGHTNESS", 20);
        values.put("KEY_MODE_SCREEN_TIMEOUT", 30);
        values.put("KEY_MODE_HAPTIC_FEEDBACK", "false");
        values.put("KEY_MODE_SOUND", 1);
        db.insert("SAVE_MODE_TABLE", null, values);
    }

    /**
     * Seed preset inserted first in onCreate, so it gets _id 1 in a new file.
     */
    private void insertWorkingMode(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("KEY_MODE_NAME", "Working mode");
        values.put("KEY_MODE_WIFI", "true");
        values.put("KEY_MODE_BLUETOOTH", "false");
        values.put("KEY_MODE_SYNC", "true");
        values.put("KEY_MODE_BRIGHTNESS", 70);
        values.put("KEY_MODE_SCREEN_TIMEOUT", 60);
        values.put("KEY_MODE_HAPTIC_FEEDBACK", "true");
        values.put("KEY_MODE_SOUND", 2);
        db.insert("SAVE_MODE_TABLE", null, values);
    }

    /**
     * A null where clause deletes every row. Only clearLiveHistory calls this, through the
     * executor, so it stays in order with queued live inserts.
     */
    private void deleteLiveHistory() {
        try {
            database.delete("LIVE_HISTORY_TABLE", null, null);
        } catch (Exception ignore) {
        }
    }

    // details are stored as "modeId_hour_minute@" entries
    private ArrayList<ScheduleItem> parseScheduleItems(String details) {
        ArrayList<ScheduleItem> items = new ArrayList<>();
        // split drops trailing empty strings, so the final @ adds no empty entry: "2_7_30@1_22_5@"
        // gives two parts. An empty details string still yields one empty part, and parsing that
        // part throws.
        String[] parts = details.split("@");
        for (String s : parts) {
            String[] subParts = s.split("_");
            ScheduleItem scheduleItem = new ScheduleItem();
            // A part without three numeric fields throws NumberFormatException or
            // ArrayIndexOutOfBoundsException. The exception propagates to the catch of
            // getSchedules or getSchedule.
            scheduleItem.modeId = Integer.parseInt(subParts[0]);
            scheduleItem.hour = Integer.parseInt(subParts[1]);
            scheduleItem.minute = Integer.parseInt(subParts[2]);
            items.add(scheduleItem);
        }
        return items;
    }

    /**
     * Body of the queued branch of saveBoolean. The text form must stay "true" or "false", because
     * getBoolean matches only "true".
     */
    private void writeStaticBoolean(String key, boolean value) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put(key, value + "");
            database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
        } catch (Exception ignore) {
        }
    }

    /**
     * Body of the queued branch of saveFloat, writing to row _id 1.
     */
    private void writeStaticFloat(String key, float value) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put(key, value);
            database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
        } catch (Exception ignore) {
        }
    }

    /**
     * Body of the queued branch of saveInt, writing to row _id 1.
     */
    private void writeStaticInt(String key, int value) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put(key, value);
            database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
        } catch (Exception ignore) {
        }
    }

    /**
     * Body of the queued branch of saveLong, writing to row _id 1.
     */
    private void writeStaticLong(String key, long value) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put(key, value);
            database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
        } catch (Exception ignore) {
        }
    }

    /**
     * Body of the queued branch of saveString. A null value stores SQL NULL, which getString
     * returns as null.
     */
    private void writeStaticString(String key, String value) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put(key, value);
            database.update("STATIC_VALUE_TABLE", cVal, "_id=?", new String[]{"1"});
        } catch (Exception ignore) {
        }
    }
}
