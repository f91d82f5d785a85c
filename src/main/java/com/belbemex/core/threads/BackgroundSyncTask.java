/*
 * Runnable that, on whichever thread runs it, clears stale cache files and then syncs the current
 * user's briefcase repository, passing 7 to sync.
 */
package com.belbemex.core.threads;

import android.content.Context;

import com.belbemex.core.communication.CacheFiles;
import com.belbemex.core.security.AuthSession;

import unnamed.BriefcaseRepository;

public class BackgroundSyncTask implements Runnable {

    private Context context;

    public BackgroundSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        CacheFiles.clearStaleCacheFiles();
        BriefcaseRepository repo = BriefcaseRepository.forUser(context, AuthSession.instance.getCurrentUserId());
        repo.sync(7);
    }
}
