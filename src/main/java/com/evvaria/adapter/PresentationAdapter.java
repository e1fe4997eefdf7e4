/*
 * Supplies the shared recycler adapter with a new PresentationItemView for each view holder, built
 * from the parent's context.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.evvaria.domain.Presentation;
import com.evvaria.views.PresentationItemView;

public class PresentationAdapter extends BaseAdapter<Presentation, PresentationItemView> {
    @NonNull
    @Override
    protected PresentationItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new PresentationItemView(parent.getContext());
    }
}
