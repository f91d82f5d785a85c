/*
 * Wraps another ApiCall and puts the CachingCommsBroker's caches in front of it. call chooses the
 * source: a busy broker reads only stored data, an unavailable network falls back to Cache mode
 * files, and otherwise a memory cache hit can replace the request. Fresh responses pass through
 * dealWithResponse, which parses them and writes them to the memory cache and then to either the
 * ApiControl's ReadWriteHolder or the broker's file store. The connection and the API log come
 * from the wrapped call.
 */
package com.belbemex.core.communication;

import com.fasterxml.jackson.databind.JavaType;
import com.belbemex.core.configuration.CoreApplication;
import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.NetworkHelper;
import com.belbemex.core.helpers.persistence.entity.BriefcaseFileDBIndex;
import com.belbemex.core.helpers.ui.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

class CachedApiCall<Result> extends ApiCall<Result> {

    private final ApiCall<Result> delegate;
    private final CachingCommsBroker control;

    CachedApiCall(CachingCommsBroker control, ApiCall<Result> delegate) {
        super(delegate);
        this.control = control;
        this.delegate = delegate;
    }

    /**
     * A URL ending in /api/GetHubCollection yields GetHubCollection; String.split drops trailing
     * empty parts, so a trailing slash yields the segment before it.
     */
    private String extractActionName(String url){
        String[] arr = url.split("/");
        String res = arr[arr.length - 1];
        LogUtil.debug(CachingCommsBroker.class, "action: " + res);
        return res;
    }

    private boolean isCachedAction(String action){
        return control.preloadKeys.contains(action);
    }

    /**
     * Checks the memory cache only when the call is not caching results. After that it reads from
     * the callback holder if one is set, or otherwise from the file store under an index built
     * with batch -1. An IOException gives null, which call turns into NoCachedDataException.
     */
    private Result loadFromCache(String action, ApiCall<Result> call, BriefcaseFileDBIndex.Mode mode){
        if(!apiControl.cacheResults) {
            Result result = (Result) control.getCachedResult(action, call, mode);
            if (result != null) {
                LogUtil.debug(this, "data load from memory cache: " + call.requestUri);
                return result;
            }
        }
        Result result;
        ReadWriteHolder<Result> holder = call.apiControl.getCallback();
        if (holder != null) {
            LogUtil.debug(this, "data load from " + holder.getClass() + ": " + call.requestUri);
            result = holder.read();
        } else {
            LogUtil.debug(this, "data load from File DB: " + call.requestUri);
            try {
                boolean cached = isCachedAction(action);
                BriefcaseFileDBIndex index = CachingCommsBroker.createIndex(action, call.requestUri, call.parameterJson, call.properties, mode, -1, cached);
                // Briefcase mode takes the file for a completed batch, and any other mode takes
                // the latest file.
                if(mode == BriefcaseFileDBIndex.Mode.Briefcase) {
                    result = (Result) control.control.findFileForCompletedBatch(index, call.resultType);
                    LogUtil.debug(this, "File DB cache data used");
                } else {
                    result = (Result) control.control.findLatestFile(index, call.resultType);
                    LogUtil.debug(this, "Briefcase data used");
                }
            } catch (IOException e) {
                LogUtil.logException(this, e);
                return null;
            }
        }
        return result;
    }

    /**
     * Always updates the memory cache; a callback holder takes the place of the file store, which
     * is written under the broker's own cacheMode and batchNumber.
     */
    private void saveToCache(String url, String getParams, CommsBroker.RequestProperties properties, JavaType serializedClass, String action, String json, Result result, ReadWriteHolder<Result> callback){
        control.putCachedResult(this, action, result, json);
        if(callback != null) {
            callback.write(result);
        } else {
            boolean cached = isCachedAction(action);
            BriefcaseFileDBIndex index = CachingCommsBroker.createIndex(action, url, getParams, properties, control.cacheMode, control.batchNumber, cached);
            control.control.storeFile(index, json, serializedClass.getRawClass(), true);
        }
    }

    @Override
    public Result call() throws IOException {
        String action = extractActionName(requestUri);
        // The offline branch needs offline working enabled, a control, a writable broker and an
        // action that is not ignored. It runs when results are not being cached or the broker is
        // busy. For example, a busy broker reads GetWorklistData, a locked action, from Cache mode
        // and GetHubCollection from Briefcase mode.
        if(CoreApplication.getInstance().offlineWorkingEnabled && control.control != null && !control.readOnly && !control.ignoredKeys.contains(action) && (!apiControl.cacheResults || control.busy)) {
            if(control.busy) {
                Result result;
                if(control.lockedKeys.contains(action)) {
                    result = loadFromCache(action, this, BriefcaseFileDBIndex.Mode.Cache);
                } else {
                    result = loadFromCache(action, this, BriefcaseFileDBIndex.Mode.Briefcase);
                }
                if(result == null) {
                    throw new NoCachedDataException("no saved records found, please connect the network");
                }
                return result;
            } else if (!NetworkHelper.isNetworkAvailable()) {
                Result result = loadFromCache(action, this, BriefcaseFileDBIndex.Mode.Cache);
                if (result == null) {
                    throw new NoCachedDataException("no saved records found, please connect the network");
                }
                return result;
            } else if(!apiControl.cacheResults) {
                Result result = (Result) control.getCachedResult(action, this, BriefcaseFileDBIndex.Mode.Cache);
                if (result != null) {
                    return result;
                }
            }
            // Reached only when the broker is not busy, the network is up and no memory-cached
            // result was returned.
            return super.call();
        } else if(control.isBusy()) {
            throw new CommsException("This function is not available in offline mode");
        } else if(NetworkHelper.isNetworkAvailable()) {
            return super.call();
        } else {
            throw NetworkException.noNetworkException;
        }
    }

    @Override
    protected Map<String, Object> createApiLog(Object result, String json) throws IOException {
        return delegate.createApiLog(result, json);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result dealWithResponse(String url, String getParams, CommsBroker.RequestProperties properties, InputStream inputStream, JavaType resultType, ApiControl<Result> control) throws IOException {
        String action = extractActionName(url);
        // These cases, including calls that require auth, are handled by the base class and are
        // not cached here.
        if(!CoreApplication.getInstance().offlineWorkingEnabled
                || this.control.control == null
                || this.control.ignoredKeys.contains(action)
                || this.control.busy
                || control.requiresAuth) {
            return super.dealWithResponse(url, getParams, properties, inputStream, resultType, control);
        } else if (inputStream == null) {
            return null;
        }
        String json = readResponse(inputStream);
        Object result = json;

        Class type = resultType.getRawClass();
        // String results keep the raw text; other results have their image data replaced through
        // the listener before parsing, so the stored JSON is the replaced version as well.
        if(!String.class.isAssignableFrom(type)) {
            if(this.control.listener != null){
                json = ImageCache.replaceImageData(this.control.listener, json);
                result = json;
            }
            result = JsonUtils.readValue(json, resultType);
        }

        printResult(url, result, json);
        saveToCache(url, getParams, properties, resultType, action, json, (Result) result, control.getCallback());
        return (Result) result;
    }

    @Override
    protected HttpURLConnection getHttpURLConnection() throws IOException {
        return delegate.getHttpURLConnection();
    }
}
