/*
 * Gson target for the MESSAGES array, offered as the parsed list or, through Utils.toArray, as a
 * Message array.
 */
package com.evvaria.domain.response;

import com.google.gson.annotations.SerializedName;
import com.evvaria.domain.Message;
import com.evvaria.utils.Utils;

import java.util.List;

public class ResponseMessages {
    @SerializedName("MESSAGES")
    private List<Message> mMessages;

    public List<Message> getMessages() {
        return mMessages;
    }

    public Message[] getMessagesArray() {
        return Utils.toArray(mMessages, Message.class);
    }
}
