package model;

import java.io.Serializable;

/**
 * One switch time of a schedule: at hour:minute the mode modeId is applied. modeId -1 marks the
 * "add" row of the editor; BatteryDatabase does not store negative ids. modeName is not stored.
 */
public class ScheduleItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int modeId;
    public String modeName;
    public int hour;
    public int minute;
}
