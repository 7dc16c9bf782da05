/*
 * Robospice service whose cache keeps results as strings in files under the application's storage,
 * and which runs up to three requests at once.
 */
package com.beldario.appid1679.network;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.SpiceService;

public class JsonSpiceService extends SpiceService{

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new com.octo.android.robospice.persistence.string.InFileStringObjectPersister(application));
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // Three worker threads, so a fourth pending request waits until one of them finishes.
        return 3;
    }

}
