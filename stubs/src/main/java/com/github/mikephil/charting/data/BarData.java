// Stand-in for MPAndroidChart (not served here): the data sets a bar chart shows; counts and bounds are computed from them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets = new ArrayList<>();

    public void addDataSet(BarDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /** Removes the set at this index; false when there is none. */
    public boolean removeDataSet(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return false;
        }
        dataSets.remove(index);
        return true;
    }

    public List<BarDataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }

    /** Counts and bounds are computed on each read, so there is nothing to refresh. */
    public void notifyDataChanged() {
    }

    public int getEntryCount() {
        int count = 0;
        for (BarDataSet dataSet : dataSets) {
            count += dataSet.getEntryCount();
        }
        return count;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarDataSet dataSet : dataSets) {
            max = Math.max(max, dataSet.getYMax());
        }
        return max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (BarDataSet dataSet : dataSets) {
            min = Math.min(min, dataSet.getXMin());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (BarDataSet dataSet : dataSets) {
            max = Math.max(max, dataSet.getXMax());
        }
        return max;
    }
}
