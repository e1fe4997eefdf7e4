/*
 * Loads all ItemMenu rows from the menu URI in _id order, and reloads on changes under that URI.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.ItemMenu;
import com.evvaria.provider.Provider;
import com.evvaria.utils.Utils;

import java.util.List;

public class MenuLoader extends BaseDataLoader<List<ItemMenu>> {

    public static final int CODE = R.id.code_menu_loader;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<ItemMenu> data) {
        // An empty menu counts as not loaded, so each start queries again.
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[]{Provider.CONTENT_MENU};
    }

    @Override
    protected List<ItemMenu> obtainData() throws Exception {
        return Utils.fromCursorList(ItemMenu.class, Provider.CONTENT_MENU, null, null, null, "_id");
    }

}
