package com.evvaria.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface DataEntity <SELF, DATA> {

    @NonNull
    SELF getSelf();

    @Nullable
    DATA getData();

    /**
     * Extras is annotated non-null; a call with no extra arguments passes an empty array.
     */
    void setData(@Nullable DATA data, int position, boolean currentItem, @NonNull Object... extras);

}
