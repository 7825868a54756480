/*
 * A short-lived service that keeps a notification with an on/off boost toggle in step with the
 * saved boost. Each start command reads "boost" from the "VATSpkPro" preferences, handles one
 * action, posts the notification, starts VolumeBoosterService, and then stops itself. serviceOn
 * and notifyText are static so their state carries over between these one-shot instances.
 * sendNotification reads both, so they must be set before it is called.
 */
package com.valdevan.sound.booster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotificationService extends Service {
	
	public interface NotificationUpdate {
		void onNotificationUpdate();
	}
	
	public static final String ACTION_INIT = "action_init";
	public static final String ACTION_START = "action_start";
	public static final String ACTION_STOP = "action_stop";
	
	/**
	 * Set by MainActivity only while it is resumed; called after START and STOP so the screen can
	 * read the boost again.
	 */
	public static NotificationUpdate notificationUpdate = null;
	private static String notifyText = null;
	private static boolean serviceOn = false;
	
	private SharedPreferences mySettings = null;
	
	@Override
	public void onCreate() {
		this.mySettings = getSharedPreferences("VATSpkPro",MODE_PRIVATE);
	}
	
	@Override
	public void onDestroy() {
	}
	
	private void saveBoost(int boost) {
		SharedPreferences.Editor editor = mySettings.edit();
        editor.putInt("boost", boost);
        editor.commit();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all work and goes straight to stopSelf.
		if(intent != null) {
			String action = intent.getAction();
			
			if(action != null) {
				// Only the INIT branch uses this value; START and STOP save their own.
				int boost = mySettings.getInt("boost", 0);
				if(action.equalsIgnoreCase(ACTION_START)) {
					
					saveBoost(100);
					serviceOn = true;
					notifyText = "Boost: " + 100 + "%";
					
					sendNotification();

					if(notificationUpdate != null) {
						notificationUpdate.onNotificationUpdate();
					}
					
				} else if(action.equalsIgnoreCase(ACTION_STOP)) {
					saveBoost(0);
					serviceOn = false;
					notifyText = "Boost: " + "OFF";

					sendNotification();

					if(notificationUpdate != null) {
						notificationUpdate.onNotificationUpdate();
					}
				} else if(action.equalsIgnoreCase(ACTION_INIT)) {
					
					// A saved boost of 40 gives serviceOn true and "Boost: 40%", while 0 gives
					// "Boost: OFF". The listener isn't called here because MainActivity sends INIT
					// itself.
					serviceOn = boost > 0;
					notifyText = "Boost: " + ((boost > 0) ? boost + "%" : "OFF");
					
					sendNotification();

				}
			}
			
			startService(new Intent(this, VolumeBoosterService.class));
		}	
		
		stopSelf();
	
		return START_STICKY;
	}
	
	@SuppressLint("InlinedApi")
	private void sendNotification() {
		
		Intent onOffIntent = new Intent(this, NotificationService.class);

		// The toggle carries the opposite action, so tapping it while on sends STOP, which saves
		// boost 0.
		onOffIntent.setAction(serviceOn ? ACTION_STOP : ACTION_START);
		
		PendingIntent onOffPendingIntent = PendingIntent.getService(this, 0, onOffIntent, 0);
		
		NotificationCompat.Action onOffAction = serviceOn ? new NotificationCompat.Action(R.drawable.watch_on, "ON", 
				onOffPendingIntent) : new NotificationCompat.Action(R.drawable.watch_off, "OFF", 
						onOffPendingIntent);

		NotificationCompat.Builder n  = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
		.setContentTitle("Speaker Booster Pro")
		.setContentText(notifyText)
		.extend(new NotificationCompat.WearableExtender().addAction(onOffAction)
				.setBackground(BitmapFactory.decodeResource(this.getResources(), R.drawable.bgr)))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText))
		.setDefaults(Notification.DEFAULT_LIGHTS);        
		

		if (serviceOn) {
			n.addAction(R.drawable.on, 
				"", onOffPendingIntent);
		}else{
			n.addAction(R.drawable.off, 
					"", onOffPendingIntent);
		}

		// Tapping the notification opens StartActivity in a fresh task, which leads through the
		// splash screen to MainActivity.
		Intent notifyIntent = new Intent(this, StartActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setContentIntent(notifyPendingIntent);

		((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).
		notify(710927, n.build());
	}

	/**
	 * Wraps the action in an explicit intent, so each call leads to one onStartCommand.
	 */
	public static void start(Context context, String action) {
		Intent intent = new Intent(context, NotificationService.class);

		intent.setAction(action);

		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
