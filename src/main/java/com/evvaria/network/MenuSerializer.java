/*
 * Gson deserializer that builds a ResponseMenu from the menu response. It reads the menu image
 * from IMGMENU, then turns each entry of the MENU array into an ItemMenu with link, action, active
 * flag and English and Italian titles. Only entries whose active value equals the shown-in-menu
 * constant are added. A missing or empty MENU array gives a menu with no items.
 */
package com.evvaria.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evvaria.Constants;
import com.evvaria.domain.ItemMenu;
import com.evvaria.domain.response.ResponseMenu;
import com.evvaria.utils.Utils;

import java.lang.reflect.Type;

public class MenuSerializer implements JsonDeserializer<ResponseMenu> {

    @Override
    public ResponseMenu deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jo = Utils.getJsonObject(json);
        ResponseMenu responseMenu = new ResponseMenu();

        responseMenu.setImgMenu(
                Utils.getString(jo, "IMGMENU"));

        JsonArray ja = Utils.getJsonArray(jo, "MENU");
        if (ja != null && ja.size() > 0)
            for (int i = 0; i < ja.size(); i++) {
                JsonObject j = ja.get(i).getAsJsonObject();

                ItemMenu menuItem = new ItemMenu();

                menuItem.setLink(Utils.getString(j, "link"));
                menuItem.setAction(Utils.getString(j, "action"));
                // A missing active value reads as 0, so the item is kept only if the constant is
                // 0.
                menuItem.setActive(Constants.VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM == Utils.getInteger(j, "active", 0));
                // Each entry must have a title object, since get("title") returns null when it is
                // absent and the getAsJsonObject call then throws.
                menuItem.setTitleEn(Utils.getString(j.get("title").getAsJsonObject(), "EN"));
                menuItem.setTitleIt(Utils.getString(j.get("title").getAsJsonObject(), "IT"));

                // Inactive entries are parsed but dropped, so the menu holds only active items in
                // server order.
                if (menuItem.isActive())
                    responseMenu.addItem(menuItem);
            }

        return responseMenu;
    }
}
