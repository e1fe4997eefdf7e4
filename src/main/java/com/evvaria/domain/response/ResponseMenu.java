/*
 * Menu reply built by hand rather than through Gson annotations. It holds an image value and an
 * item list that always exists and grows through addItem.
 */
package com.evvaria.domain.response;

import android.support.annotation.Nullable;

import com.evvaria.domain.ItemMenu;

import java.util.ArrayList;
import java.util.List;

public class ResponseMenu {
    private String mImgMenu;
    private final List<ItemMenu> mMenus = new ArrayList<>();

    public ResponseMenu() {
    }

    public String getImgMenu() {
        return mImgMenu;
    }

    public void setImgMenu(String imgMenu) {
        mImgMenu = imgMenu;
    }

    public List<ItemMenu> getMenus() {
        return mMenus;
    }

    /**
     * Null items are dropped. getMenus returns this same list, not a copy.
     */
    public void addItem(@Nullable final ItemMenu itemMenu) {
        if (itemMenu != null) {
            mMenus.add(itemMenu);
        }
    }
}
