/*
 * Shows a message's title, body and date as a clickable row. A tap sends the bound message, tagged
 * with CODE, to the receiver kept by the base class.
 */
package com.evvaria.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.domain.Message;
import com.evvaria.interfaces.IObjectsReceiver;

/**
 * Implementation of the custom {@link View} for displaying
 * the data objects of type {@link Message}
 */
@SuppressWarnings("unused")
public class MessageItemView extends BaseDataView<Message>
        implements View.OnClickListener {

    /**
     * Passed with each click so the receiver can dispatch on it.
     */
    @IdRes
    public final static int CODE = R.id.code_menu_item_view;

    private final TextView mTvTitle;
    private final TextView mTvMessage;
    private final TextView mTvTime;

    public MessageItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_message_item, this);
        super.setOrientation(VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.title);
        mTvMessage = (TextView) findViewById(R.id.message);
        mTvTime = (TextView) findViewById(R.id.time);
    }

    @Override
    public void setData(@Nullable Message item, int position, boolean currentItem, @NonNull Object... extras) {
        super.setData(item, position, currentItem, extras);
        // On a null item all three fields keep their earlier text.
        if (item != null) {
            // Title and body come from the item's It-suffixed getters, and the date string is
            // shown as returned, with no reformatting.
            mTvTitle.setText(item.getMessageTitleIt());
            mTvMessage.setText(item.getMessageIt());
            mTvTime.setText(item.getMessageDate());
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // Nothing is sent when the receiver is unset or gone; the message sent may be null.
        if (receiver != null) receiver.onObjectsReceived(CODE, getData());
    }
}
