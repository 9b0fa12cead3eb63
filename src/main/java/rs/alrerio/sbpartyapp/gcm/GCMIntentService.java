package rs.alrerio.sbpartyapp.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

import rs.alrerio.sbpartyapp.BarmenKorisnikuAct;
import rs.alrerio.sbpartyapp.BarmenovOdgovorAct;
import rs.alrerio.sbpartyapp.R;

/**
 * Receives the push messages. Each one is shown and posted as a notification that opens the
 * staff's answer screen for the types it handles, and the guest's answer screen otherwise.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String KANAL = "poruke";
	/** Each push gets its own notification and request code; the start keeps ids apart across runs. */
	private static int broj = (int) System.currentTimeMillis();

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context, "Your device is registered with GCM");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		int id = ++broj;
		CommonUtilities.displayMessage(context, msg);

		Class<?> ekran = BarmenKorisnikuAct.class;
		switch (Integer.parseInt(intent.getStringExtra("msgType"))) {
		case 4: case 5: case 6: case 7: case 8: case 10: case 11:
			ekran = BarmenovOdgovorAct.class;
			break;
		}
		Intent i = new Intent(context, ekran);
		i.putExtras(intent);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(KANAL, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, KANAL);
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(R.drawable.app_icon).setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg).setContentIntent(pi).setAutoCancel(true);
		nm.notify(id, b.getNotification());
	}
}
