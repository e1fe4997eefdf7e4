/*
 * Backs a ViewPager with a list of items and recycles page views through a ReferencePool.
 * destroyItem releases a page to the pool, and instantiateItem reuses a pooled view before asking
 * the subclass for a new one, then binds it. The page object is the view itself, so
 * isViewFromObject compares by identity. In infinity mode getCount reports Integer.MAX_VALUE and
 * getItem wraps positions onto the data.
 */
package com.evvaria.adapter;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evvaria.interfaces.DataEntity;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.utils.ReferencePool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasePagerViewAdapter<DATA, VIEW extends View & DataEntity<VIEW, DATA>> extends PagerAdapter {
    private final WeakReference<IObjectsReceiver> mReceiver;
    private final List<DATA> mData;
    private final ReferencePool<VIEW> mPool;

    private boolean mInfinity;

    public <R extends IObjectsReceiver> BasePagerViewAdapter(@Nullable R receiver, @Nullable DATA items[]) {
        mReceiver = receiver == null ? null : new WeakReference<>(receiver);
        mData = new ArrayList<>();
        final int size;
        // With no items the pool is built with size 4; otherwise with the item count, so 7 items
        // give 7.
        if (items == null || items.length == 0) size = 4;
        else {
            size = items.length;
            Collections.addAll(mData, items);
        }
        mPool = new ReferencePool<>(size);
    }

    public final void set(final @NonNull BasePagerViewAdapter<DATA, VIEW> adapter) {
        mData.clear();
        mData.addAll(adapter.mData);
        // The infinity flag and receiver stay as they are; only the items and the pool are taken
        // from the other adapter.
        mPool.set(adapter.mPool);
    }

    public void setInfinity(final boolean infinity) {
        mInfinity = infinity;
    }

    public final void setData(final @Nullable DATA items[]) {
        // Neither setData nor addData notifies the pager; the caller must call
        // notifyDataSetChanged.
        mData.clear();
        addData(items);
    }

    public final void addData(final @Nullable DATA items[]) {
        if (items != null && items.length > 0) {
            Collections.addAll(mData, items);
        }
    }

    @CheckResult
    public List<DATA> getData() {
        return mData;
    }

    public final DATA getItem(final int position) {
        // With infinity on and 3 items, position 7 maps to 7 % 3 = 1; with it off, an out-of-range
        // position throws from the list.
        return mInfinity ? mData.get(position % mData.size()) : mData.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        VIEW view = mPool.acquire();
        // newInstance sees the position only for freshly created views; every view, pooled or new,
        // is then bound for the requested position.
        if (view == null) view = newInstance(container.getContext(), position, mReceiver);
        onViewSetData(view, position);
        container.addView(view);
        return view;
    }

    protected abstract @NonNull VIEW newInstance(final @NonNull Context context, final int position, final @Nullable WeakReference<IObjectsReceiver> receiver);

    public void onViewSetData(final @NonNull VIEW view, int position) {
        // Pages are always bound as inactive; subclasses may override this to bind differently.
        view.setData(getItem(position), position, false);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        @SuppressWarnings("unchecked") final VIEW view = (VIEW) object;
        container.removeView(view);
        // The removed page goes back to the pool for a later instantiateItem to reuse.
        mPool.release(view);
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the pager scroll almost endlessly; getItem maps positions back
        // onto the data, so without data there are no pages.
        return mInfinity && !mData.isEmpty() ? Integer.MAX_VALUE : mData.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
