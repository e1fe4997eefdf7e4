/*
 * Base class for RoboSpice requests that builds an OkHttp call from a URL and subclass-supplied
 * parameters and runs it on the app-wide client. It notifies an optional, weakly held receiver of
 * success or failure and hands the successful body to the subclass's handleResponse.
 * loadDataFromNetwork is the single path. It calls retrieveStream, where getMethod decides where
 * parameters go: the query string for GET, a form or JSON body for POST, a form body for DELETE. A
 * request can run inside RoboSpice, synchronously on the caller's thread, or on one shared
 * single-thread executor, so asynchronous requests run one at a time in the order they were
 * submitted.
 */
package com.evvaria.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import com.google.gson.JsonElement;
import com.evvaria.R;
import com.evvaria.constants.RequestParameters;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.system.AppContext;
import com.evvaria.system.AppSettings;
import com.evvaria.utils.Log;
import com.evvaria.utils.Utils;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Базовый запрос с сетью
 */

public abstract class BaseNetworkRequest<RESULT> extends SpiceRequest<RESULT> implements RequestParameters {

    /**
     * Returned by getMethod. retrieveStream has branches only for GET, POST and DELETE.
     */
    protected enum TypeMethod {
        POST,
        GET,
        DELETE,
        PUT,
        PATCH
    }

    /**
     * Android resource ids used as result codes in the receiver callback.
     */
    public static final int CODE_ERROR = R.id.code_network_error;
    public static final int CODE_SUCCESS = R.id.code_network_success;

    /**
     * RoboSpice retry policy with a retry count of 1, no delay before retrying, and a backoff
     * multiplier of 1.
     */
    private static final DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(1, 0L, 1F);


    public static final Log LOG = new Log(BaseNetworkRequest.class.getSimpleName());

    /**
     * One thread for the whole process, so a slow request delays every asynchronous request queued
     * after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Application settings, fetched once per request at construction for use by subclasses.
     */
    protected final AppSettings mSettings;
    private final String mUrl;

    /**
     * Полученный размер данных
     */
    private int mContentLength;

    /**
     * Observer
     */
    private WeakReference<IObjectsReceiver> mReceiver;

    /**
     * constructor
     */
    public BaseNetworkRequest(Class clazz, String url, @Nullable final IObjectsReceiver receiver) {
        super(clazz);
        // The fixed retry policy is applied in the constructor, so every request starts with it.
        super.setRetryPolicy(RETRY_POLICY);
        mSettings = AppSettings.getInstance();
        mUrl = url;
        // A weak reference, so a pending request does not keep the receiver reachable. If the
        // receiver has been collected, the notifications in retrieveStream are skipped.
        if (receiver != null)
            mReceiver = new WeakReference<>(receiver);
    }

    protected String getUrl() {
        return mUrl;
    }

    protected TypeMethod getMethod() {
        return TypeMethod.GET;
    }

    @NonNull
    private Map<String, String> getParams() {
        // A fresh map is built on each call, so prepareParams must add everything it needs every
        // time.
        Map<String, String> params = new HashMap<>();
        prepareParams(params);
        return params;
    }

    /**
     * Prepare params for request
     *
     * @param params params
     */
    protected void prepareParams(@NonNull Map<String, String> params) {

    }

    @SafeVarargs
    protected final <PARAM> void addParam(@NonNull Map<String, String> params, @NonNull String key, @Nullable PARAM... values) {
        // A null or empty values array adds nothing. With several values each put overwrites the
        // previous one under the same key: addParam(params, "id", 1, 2) leaves only "2". A null
        // element becomes the string "null".
        if (values == null || values.length <= 0) return;
        for (PARAM value : values)
            params.put(key, String.valueOf(value));
    }


