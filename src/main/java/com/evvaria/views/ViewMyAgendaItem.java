/*
 * Shows one presentation from the user's agenda with title, time, room, speaker and a delete icon.
 * It does not extend BaseDataView, so it keeps its own data and its own weak receiver reference.
 * Tapping the icon passes the stored presentation and the removal code to the receiver through a
 * helper. Only the icon is clickable here, not the row.
 */
package com.evvaria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.constants.Const;
import com.evvaria.domain.Presentation;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Implementation of the custom {@link View} for displaying
 * the data objects of type {@link Presentation}
 * in the user agenda, with a button for removing them
 */
@SuppressLint("UseSparseArrays")
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class ViewMyAgendaItem extends LinearLayoutCompat implements
        View.OnClickListener {

    /**
     * Call back code for removing of the data object from user agenda
     */
    @IdRes
    public final static int CODE_REMOVE_MY_AGENDA = R.id.code_remove_my_agenda;

    private final TextView mTvTitle;
    private final TextView mTvSpeaker;
    private final TextView mTvTime;
    private final TextView mTvRoom;
    private final ImageView mIvDelete;

    // Holds the last item passed to setData, even a null one; it is read when delete is tapped.
    private Presentation mData;
    // Held weakly and set through setReceiver; may be null.
    private WeakReference<IObjectsReceiver> mReceiver;

    public ViewMyAgendaItem(Context context) {
        this(context, null);
    }

    public ViewMyAgendaItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMyAgendaItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_my_agenda_item, this);
        super.setBackgroundResource(R.drawable.selector_base_click);
        // Padding of Const.DP_8 on all four sides.
        super.setPadding(Const.DP_8, Const.DP_8, Const.DP_8, Const.DP_8);

        mTvTitle = (TextView) findViewById(R.id.title);
        mTvRoom = (TextView) findViewById(R.id.room);
        mTvTime = (TextView) findViewById(R.id.time);
        mTvSpeaker = (TextView) findViewById(R.id.speaker);
        mIvDelete = (ImageView) findViewById(R.id.delete);

        // Only the delete icon is wired up, so taps elsewhere on the row are not handled by this
        // view.
        mIvDelete.setOnClickListener(this);
    }

    // Returns this so the call can be chained with setData after the view is created.
    public ViewMyAgendaItem setReceiver(WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
        return this;
    }

    // The item is stored even when null, which turns off delete, but a null item leaves the texts
    // from the previous binding on screen.
    public void setData(@Nullable Presentation item) {
        mData = item;
        if (item != null) {
            mTvTitle.setText(item.getPresTitle());
            mTvTime.setText(getResources().getString(R.string.format_time_range, item.getPresStartTime(), item.getPresEndTime()));
            // The room name is inserted into the format_room_name resource string.
            mTvRoom.setText(getResources().getString(R.string.format_room_name, item.getRoomName()));
            // Name and surname are joined with one space; a null part shows as the text null.
            mTvSpeaker.setText(item.getSpeakerName() + " " + item.getSpeakerSurname());
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has a single case, so clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.delete:
                // This guard stops a removal event before any presentation is bound, or after a
                // null one was bound.
                if (mData != null) {
                    Utils.receiveObjects(mReceiver, CODE_REMOVE_MY_AGENDA, mData);
                }
                break;
        }
    }
}
