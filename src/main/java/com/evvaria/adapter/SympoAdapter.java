/*
 * Lists symposia under date headers in a RecyclerView. setData groups them by date string in a
 * map, then writes out each date followed by its symposia into one flat list. What sits at a
 * position sets its view type: a String gives a header, anything else a symposium item. Each bind
 * gives the item view a click listener that reports its symposium to the selection listener.
 * setData notifies the whole data set as changed.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.evvaria.constants.Const;
import com.evvaria.domain.Symposium;
import com.evvaria.utils.Utils;
import com.evvaria.views.ViewHeader;
import com.evvaria.views.ViewSymposiumItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SympoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private OnSympoSelectedListener mOnSympoSelectedListener;

    /**
     * Flat list in display order holding String date headers and Symposium items.
     */
    private final List<Object> mData;

    public SympoAdapter()  {
        mData = new ArrayList<>();
    }

    public void setOnSympoSelectedListener(final OnSympoSelectedListener onSympoSelectedListener) {
        mOnSympoSelectedListener = onSympoSelectedListener;
    }

    public void setData(final List<Symposium> data) {
        mData.clear();
        // Date groups follow the ArrayMap's key iteration order rather than the order dates first
        // appear.
        final Map<String, List<Symposium>> map = new ArrayMap<>();
        if (!Utils.isNullOrEmpty(data)) {
            for (Symposium symposium: data) {
                List<Symposium> lst = map.get(symposium.getDate());
                // A date seen for the first time opens a new bucket, and later symposia with that
                // date join it. Input dates X, Y, X yield X with s1 and s3 and Y with s2, so the
                // flat list reads X, s1, s3, Y, s2 (in map order).
                if (lst == null) { lst = new ArrayList<>(); map.put(symposium.getDate(), lst); }
                lst.add(symposium);
            }
            for (String key : map.keySet()) {
                mData.add(key);
                final List<Symposium> lst = map.get(key);
                if (!Utils.isNullOrEmpty(lst)) mData.addAll(lst);
            }
        }
        super.notifyDataSetChanged();
    }

    public @Nullable Object getItem(final int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list yield null, which is not a String, so they are treated as
        // items.
        return getItem(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) view = new ViewHeader(parent.getContext());
        else view = new ViewSymposiumItem(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER: holder = new HeaderViewHolder(view); break;
            default: holder = new ItemViewHolder(view); break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object data = getItem(position);
        // The holder's own view type picks the branch, so the cast always matches the holder
        // created for that type.
        switch (holder.getItemViewType()) {
            case TYPE_HEADER: ((HeaderViewHolder) holder).setData(data); break;
            default:
                ((ItemViewHolder) holder).setData(data);
                // The listener is replaced on every bind and captures the item bound now, so a
                // recycled view reports its latest symposium.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No callback fires without a listener or for a null item.
                        if (mOnSympoSelectedListener != null && data != null)
                            mOnSympoSelectedListener.onSympoSelected((Symposium) data);
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ViewHeader mViewHeader;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mViewHeader = (ViewHeader) itemView;
        }

        public void setData(Object object) {
            final String date = (String) object;
            // Reformats the date string from Const.FORMAT_DATE_FROM to Const.FORMAT_DATE_TO for
            // display.
            mViewHeader.setData(Utils.fromDateToDate(date, Const.FORMAT_DATE_FROM, Const.FORMAT_DATE_TO));
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewSymposiumItem mViewSymposiumItem;

        ItemViewHolder(View itemView) {
            super(itemView);
            mViewSymposiumItem = (ViewSymposiumItem) itemView;
        }

        public void setData(Object object) {
            mViewSymposiumItem.setData((Symposium) object);
        }
    }

    public interface OnSympoSelectedListener {
        void onSympoSelected(@NonNull Symposium symposium);
    }
}
