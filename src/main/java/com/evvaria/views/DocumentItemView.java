/*
 * Shows a document's description as a clickable row. When the row is tapped, it reports the bound
 * document with this view's code to the receiver kept by the base class.
 */
package com.evvaria.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.domain.Document;
import com.evvaria.interfaces.IObjectsReceiver;

/**
 * Implementation of the custom {@link View} for displaying
 * the data objects of type {@link Document}
 */
@SuppressWarnings("unused")
public class DocumentItemView extends BaseDataView<Document> implements View.OnClickListener {

    /**
     * Tells the receiver that the click came from a document row.
     */
    @IdRes
    public final static int CODE = R.id.code_document_item_view;

    private final TextView mTvTitle;

    public DocumentItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_document_item, this);
        super.setOrientation(VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        // The whole row is the click target, and this view is its own listener.
        super.setOnClickListener(this);

        mTvTitle = (TextView) findViewById(R.id.title);
    }

    @Override
    public void setData(@Nullable Document item, int position, boolean currentItem, @NonNull Object... extras) {
        super.setData(item, position, currentItem, extras);
        if (item != null) {
            // A null item leaves the previous description on screen.
            mTvTitle.setText(item.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // Skipped when no receiver is available; the document sent can be null if nothing was
        // bound.
        if (receiver != null) receiver.onObjectsReceived(CODE, getData());
    }
}
