/*
 * Supplies the shared recycler adapter with a fresh AnswerItemView for each view holder it
 * creates, built from the parent's context.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.evvaria.domain.Answer;
import com.evvaria.views.AnswerItemView;

public class AnswerAdapter extends BaseAdapter<Answer, AnswerItemView> {
    @NonNull
    @Override
    protected AnswerItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new AnswerItemView(parent.getContext());
    }
}
