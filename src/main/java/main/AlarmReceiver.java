/*
 * When any broadcast arrives, starts the AlarmScreen activity; the new-task flag is required
 * because a receiver's context has no activity task.
 */
package main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ui.AlarmScreen;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent in = new Intent(context, AlarmScreen.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
}
