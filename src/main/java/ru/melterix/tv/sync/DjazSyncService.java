/*
 * Service that hosts one process-wide DjazSyncAdapter, created under a lock on the first onCreate.
 * It hands the adapter's binder to the system sync framework, which then calls onPerformSync.
 */
package ru.melterix.tv.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Определение сервиса для адаптера синхранизации
 */
public class DjazSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static DjazSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new DjazSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so sSyncAdapter is already set here.
        return sSyncAdapter.getSyncAdapterBinder();

    }
}
