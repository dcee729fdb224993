// Stand-in for MPAndroidChart (v3.1.0), which no registry here serves: a bar entry (an Entry).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
