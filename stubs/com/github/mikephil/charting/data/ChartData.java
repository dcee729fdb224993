// Stand-in for MPAndroidChart (v3.1.0), which no registry here serves: the data sets a chart shows, with value styling.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    protected ValueFormatter mValueFormatter;
    protected float mValueTextSize = 9f;
    protected int mValueTextColor = 0xff000000;
    protected Typeface mValueTypeface;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> sets) {
        mDataSets = sets;
    }

    public void addDataSet(T d) {
        if (d == null) return;
        mDataSets.add(d);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) return null;
        return mDataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) count += set.getEntryCount();
        return count;
    }

    /** Removes all data sets. */
    public void clearValues() {
        if (mDataSets != null) {
            mDataSets.clear();
        }
    }

    /**
     * The formatter is kept only on this object. The library instead passes it, and likewise the
     * value text size, colour and typeface, to every data set.
     */
    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }
}
