package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A power-mode schedule (SCHEDULE_MODE_TABLE): a name, the switch times and whether it is on.
 */
public class Schedule implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    // never null
    public ArrayList<ScheduleItem> items = new ArrayList<>();
    public boolean enabled;
}
