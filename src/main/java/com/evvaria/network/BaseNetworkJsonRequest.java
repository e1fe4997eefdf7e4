/*
 * Base class for network requests whose response body is JSON. handleResponse reads the body as
 * UTF-8 and parses it with Gson. It rejects a null or JSON-null result, and also any value that is
 * not a JSON object. It then passes the tree to the subclass's onParseJson. The reader and the
 * body are closed on every path. A forceDeleteData flag can be set fluently, and subclasses read
 * it through isForceDeleteData.
 */
package com.evvaria.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.utils.Utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

public abstract class BaseNetworkJsonRequest<T> extends BaseNetworkRequest<T> {

    /**
     * One parser per request instance, used only inside handleResponse.
     */
    private final JsonParser mJsonParser = new JsonParser();
    private boolean mForceDeleteData;

    /**
     * Returns the raw type, so a caller chaining from here loses the generic result type.
     */
    public BaseNetworkJsonRequest forceDeleteData(boolean forceDeleteData) {
        this.mForceDeleteData = forceDeleteData;
        return this;
    }

    protected boolean isForceDeleteData() {
        return mForceDeleteData;
    }

    /**
     * constructor
     */

    public BaseNetworkJsonRequest(final String url) {
        //noinspection unchecked
        super(Boolean.class, url, null);
    }


    /**
     * Only delegates to the base hook, so a request built from this class sends no parameters
     * unless a subclass adds them.
     */
    @Override
    protected void prepareParams(@NonNull Map<String, String> params) {
        super.prepareParams(params);
    }

    /**
     * Passes Boolean.class as the result class to the base class whatever T is. The receiver, if
     * given, is held only weakly by the base class.
     */
    public BaseNetworkJsonRequest(final String url, @Nullable final IObjectsReceiver receiver) {
        //noinspection unchecked
        super(Boolean.class, url, receiver);
    }


    @Override
    protected final T handleResponse(@NonNull final ResponseBody responceBody) throws Exception {
        Reader reader = null;
        try {
            reader = new InputStreamReader(responceBody.byteStream(), StandardCharsets.UTF_8);

            // A parse failure throws out of this method. loadDataFromNetwork then wraps the
            // failure into its own "Data is not receive" exception.
            JsonElement je = mJsonParser.parse(reader);
            if (je == null || je.isJsonNull())
                throw new Exception("Response is empty");
            // only checks that the response is a JSON object
            je.getAsJsonObject();
            return onParseJson(je);
        } finally {
            // The reader is closed before the body. Both closes run even when parsing or
            // onParseJson throws.
            IOUtils.closeQuietly(reader);
            Utils.closeQuietly(responceBody);
        }
    }

    protected abstract T onParseJson(@NonNull final JsonElement je) throws Exception;

}
