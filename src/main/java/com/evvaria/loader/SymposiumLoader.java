/*
 * Loads all symposia ordered by date and then start time, and reloads when symposium data changes.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.Symposium;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import java.util.List;

public class SymposiumLoader extends BaseDataLoader<List<Symposium>> {

    public static final int CODE = R.id.code_symposium_loader;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Symposium> data) {
        // An empty list counts as unloaded, so each start queries again.
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[]{Provider.CONTENT_SYMPOSIUM};
    }

    @Override
    protected List<Symposium> obtainData() throws Exception {
        // No filter is applied; ties on symposiumDate are broken by symposiumStartTime.
        return Utils.fromCursorList(Symposium.class,
                                    Provider.CONTENT_SYMPOSIUM,
                                    null,
                                    null,
                                    null,
                                    "symposiumDate,symposiumStartTime");
    }
}
