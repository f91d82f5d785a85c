/*
 * Extends the comms broker with an in-memory result cache, held in a static LRU map that all
 * instances share. The constructor installs a CachingRequestFactory, so the calls it creates are
 * wrapped with this broker. getCachedResult and putCachedResult act only when the cache mode is
 * not Briefcase, the TTL is positive and the folder was registered with addCachedKeys. Each key
 * combines the mode, a batch number and a hash of the request path, the parameter JSON and the
 * user.
 */
package com.belbemex.core.communication;

import android.util.LruCache;

import com.belbemex.core.helpers.JsonUtils;
import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.helpers.persistence.entity.BriefcaseFileDBIndex;
import com.belbemex.core.security.CryptoManager;
import com.belbemex.core.security.UserId;

import java.util.Collections;
import java.util.HashSet;

import unnamed.BriefcaseDatabase;
import unnamed.PersistenceDatabase;

public class CachingCommsBroker extends CommsBroker {
	// <editor-fold desc="private static">
	private static LruCache<String, CacheEntry> memoryCache = new LruCache<String, CacheEntry>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, CacheEntry value) {
			// roughly the size of the CacheEntry object + value, one char = 2 bytes
			final int roughObjectFootprint = 45 + 2 * value.size;
			// Byte.SIZE is 8, so the scaling leaves the value unchanged: a 1000-character JSON
			// gives 45 + 2000 = 2045.
			return roughObjectFootprint * 8 / Byte.SIZE;
		}
	};
	// </editor-fold>
	// <editor-fold desc="private">
	int batchNumber;
	BriefcaseDatabase control;
	PersistenceDatabase listener;
	boolean busy;
	boolean readOnly;
	/**
	 * Time-to-live in milliseconds, compared against differences of System.currentTimeMillis; zero
	 * or less turns caching off.
	 */
	private int cacheTtl = 0;
	BriefcaseFileDBIndex.Mode cacheMode = BriefcaseFileDBIndex.Mode.Cache;
	HashSet<String> ignoredKeys = new HashSet<String>();
	/**
	 * Folder names whose results may be cached; addCachedKeys fills it.
	 */
	HashSet<String> cachedKeys = new HashSet<String>();
	HashSet<String> preloadKeys = new HashSet<String>();
	HashSet<String> lockedKeys = new HashSet<String>();
	// </editor-fold>
	// <editor-fold desc="package">
	CachingCommsBroker() {
		super();
		setApiFactory(new CachingRequestFactory(this));
	}
	/**
	 * Builds an index whose query key and unique key are both the sha256Hash of the request path,
	 * the parameter serialized by JsonUtils.toJson and the user id. The batch number is stored
	 * only in Briefcase mode. properties and its userId must be non-null, because
	 * userId.toString() is called.
	 */
	public static BriefcaseFileDBIndex createIndex(String folder, String requestPath, Object parameter, RequestProperties properties, BriefcaseFileDBIndex.Mode mode, int batchNumber, boolean encrypt) {
		BriefcaseFileDBIndex index = new BriefcaseFileDBIndex();
		String jsonParam = JsonUtils.toJson(parameter);
		UserId userId = properties.userId;
		String queryKey = CryptoManager.instance.sha256Hash(requestPath + jsonParam + userId);
		index.setQueryKey(queryKey);
		index.setUniqueKey(queryKey);
		index.setUserFolderName(userId.toString());
		index.setFolderName(folder);
		index.setMode(mode);
		if (mode == BriefcaseFileDBIndex.Mode.Briefcase) {
			index.setBriefcaseBatchNumber(batchNumber);
		}
		index.setEncrypted(encrypt);

		return index;
	}
	/**
	 * The key is the mode name, the index's batch number and the query key, joined with
	 * underscores, so the same request for another user or with other parameters gets its own
	 * entry.
	 */
	private String buildCacheKey(ApiCall apiCall, BriefcaseFileDBIndex.Mode mode, String folder, int batchNumber) {
		BriefcaseFileDBIndex index = createIndex(folder, apiCall.requestUri, apiCall.parameterJson, apiCall.properties, mode, batchNumber, true);
		// queryKey is from requestUri + parameter + userId
		return mode.name() + "_" + index.getBriefcaseBatchNumber() + "_" + index.getQueryKey();
	}
	/**
	 * Clears in memory cache
	 */
	public static void clearCache() {
		memoryCache.evictAll();
	}

	public int getBatchNumber() {
		return batchNumber;
	}
	public BriefcaseDatabase getControl() {
		return control;
	}
	/**
	 * Returns the stored value only while its age is below cacheTtl. An expired entry gives null
	 * but stays in the map until the LRU evicts it or clearCache runs.
	 */
	Object getCachedResult(String folder, ApiCall apiCall, BriefcaseFileDBIndex.Mode mode) {
		if (cacheMode == BriefcaseFileDBIndex.Mode.Briefcase) {
			return null;
		}
		if (cacheTtl > 0 && cachedKeys.contains(folder)) {
			String cacheKey = buildCacheKey(apiCall, mode, folder, -1);
			CacheEntry entry = memoryCache.get(cacheKey);
			if (entry != null && System.currentTimeMillis() - entry.timestamp < cacheTtl) {
				LogUtil.debug(this, "memory image cache used, used memory size (KB):" + (memoryCache.size() / 1024));
				return entry.value;
			}
		}
		return null;
	}
	// </editor-fold>
	// <editor-fold desc="public">
	public boolean isBusy() {
		return busy;
	}
	/**
	 * Nothing is stored when json or result is null; json is used only for its length, which sizes
	 * the entry for the LRU.
	 */
	void putCachedResult(ApiCall apiCall, String folder, Object result, String json) {
		if (cacheMode == BriefcaseFileDBIndex.Mode.Briefcase) {
			return;
		}
		if (json == null || result == null) {
			return;
		}
		if (cacheTtl > 0 && cachedKeys.contains(folder)) {
			String cacheKey = buildCacheKey(apiCall, cacheMode, folder, batchNumber);
			CacheEntry entry = new CacheEntry();
			entry.timestamp = System.currentTimeMillis();
			entry.value = result;
			entry.size = json.length();
			memoryCache.put(cacheKey, entry);
		}
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}
	public void setControl(BriefcaseDatabase control) {
		this.control = control;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	public void setListener(PersistenceDatabase listener) {
		this.listener = listener;
	}
	public void setCacheTtl(int cacheTtl) {
		this.cacheTtl = cacheTtl;
	}
	public void setOfflineMode(boolean value) {
		busy = value;
	}
	public void setCacheMode(BriefcaseFileDBIndex.Mode mode) {
		cacheMode = mode;
	}
	@Override
	public void resetRequestProperties() {
		super.resetRequestProperties();
		busy = false;
	}
	public void addLockedKeys(String... keys) {
		Collections.addAll(lockedKeys, keys);
	}
	public void addCachedKeys(String... keys) {
		Collections.addAll(cachedKeys, keys);
	}
	public void addIgnoredKeys(String... keys) {
		Collections.addAll(ignoredKeys, keys);
	}
	// </editor-fold>
	// <editor-fold desc="Nested Classes">
	private static class CacheEntry {
		long timestamp;
		Object value;
		int size;
	}
	// </editor-fold>

}
