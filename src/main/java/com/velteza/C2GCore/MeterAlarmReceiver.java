/*
 * Posts a parking-meter notification when a broadcast arrives. An intent with the expired action
 * yields a message with the current time. Any other intent yields a future-expiry message, plus a
 * relative time span when its expiry extra exceeds 5000. Tapping the notification opens the main
 * activity with a mode extra naming the parking meter page.
 */
package com.velteza.C2GCore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

public class MeterAlarmReceiver extends BroadcastReceiver
{
    public static final String ACTION_NOTIFY_EXPIRED = "expired";
    public static final String EXTRA_EXPIRES_MILLIS = "expires_millis";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        StringBuilder msg = new StringBuilder();

        // Determine the content of the message we notify the user with
        if (ACTION_NOTIFY_EXPIRED.equals(intent.getAction()))
        {
            // Parking meter expired
            msg.append(context.getString(
                    R.string.parking_meter_notification_expired) + " ");
            msg.append(DateUtils.formatDateTime(context,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        }
        else
        {
            // A missing extra defaults to 0, which fails the check below, so only the base text is
            // shown.
            long expiresMillis = intent.getLongExtra(EXTRA_EXPIRES_MILLIS, 0);
            msg.append(context.getString(
                    R.string.parking_meter_notification_future_expire));

            if (expiresMillis > 5000)
            {
                // The span is measured from five seconds before now, rounded to minutes.
                msg.append(" " + DateUtils.getRelativeTimeSpanString(
                        expiresMillis, System.currentTimeMillis() - 5000,
                        DateUtils.MINUTE_IN_MILLIS));
            }
        }

        // Get the notification manager
        NotificationManager m = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Intent to launch C2G to the parking meter page
        Intent c2gLaunchIntent = new Intent(context, MainActivity.class);
        c2gLaunchIntent.putExtra("mode", "parking_meter");
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused with
        // its extras replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                c2gLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification
        Notification n = new Notification(R.drawable.ic_notification_meter,
                msg.toString(), System.currentTimeMillis());
        n.setLatestEventInfo(context, context.getString(R.string.app_name),
                msg.toString(), pendingIntent);

        // Adds the default sound, vibration and lights. Auto-cancel removes the notification once
        // it is tapped.
        n.defaults |= Notification.DEFAULT_ALL;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id 0 makes each new notification replace the previous one posted with that id.
        m.notify(0, n);
    }

}
