package com.evvaria.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvaria.R;

/**
 * Implementation of the custom {@link android.view.View} for displaying
 * the header with category text
 */
@SuppressWarnings({"SameParameterValue", "unused"})
public class ViewHeader extends LinearLayoutCompat {

    private final TextView mTvTitle;

    public ViewHeader(Context context) {
        // Every constructor chains to the three-argument one, so inflation happens whether the
        // view is built in code or from XML.
        this(context, null);
    }

    public ViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_header, this);

        super.setBackgroundResource(R.color.colorPrimary);
        super.setOrientation(VERTICAL);

        mTvTitle = (TextView) findViewById(R.id.text);
    }

    /**
     * Sets the {@link TextView} text for this {@link android.view.View}
     *
     * @param text to display
     */
    public void setData(@Nullable String text) {
        // A null text shows as empty.
        mTvTitle.setText(text);
    }
}
