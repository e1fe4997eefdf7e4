/*
 * Fetches new messages from the server into the local message table, then updates the launcher
 * badge and posts notifications. It takes the highest stored messageID, asks the server for
 * messages from that point, and bulk-inserts the reply. It then builds a selection for the current
 * user's unread rows. The badge follows that query's count, while notifications cover only freshly
 * fetched messages addressed to this user or to any user.
 */
package com.evvaria.system;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvaria.domain.Message;
import com.evvaria.domain.User;
import com.evvaria.network.Api;
import com.evvaria.provider.Provider;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.NotificationHelper;
import com.evvaria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GetMessagesService extends IntentService {
    /**
     * The flag travels as an extra, and IntentService handles queued intents one at a time on its
     * worker thread, so concurrent starts never overlap.
     */
    public static void start(@NonNull final Context context, final boolean markReaded) {
        final Intent intent = new Intent(context, GetMessagesService.class);
        intent.putExtra("mark_readed", markReaded);
        context.startService(intent);
    }

    public GetMessagesService() {
        super(GetMessagesService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        final boolean messageReaded = Utils.getBoolean(intent, "mark_readed", false);
        // With no selection this sets readed on every stored row before the fetch, so only rows
        // inserted afterwards can still count as unread.
        if (messageReaded) {
            final ContentValues cv = new ContentValues();
            cv.put("readed", 1);
            AppContext.getContentResolver().update(Provider.CONTENT_MESSAGE, cv, null, null);
        }

        int lastMessageId = 0;
        Cursor cursor = null;
        try {
            // Sorted descending, the first row holds the highest messageID; an empty table or a
            // failed query leaves lastMessageId at 0.
            cursor = getContentResolver().query(Provider.CONTENT_MESSAGE, null, null, null, "messageID" + " DESC ");
            if (cursor != null && cursor.moveToFirst()) lastMessageId = Utils.getInteger(cursor, "messageID");
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(cursor);
        }

        Message[] list = null;
        try {
            // Any failure here, including a null response body, is caught and leaves list null, so
            // later steps work from stored rows alone.
            list = Api.createService(Api.Common.class).getMessages(lastMessageId).execute().body().getMessagesArray();
            if (list != null && list.length > 0) DomainHelper.insert(Provider.CONTENT_MESSAGE, list);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        User user = AppSettings.getInstance().getUser();
        StringBuilder selection = new StringBuilder();
        List<Message> filteredMessages = new ArrayList<>();

        if (user != null) {
            final int userId = user.getUserId();
            final int appGroup = user.getAppGroup();
            // For user 42 in group 3 the selection reads (id_user_app IN (0,42)) AND (app_group IN
            // (0,3)) AND readed=0; rows with 0 in a column match any user.
            selection.append('(').append("id_user_app").append(" IN ").append('(').append("0,").append(userId).append(')').append(')').append(" AND ");
            selection.append('(').append("app_group").append(" IN ").append('(').append("0,").append(appGroup).append(')').append(')');
            selection.append(" AND ").append("readed").append("=").append("0");

            if (list != null) {
                for (final Message message : list) {
                    // Applies the same rule as the selection, in memory, to the fetched batch, so
                    // notifications cover only messages that just arrived.
                    if (((message.getIdUserApp() == 0) || (message.getIdUserApp() == userId))
                            && ((message.getAppGroup() == 0) || (message.getAppGroup() == appGroup))) {
                        filteredMessages.add(message);
                    }
                }
            }
        }

        Message[] messages = Utils.fromCursor(Message.class, Provider.CONTENT_MESSAGE, null, selection.toString(), null, null);
        if (messages != null && messages.length > 0) {
            ShortcutBadger.applyCount(getApplicationContext(), messages.length);
            if (!Utils.isNullOrEmpty(filteredMessages)) {
                final ContentValues cv = new ContentValues();
                cv.put("readed", 1);
                // Marks every stored row readed before posting, so the next run's unread count
                // falls unless new unread rows are inserted.
                AppContext.getContentResolver().update(Provider.CONTENT_MESSAGE, cv, null, null);
                NotificationHelper.showNotificationsMessages(getApplicationContext(), Utils.toArray(filteredMessages, Message.class));
            }
        } else {
            // A null result or no matching unread rows clears the badge.
            ShortcutBadger.removeCount(getApplicationContext());
        }
    }
}
