/*
 * On each broadcast it checks network connectivity. When none is available and this app's package
 * owns the top activity of the most recent running task, it opens the NoConnAct screen in a new
 * task.
 */
package rs.alrerio.sbpartyapp.lib;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rs.alrerio.sbpartyapp.NoConnAct;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionDetector cd = new ConnectionDetector(context);
        if (!cd.isNetworkAvailable()) {
            if (context.getPackageName().equalsIgnoreCase(
                    ((ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE))
                            .getRunningTasks(1).get(0).topActivity.getPackageName())) {
                Intent intent1 = new Intent(context, NoConnAct.class);
                // A receiver's Context is not an Activity, so NEW_TASK is required to start one
                // from here.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        }
    }
}
