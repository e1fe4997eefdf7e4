/*
 * An object of type SELF that binds or updates nullable DATA with extra arguments, returns that
 * data, and takes an optional weakly referenced IObjectsReceiver.
 */
package com.evvaria.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public interface IDataEntity<SELF, DATA> {

    @NonNull
    SELF getSelf();

    void bindData(@Nullable DATA data, @NonNull Object... otherData);

    void setReceiver(@Nullable WeakReference<IObjectsReceiver> receiver);

    void updateData(@Nullable DATA data, @NonNull Object... otherData);

    @Nullable
    DATA getData();

}
