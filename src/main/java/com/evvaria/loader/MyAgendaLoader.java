/*
 * Loads the presentations flagged myAgenda = 1, ordered by symposium date, then start time, then
 * title, and reloads when presentation data changes.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.Presentation;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import java.util.List;

public class MyAgendaLoader extends BaseDataLoader<List<Presentation>> {

    public static final int CODE = R.id.code_loader_my_agenda;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Presentation> data) {
        // An empty agenda is treated as unloaded, so every start queries again.
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[]{Provider.CONTENT_PRESENTATION};
    }

    @Override
    protected List<Presentation> obtainData() throws Exception {
        // The flag is compared to a literal 1 in the selection, so no arguments are bound.
        return Utils.fromCursorList(Presentation.class,
                                    Provider.CONTENT_PRESENTATION,
                                    null,
                                    "myAgenda = 1",
                                    null,
                                    "symposiumDate,presStartTime,presTitle");
    }

}
