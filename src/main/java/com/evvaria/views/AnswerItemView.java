/*
 * Shows an answer's label as a clickable list row. A tap anywhere on the row sends the bound
 * answer, tagged with this view's code, to the receiver registered through the base class.
 */
package com.evvaria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.domain.Answer;
import com.evvaria.interfaces.IObjectsReceiver;

/**
 * Implementation of the custom {@link View} for displaying
 * the data objects of type {@link Answer}
 */
@SuppressLint("UseSparseArrays")
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class AnswerItemView extends BaseDataView<Answer>
        implements View.OnClickListener {

    // Sent as the event code with every click, so the receiver can tell answer clicks from other
    // item views.
    @IdRes
    public final static int CODE = R.id.code_answer_item_view;

    private final TextView mTvAnswer;

    public AnswerItemView(Context context) {
        super(context);
        // Inflates the layout into this view itself, so the text view looked up below is one of
        // its children.
        inflate(context, R.layout.view_answer_item, this);
        super.setOrientation(VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);

        mTvAnswer = (TextView) findViewById(R.id.vota);
    }

    @Override
    public void setData(@Nullable Answer item, int position, boolean current, @NonNull Object... params) {
        super.setData(item, position, current, params);
        if (item != null) {
            // With a null item the label keeps the text from an earlier binding, which shows if
            // the view is reused.
            mTvAnswer.setText(item.getLabel());
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // If no receiver is set or it is gone, the click is ignored; the data sent may be null
        // when nothing was bound.
        if (receiver != null) receiver.onObjectsReceived(CODE, getData());
    }
}
