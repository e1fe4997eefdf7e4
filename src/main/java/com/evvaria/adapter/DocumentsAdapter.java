/*
 * Supplies the shared recycler adapter with a new DocumentItemView for each view holder, built
 * from the parent's context.
 */
package com.evvaria.adapter;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.evvaria.domain.Document;
import com.evvaria.views.DocumentItemView;

public class DocumentsAdapter extends BaseAdapter<Document, DocumentItemView> {
    @NonNull
    @Override
    protected DocumentItemView obtainNewView(@NonNull ViewGroup parent, int viewType) {
        return new DocumentItemView(parent.getContext());
    }
}
