/*
 * Shows a search result's title, room, time range and reformatted date as a row. Unlike the other
 * item views it sets no click listener, so it never reports to a receiver itself.
 */
package com.evvaria.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.constants.Const;
import com.evvaria.domain.SearchResult;
import com.evvaria.utils.Utils;

/**
 * Implementation of the custom {@link android.view.View} for displaying
 * the data objects of type {@link SearchResult}
 */
@SuppressWarnings("unused")
public class SearchResultItemView extends BaseDataView<SearchResult> {

    @IdRes
    public final static int CODE = R.id.code_menu_item_view;

    private final TextView mTvTitle;
    private final TextView mTvTime;
    private final TextView mTvDate;
    private final TextView mTvRoom;

    public SearchResultItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_search_result_item, this);
        super.setOrientation(VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);

        mTvTitle = (TextView) findViewById(R.id.title);
        mTvTime = (TextView) findViewById(R.id.time);
        mTvDate = (TextView) findViewById(R.id.date);
        mTvRoom = (TextView) findViewById(R.id.room);
    }

    @Override
    public void setData(@Nullable SearchResult item, int position, boolean currentItem, @NonNull Object... extras) {
        super.setData(item, position, currentItem, extras);
        // A null item leaves the row's earlier text in place, which shows on a reused view.
        if (item != null) {
            mTvTitle.setText(item.getPresTitle());
            mTvRoom.setText(item.getRoomDescription());
            // Start and end times are merged by the format_time_range resource, as in the other
            // item views.
            mTvTime.setText(getResources().getString(R.string.format_time_range, item.getPresStartTime(), item.getPresEndTime()));
            mTvDate.setText(item.getPresData());
            // The date text shown is the item's date converted by the helper from the
            // FORMAT_DATE_FROM pattern to FORMAT_DATE_TO_SEARCH.
            mTvDate.setText(Utils.fromDateToDate(item.getPresData(), Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO_SEARCH));
        }
    }
}
