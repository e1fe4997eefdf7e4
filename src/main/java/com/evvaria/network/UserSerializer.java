/*
 * Gson deserializer that builds a ResponseUser from the login response. Only the first element of
 * the APPUSER array becomes the User. A missing or empty array leaves the user unset.
 */
package com.evvaria.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.evvaria.domain.User;
import com.evvaria.domain.response.ResponseUser;
import com.evvaria.system.AppContext;
import com.evvaria.utils.Utils;

import java.lang.reflect.Type;

public class UserSerializer implements JsonDeserializer<ResponseUser> {
    @Override
    public ResponseUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jo = Utils.getJsonObject(json);
        ResponseUser responseUser = new ResponseUser();

        JsonArray ja = Utils.getJsonArray(jo, "APPUSER");
        if (ja != null && ja.size() > 0) {
            // Delegates to the app-wide Gson for the User mapping, and ignores any further
            // elements of the array.
            responseUser.setUser(AppContext.getGson().fromJson(ja.get(0), User.class));
        }

        return responseUser;
    }
}
