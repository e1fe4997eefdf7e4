/*
 * Common base for item views. It stores the bound data object and a weak reference to a click
 * receiver, and marks the view activated when the item is the current one. Subclasses call
 * super.setData first to store the item and then fill their own widgets. On a click they fetch the
 * receiver through getReceiver.
 */
package com.evvaria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvaria.interfaces.Cleaning;
import com.evvaria.interfaces.DataEntity;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.interfaces.ReceiverSetter;
import com.evvaria.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Common basic implementation of the custom {@link android.view.View} for displaying
 * the data objects of generic type
 *
 * @param <DATA> any data object type
 */
@SuppressLint("UseSparseArrays")
@SuppressWarnings({"unused", "UnusedReturnValue"})
public abstract class BaseDataView<DATA> extends LinearLayout implements
        Cleaning, DataEntity<BaseDataView, DATA>, ReceiverSetter {

    // Weak, so a view kept by a list does not keep the receiver alive; it stays null until set.
    private WeakReference<IObjectsReceiver> mReceiver;
    private DATA mData;

    public BaseDataView(Context context) {
        this(context, null);
    }

    public BaseDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setObjectsReceiver(@Nullable WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    // Does nothing here; subclasses with resources to release can override it.
    @Override
    public void onCleanUp() throws Exception {

    }

    @NonNull
    @Override
    public BaseDataView getSelf() {
        return this;
    }

    @Override
    public void setData(@Nullable DATA item, int position, boolean currentItem, @NonNull Object... extras) {
        mData = item;
        // The activated state lets a selector background highlight the current item; position and
        // extras are not used at this level.
        setActivated(currentItem);
    }

    @Nullable
    @Override
    public DATA getData() {
        return mData;
    }

    @Nullable
    protected final IObjectsReceiver getReceiver() {
        // Resolved through the helper on every call, so callers must handle a null result as the
        // annotation states.
        return Utils.getObjectFromReference(mReceiver);
    }

}
