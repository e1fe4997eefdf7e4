/*
 * RoboSpice manager that checks connectivity before passing a request to the spice service. Each
 * execute overload calls AppContext.canDoNetworkOperation, which also refreshes the cached
 * connectivity flag. When offline, the request is never queued and the listener gets a failure
 * immediately.
 */
package com.evvaria.system;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

public class CustomSpiceManager extends SpiceManager {

    public CustomSpiceManager(Class<? extends SpiceService> spiceServiceClass, Context context) {
        super(spiceServiceClass);
    }

    @Override
    public <T> void execute(SpiceRequest<T> request, RequestListener<T> requestListener) {
        if(AppContext.canDoNetworkOperation()){
            super.execute(request, requestListener);
        }else{
            showError(requestListener);
        }
    }

    @Override
    public <T> void execute(CachedSpiceRequest<T> cachedSpiceRequest, RequestListener<T> requestListener) {
        if(AppContext.canDoNetworkOperation()){
            super.execute(cachedSpiceRequest, requestListener);
        }else{
            showError(requestListener);
        }
    }

    @Override
    public <T> void execute(SpiceRequest<T> request, Object requestCacheKey, long cacheExpiryDuration, RequestListener<T> requestListener) {
        if(AppContext.canDoNetworkOperation()){
            super.execute(request, requestCacheKey, cacheExpiryDuration, requestListener);
        }else{
            showError(requestListener);
        }
    }

    /**
     * A null listener means nothing happens. Otherwise onRequestFailure receives a SpiceException
     * whose cause reads "Network is not available". The call runs synchronously on the caller's
     * thread, not through the service.
     */
    private void showError(RequestListener requestListener){
        if(requestListener != null){
            Exception ex = new Exception("Network is not available");
            requestListener.onRequestFailure(new SpiceException("Network error", ex));
        }
    }
}
