/*
 * Loads messages newest first and reloads when the message URI changes. When a user is set, only
 * rows whose id_user_app and app_group are 0 or match the user's own values are kept.
 */
package com.evvaria.loader;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.evvaria.R;
import com.evvaria.domain.Message;
import com.evvaria.domain.User;
import com.evvaria.provider.Provider;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.Utils;

import java.util.List;

public class MessagesLoader extends BaseDataLoader<List<Message>> {

    public static final int CODE = R.id.code_loader_messages;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<Message> data) {
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[]{Provider.CONTENT_MESSAGE};
    }

    @Override
    protected List<Message> obtainData() throws Exception {
        final User user = AppSettings.getInstance().getUser();

        final StringBuilder selection = new StringBuilder();

        // With no user, the selection string stays empty.
        if (user != null) {
            final int userId = user.getUserId();
            final int appGroup = user.getAppGroup();

            // For user 7 in group 3, this builds (id_user_app IN (0,7)) AND (app_group IN (0,3));
            // both values are ints, so concatenation needs no quoting.
            selection.
                    append('(').append("id_user_app").append(" IN ").append('(').append("0,").append(userId).append(')').append(')').
                    append(" AND ").
                    append('(').append("app_group").append(" IN ").append('(').append("0,").append(appGroup).append(')').append(')');
        }

        return Utils.fromCursorList(Message.class, Provider.CONTENT_MESSAGE, null, selection.toString(), null, "messagedate DESC ");
    }

}
