/*
 * Shows a symposium's name, time range, room and moderator in a padded row. It keeps no reference
 * to the item and handles no clicks, so it only displays what setData receives.
 */
package com.evvaria.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.constants.Const;
import com.evvaria.domain.Symposium;

/**
 * Implementation of the custom {@link android.view.View} for displaying
 * the data objects of type {@link Symposium}
 */
@SuppressWarnings("unused")
public class ViewSymposiumItem extends LinearLayoutCompat {

    private final TextView mTvTitle;
    private final TextView mTvModer;
    private final TextView mTvTime;
    private final TextView mTvRoom;

    public ViewSymposiumItem(Context context) {
        this(context, null);
    }

    public ViewSymposiumItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewSymposiumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_sympo_item, this);
        super.setBackgroundResource(R.drawable.selector_base_click);
        // Uses the same Const.DP_8 padding on every side as the agenda item row.
        super.setPadding(Const.DP_8, Const.DP_8, Const.DP_8, Const.DP_8);

        mTvTitle = (TextView) findViewById(R.id.title);
        mTvRoom = (TextView) findViewById(R.id.room);
        mTvTime = (TextView) findViewById(R.id.time);
        mTvModer = (TextView) findViewById(R.id.moderator);
    }

    public void setData(@Nullable Symposium item) {
        // A null item changes nothing, so a reused view keeps its earlier text.
        if (item != null) {
            mTvTitle.setText(item.getName());
            // Start and end are combined by format_time_range; the room and the moderator each go
            // through their own format string below.
            mTvTime.setText(getResources().getString(R.string.format_time_range, item.getStartTime(), item.getEndTime()));
            mTvRoom.setText(getResources().getString(R.string.format_room_name, item.getRoomName()));
            // The moderator value from getModeratore is inserted into the format_moder_name
            // string.
            mTvModer.setText(getResources().getString(R.string.format_moder_name, item.getModeratore()));
        }
    }
}