    /**
     * @return formBody
     */
    private RequestBody convertParamsToFormBody(@NonNull final Map<String, String> params) {
        FormBody.Builder formBody = new FormBody.Builder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addEncoded does not escape keys or values again, so they must already be
                // percent-encoded.
                formBody.addEncoded(param.getKey(), param.getValue());
            }
        } catch (Exception je) {
            // If adding an entry fails, the error is only logged and the form built so far is
            // still sent.
            LOG.toLog(je);
        }
        return formBody.build();
    }

    private RequestBody convertJsonToFormBody(@NonNull JsonElement je) {
        // Despite the name, this sends the element as a raw JSON body with an application/json
        // UTF-8 content type, not as a form.
        return RequestBody.create(JSON_MEDIA_TYPE, je.toString());
    }

    /**
     * Subclasses return non-null to make a POST send this JSON instead of the form parameters. The
     * other methods never call it.
     */
    @Nullable
    protected JsonElement getJsonElement() {
        return null;
    }

    /**
     * @return ResponseBody or Exception
     * @throws Exception exception
     */
    @Nullable
    private ResponseBody retrieveStream(@NonNull final String uri) throws Exception {
        try {
            Map<String, String> params = getParams();

            // A malformed URI makes parse return null, so newBuilder throws. The outer catch then
            // reports CODE_ERROR and rethrows.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(uri).newBuilder();

            Request.Builder requestBuilder = new Request.Builder();

            switch (getMethod()) {
                case GET:
                    for (Map.Entry<String, String> param : params.entrySet())
                        urlBuilder.addEncodedQueryParameter(param.getKey(), param.getValue());
                    requestBuilder.get();
                    break;
                case POST:
                    // getJsonElement is called twice here, so an override should return the same
                    // value on both calls.
                    if (getJsonElement() != null)
                        requestBuilder.post(convertJsonToFormBody(getJsonElement()));
                    else
                        requestBuilder.post(convertParamsToFormBody(params));
                    break;
                case DELETE:
                    requestBuilder.delete(convertParamsToFormBody(params));
                    break;
            }

            // The URL is set after the switch so GET parameters added above are included. For the
            // other methods the URL keeps only its own query.
            requestBuilder.url(urlBuilder.build());

            // Blocks the calling thread until the server answers.
            Response response = AppContext.getHttpClient().newCall(requestBuilder.build()).execute();

            LOG.toLog(response);

            // Success needs both a 2xx status and the subclass's checkResponse. The receiver hears
            // CODE_SUCCESS before handleResponse parses the body, so that code does not mean
            // parsing succeeded.
            if (response.isSuccessful() && checkResponse(response)) {
                // contentLength is -1 when the server sends no length, and the cast stores -1 as
                // is.
                mContentLength = (int) response.body().contentLength();

                IObjectsReceiver observer = Utils.getObjectFromReference(mReceiver);
                if (observer != null) observer.onObjectsReceived(CODE_SUCCESS, this);

                return response.body();
            }

            // The rejected response is closed here because its body is never handed on. The null
            // return makes loadDataFromNetwork throw.
            response.close();
            IObjectsReceiver observer = Utils.getObjectFromReference(mReceiver);
            if (observer != null) observer.onObjectsReceived(CODE_ERROR, this);

            return null;
        } catch (Exception e) {
            LOG.toLog(e);

            IObjectsReceiver observer = Utils.getObjectFromReference(mReceiver);
            if (observer != null) observer.onObjectsReceived(CODE_ERROR, this);

            // The receiver has already been told CODE_ERROR before the exception is rethrown, so a
            // caller must not report it twice.
            throw e;
        }
    }

    /**
     * Hook for subclasses to reject a 2xx response, for example by its headers. Returning false
     * takes the failure path.
     */
    protected boolean checkResponse(@NonNull final Response response) throws Exception {
        return true;
    }

    /**
     * Get remote data
     *
     * @return data
     */
    @Override
    public final RESULT loadDataFromNetwork() throws Exception {
        try {
            ResponseBody body = retrieveStream(getUrl());

            // A null body means a non-2xx status or a response rejected by checkResponse.
            if (body == null)
                throw new Exception("Data is not receive");

            return handleResponse(body);
        } catch (Exception e) {
            LOG.toLog(e);
            // Every failure reaches the caller as a plain Exception whose message starts with this
            // prefix.
            throw new Exception("Data is not receive: " + e.getMessage());
        }
    }

    protected abstract RESULT handleResponse(@NonNull final ResponseBody responseBody) throws Exception;


    int getContentLength() {
        return mContentLength;
    }


    /**
     * With rethrow false, any failure is logged and null is returned, so null stands for both
     * "failed" and a null parse result.
     */
    public final RESULT executeSynchronously(boolean rethrow) throws Exception {
        try {
            return loadDataFromNetwork();
        } catch (Exception ex) {
            LOG.toLog(ex);
            if (rethrow) throw ex;
        }
        return null;
    }


    /**
     * Never throws: a failure is logged and gives null.
     */
    public final RESULT executeSynchronously() {
        try {
            return executeSynchronously(false);
        } catch (Exception ex) {
            LOG.toLog(ex);
        }
        return null;
    }

    public final void executeAsynchronously() {
        // Runs on the shared single thread, with a runnable reused from the pool to avoid an
        // allocation per request.
        EXECUTOR.execute(RequestRunnable.obtain().setRequest(this));
    }

    private static final class RequestRunnable implements Runnable {

        /**
         * Keeps at most 8 idle runnables. Releases beyond that are not stored.
         */
        private static final Pools.SynchronizedPool<RequestRunnable> POOL = new Pools.SynchronizedPool<>(8);


        @NonNull
        public static RequestRunnable obtain() {
            RequestRunnable instance = POOL.acquire();
            return instance == null ? new RequestRunnable() : instance;
        }

        private BaseNetworkRequest mRequest;

        @NonNull
        public RequestRunnable setRequest(@NonNull final BaseNetworkRequest request) {
            mRequest = request;
            return this;
        }

        @Override
        public void run() {
            try {
                // The result is discarded, so an asynchronous caller learns the outcome only
                // through the receiver callback.
                mRequest.executeSynchronously();
            } catch (Exception ex) {
                LOG.toLog(ex);
            } finally {
                // Returned to the pool even when execution throws.
                POOL.release(this);
            }
        }
    }

}
