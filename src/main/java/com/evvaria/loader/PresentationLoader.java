/*
 * Loads the presentations of one symposium, ordered by start time then title, and reloads on any
 * change to presentation data.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.Presentation;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import java.util.List;

public class PresentationLoader extends BaseDataLoader<List<Presentation>> {

    public static final int CODE = R.id.code_loader_presentation;

    /**
     * Fixed per instance, so a different symposium needs a new loader.
     */
    private final int mSymposiumId;

    public PresentationLoader(int symId) {
        super();

        mSymposiumId = symId;
    }

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Presentation> data) {
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        // Any presentation change triggers a reload, even one for another symposium.
        return new Uri[]{Provider.CONTENT_PRESENTATION};
    }

    @Override
    protected List<Presentation> obtainData() throws Exception {
        // The id is bound as a selection argument, so symposium 12 runs symposiumID = ? with "12".
        return Utils.fromCursorList(Presentation.class,
                                    Provider.CONTENT_PRESENTATION,
                                    null,
                                    "symposiumID = ?",
                                    new String[]{String.valueOf(mSymposiumId)},
                                    "presStartTime,presTitle");
    }

}
