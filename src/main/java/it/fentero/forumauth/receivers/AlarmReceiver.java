/*
 * Reacts to a broadcast by posting a "content updated" notification with sound. Tapping it opens
 * TopicsActivity if MyApplication holds a user, otherwise MainActivity. The back stack under the
 * opened screen is built from TopicsActivity's declared parents.
 */
package it.fentero.forumauth.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import it.fentero.forumauth.R;
import it.fentero.forumauth.actions.MainActivity;
import it.fentero.forumauth.actions.TopicsActivity;
import it.fentero.forumauth.application.MyApplication;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle("Forum Sincronizzazione");
		mBuilder.setContentText("Contenuti aggiornati");
		
		Intent resultIntent = null;
		if(MyApplication.getUtente() != null){
			resultIntent = new Intent(context, TopicsActivity.class);
		}else{
			resultIntent = new Intent(context, MainActivity.class);
		}
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The parent stack always comes from TopicsActivity, even when the result intent targets
		// MainActivity.
		stackBuilder.addParentStack(TopicsActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT, every alarm reuses one PendingIntent and
		// overwrites its intent.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 2002 makes each alarm replace the earlier notification instead of adding
		// another one.
		mNotificationManager.notify(2002, mBuilder.build());
		
	}
    
}
