/*
 * Makes an ExpandableListView that draws no divider between rows and no group expand indicator,
 * set up the same way whether created from code or from layout XML.
 */
package com.weldedor.silentmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableListViewWithoutDivider extends ExpandableListView {
    public ExpandableListViewWithoutDivider(Context context)
    {
        super(context);
        init();
    }

    public ExpandableListViewWithoutDivider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init() {
       setDivider(null);
       setDividerHeight(0);
       setGroupIndicator(null);
    }
}
