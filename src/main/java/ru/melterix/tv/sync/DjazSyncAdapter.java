/*
 * Sync adapter that runs TVCloud actions when the system starts a sync. addTask fills a static
 * queue of action codes, and setManualSync sets a one-shot flag. onPerformSync checks the network
 * setting and then takes one of three paths. A queued push request runs a channel download. While
 * the app is active, the whole queue runs. Otherwise it fetches files, and fetches channels too
 * when the stored channel file version differs. TVCloud.isActive is true for the whole run.
 */
package ru.melterix.tv.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;

public class DjazSyncAdapter extends AbstractThreadedSyncAdapter {

    Context context;

    /**
     * When set, the next run ignores the auto-sync setting. It is cleared as soon as a run gets
     * past that check.
     */
    private static boolean MANUAL_SYNC = false;
    private static List<Integer> actions = null;
    public static boolean sync_on_exit = false;

    /**
     * Codes keep their order and duplicates are kept, so a code added twice runs twice when the
     * queue is drained.
     */
    public static void addTask(int action) {
        if (actions == null)
            actions = new ArrayList<>();
        actions.add(action);
    }

    public static void setManualSync(boolean sync) {
        MANUAL_SYNC = sync;
    }

    public DjazSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    public DjazSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        TVCloud.isActive = true;
        TvConfig.setContext(context);
        TVCloud.setContext(context);
        // Because && binds tighter than ||, a manual run always passes. Otherwise setting 0 skips,
        // 2 needs hasWIFIConnection(), and any other value passes. For example, setting 2 without
        // that connection and no manual flag skips everything.
        if (MANUAL_SYNC ||
                TvConfig.getInt("156:auto_sync_internet:Integer:1").intValue() != 0 &&
                        (TvConfig.getInt("156:auto_sync_internet:Integer:1").intValue() != 2 || hasWIFIConnection())
                ) {
            MANUAL_SYNC = false;
            // GET_CHANNEL_FROM_PUSH takes priority. It runs GET_CHANNELS and removes only itself, so the other
            // queued actions wait for a later sync. The Integer cast makes remove drop the value
            // rather than an index.
            if (actions != null && actions.contains((Integer) TVCloud.GET_CHANNEL_FROM_PUSH)) {
                TVCloud.getInstance(context).Connection(TVCloud.GET_CHANNELS);
                actions.remove((Integer) TVCloud.GET_CHANNEL_FROM_PUSH);
            } else if (DjazID.app_active) {
                // sync_on_exit clears app_active, so runs after this one take the background path.
                if (sync_on_exit) {
                    sync_on_exit = false;
                    DjazID.app_active = false;
                }
                // The size is read on each pass, so codes added while the loop runs also execute
                // before the clear.
                for (int i = 0; actions != null && i < actions.size(); i++) {
                    TVCloud.getInstance(context).Connection(actions.get(i));
                }
                if (actions != null)
                    actions.clear();
            } else {
                TVCloud.getInstance(context).Connection(TVCloud.GET_FILES);
                // Channels are downloaded only when the version saved in TvConfig differs from
                // TVCloud's current one.
                if (!TvConfig.getString("126:chanel_file_ver:String:0").equals(TVCloud.getChannelFileVersion())) {
                    TVCloud.getInstance(context).Connection(TVCloud.GET_CHANNELS);
                }
            }
        }
        // Also after a run skipped by the network setting, so that screens waiting on isActive go on.
        TVCloud.isActive = false;
    }

    /**
     * Reports true when DjazCommon's connection result is above 1. The auto-sync check uses this
     * for setting 2.
     */
    public boolean hasWIFIConnection() {
        return DjazCommon.hasInternetConnection(context) > 1;
    }

}
