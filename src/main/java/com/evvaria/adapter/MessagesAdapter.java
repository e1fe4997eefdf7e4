/*
 * Supplies the shared recycler adapter with a new MessageItemView for each view holder, built from
 * the parent's context.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.evvaria.domain.Message;
import com.evvaria.views.MessageItemView;

public class MessagesAdapter extends BaseAdapter<Message,MessageItemView> {
    @NonNull
    @Override
    protected MessageItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new MessageItemView(parent.getContext());
    }
}
