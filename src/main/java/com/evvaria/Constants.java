/*
 * Shared keys, names and numbers used by the menu screen, its preference storage, its database and
 * the sliding-menu adapter.
 */
package com.evvaria;

/**
 * Класс для констант
 */

public interface Constants {
    String URL_GET_MENU = "http://masterclass.example/index.php?controller=api&getMenu=1";

    String DATABASE_NAME = "master_effetti";
    int DATABASE_VERSION = 2;

    /**
     * Name of the SharedPreferences file that both ActivityMain and its worker open to keep the
     * menu header image link.
     */
    String APP_TO_SMART = "master_effetti";
    //objects
    String API = "API";
    String MENU = "MENU";
    String IMG_MENU = "IMGMENU";

    //params
    String ERROR = "error";
    String MENU_ACTIVE_PARAM = "active";
    String MENU_LINK_PARAM = "link";
    String MENU_TITLE_OBJECT = "title";
    String EN_PARAM = "EN";
    String EMPTY = "";
    String KEY_ID = "id";
    String KEY_TITLE = "title";
    String KEY_LINK = "link";

    int VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM = 1;
    String MEMORY_IMG_MENU = "img_menu";

    String TABLE_MENU = "menu";

    /**
     * View types for the sliding-menu adapter; TYPE_IMAGE also equals the header row's adapter
     * position, which getItemViewType relies on.
     */
    int TYPE_IMAGE = 0;
    int TYPE_ITEM = 1;

    
}
