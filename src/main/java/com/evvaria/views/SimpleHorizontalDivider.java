package com.evvaria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A horizontal line under each row of a vertical list.
 */
public class SimpleHorizontalDivider extends DividerItemDecoration {

    public SimpleHorizontalDivider(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }
}
