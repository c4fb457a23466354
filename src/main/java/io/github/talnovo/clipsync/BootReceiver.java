/*
 * Starts SyncService as a foreground service on any broadcast it receives; the getClass calls
 * throw on a null context or intent first.
 */
package io.github.talnovo.clipsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        context.startForegroundService(new Intent(context, SyncService.class));
    }
}
