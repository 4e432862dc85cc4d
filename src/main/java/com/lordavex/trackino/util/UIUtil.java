package com.lordavex.trackino.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * User interface utilities.
 * 
 */
public class UIUtil {
    /**
     * Set the height of a list view to the total height of its items, so that the whole list shows
     * inside a scrolling parent.
     * 
     * @param listView List view
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Measure each item at the width of the list
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int itemCount = listAdapter.getCount();
        int totalItemsHeight = 0;
        for (int position = 0; position < itemCount; position++) {
            View item = listAdapter.getView(position, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }

        // Add the dividers and the padding
        int totalDividersHeight = listView.getDividerHeight() * Math.max(0, itemCount - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
