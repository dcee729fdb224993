package sorting;

import java.util.Comparator;

import app.model.ChargeRecord;

/**
 * History records by start time, newest first.
 */
public class ChargeRecordComparator implements Comparator<ChargeRecord> {
    @Override
    public int compare(ChargeRecord a, ChargeRecord b) {
        return Long.compare(b.timeStart, a.timeStart);
    }
}
