/*
 * Generic RecyclerView adapter that keeps an ordered list of items, asks the subclass for one view
 * per holder, and binds each item to its view with its position and whether it equals the current
 * item. An optional receiver is held weakly and handed to each view when it is created. setData
 * only replaces the list and leaves notifying the RecyclerView to the caller, for example through
 * forceNotifyDataSetChanged; clear and onCleanUp notify. onCleanUp releases the receiver and then
 * empties the list.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvaria.interfaces.Cleaning;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.interfaces.ReceiverSetter;
import com.evvaria.utils.CleanUtils;
import com.evvaria.utils.Utils;
import com.evvaria.views.BaseDataView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<DATA, VIEW extends BaseDataView<DATA>> extends RecyclerView.Adapter<BaseAdapter.ViewHolder<DATA,VIEW>> implements Cleaning, ReceiverSetter {
    private final List<DATA> mData;
    /**
     * Held weakly so that the adapter alone does not keep the receiver reachable; may be null.
     */
    private WeakReference<IObjectsReceiver> mReceiver;

    /**
     * Item bound as active; it is matched by Utils.isEqual against each bound item, not by
     * position.
     */
    private DATA mCurrentItem;

    BaseAdapter() {
        this(null);
    }

    private BaseAdapter(@Nullable WeakReference<IObjectsReceiver> receiver) {
        mData = new ArrayList<>();
        mReceiver = receiver;
    }

    @Override
    public void setObjectsReceiver(@Nullable WeakReference<IObjectsReceiver> receiver) {
        mReceiver = receiver;
    }

    public void setObjectsReceiver(@Nullable IObjectsReceiver receiver) {
        setObjectsReceiver(receiver != null ? new WeakReference<>(receiver) : null);
    }

    @Override
    public void onCleanUp() throws Exception {
        CleanUtils.clean(mReceiver);
        mReceiver = null;

        clear();
    }

    public DATA getCurrentItem() {
        return mCurrentItem;
    }

    public int getCurrentItemPosition() {
        // Falls back to 0 when no current item is set; a current item that is not in the list
        // gives -1 from indexOf.
        return mCurrentItem != null ? mData.indexOf(mCurrentItem) : 0;
    }

    public void setCurrentItem(final @Nullable DATA currentItem) {
        mCurrentItem = currentItem;
    }

    public void forceNotifyDataSetChanged() {
        // Reports every position as changed: with 5 items this covers positions 0 to 4. Insertions
        // and removals are not reported as such.
        notifyItemRangeChanged(0, getItemCount());
    }

    public int getItemPosition(final @Nullable DATA item) {
        return item == null ? -1 : mData.indexOf(item);
    }

    @Override
    public ViewHolder<DATA, VIEW> onCreateViewHolder(ViewGroup parent, int viewType) {
        final VIEW view = obtainNewView(parent, viewType);
        final RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        // Each view gets the receiver current at creation; later setObjectsReceiver calls do not
        // reach views already built.
        view.setObjectsReceiver(mReceiver);

        return new ViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(BaseAdapter.ViewHolder<DATA, VIEW> holder, int position) {
        final DATA data = mData.get(position);
        // No extra arguments are passed, so the view receives an empty varargs array.
        holder.setData(data,  position, Utils.isEqual(data, mCurrentItem));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    protected abstract VIEW obtainNewView(final @NonNull ViewGroup parent, final int viewType) ;

    public final DATA getItem(final int position) {
        // Negative or too-large positions yield null rather than throwing.
        return position >= 0 && position < getItemCount() ? mData.get(position) : null;
    }

    public void setData(final @Nullable Collection<DATA> items) {
        mData.clear();
        // The elements are copied into the adapter's own list, so later changes to the passed
        // collection are not seen.
        if (items != null && !items.isEmpty()) mData.addAll(items);
    }

    public void setData(final @Nullable DATA[] items) {
        mData.clear();
        if (items != null && items.length > 0) {
            mData.addAll(Arrays.asList(items));
        }
    }

    public List<DATA> getData() {
        // Returns the live backing list, not a copy; edits through it are not notified.
        return mData;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /** ViewHolder Implementation */
    static class ViewHolder<DATA, VIEW extends BaseDataView<DATA>> extends RecyclerView.ViewHolder {
        private final VIEW mView;
        ViewHolder(final @NonNull VIEW itemView) {
            // The holder's item view is whatever getSelf returns, while mView keeps the typed data
            // view used for binding.
            super(itemView.getSelf());
            mView = itemView;
        }

        public final void setData(final @Nullable DATA data, int position, boolean isActive, final @NonNull Object... args) {
            mView.setData(data, position, isActive, args);
        }

        public final VIEW getView() {
            return mView;
        }
    }
}
