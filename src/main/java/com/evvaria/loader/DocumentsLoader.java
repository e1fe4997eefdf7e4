/*
 * Loads every Document row through the provider, sorted by document_date, and reloads when the
 * document URI or one below it changes.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.Document;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import java.util.List;

public class DocumentsLoader extends BaseDataLoader<List<Document>> {

    public static final int CODE = R.id.code_loader_documents;
    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Document> data) {
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[]{Provider.CONTENT_DOCUMENT};
    }

    @Override
    protected List<Document> obtainData() throws Exception {
        // The null selection and null arguments select all rows; the last argument orders them by
        // document_date.
        return Utils.fromCursorList(Document.class, Provider.CONTENT_DOCUMENT, null, null, null, "document_date");
    }
}
