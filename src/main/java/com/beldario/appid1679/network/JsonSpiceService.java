package com.beldario.appid1679.network;

import android.app.Application;

import com.octo.android.robospice.c.a.a_2;
import com.octo.android.robospice.c.b_2;
import com.octo.android.robospice.e_2;

/**
 * Service with a cache manager and a fixed worker count.
 */
public class JsonSpiceService extends e_2{

    @Override
    public b_2 createCacheManager(Application application) throws a_2 {
        b_2 cacheManager = new b_2();
        // The cache lives under this application's context.
        cacheManager.a(new com.octo.android.robospice.c.f.a_2(application));
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // Number of worker threads, so up to three requests run at the same time.
        return 3;
    }

}
