/*
 * Handles push messages and push registration. Each incoming message becomes a system notification
 * that opens MainActivity. A new registration id is posted to the messaging server together with
 * the installation id, the app name and the current dealer id. Failures are logged rather than
 * retried.
 */
package com.velteza.C2GCore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velteza.C2GCore.c2dm.C2DMBaseReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class C2DMReceiver extends C2DMBaseReceiver {

    /**
     * Only this type adds the notifications mode to the launch intent.
     */
    public static final int TYPE_ONE_TO_MANY = 0;

    public C2DMReceiver() {
        super("C2G_C2DM");
    }

    @Override
    protected void onReceivedMessage(Context context, Intent intent) {
        Log.i("C2G", "C2DM Message received");
        String msg = intent.getStringExtra("payload");
        // A message with no type is treated as one-to-many. The push service hands every data
        // field over as a string.
        String typeExtra = intent.getStringExtra("type");
        // A type string that is not a number makes parseInt throw NumberFormatException.
        int type = typeExtra == null ? TYPE_ONE_TO_MANY : Integer.parseInt(typeExtra);

        NotificationManager notifMan = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent c2gLauncher = new Intent(context, MainActivity.class);
        // For one-to-many messages MainActivity gets mode "notifications"; any other type opens it
        // with no mode extra.
        if (type == TYPE_ONE_TO_MANY)
            c2gLauncher.putExtra("mode", "notifications");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, so the intent from the latest message wins.
        PendingIntent pending = PendingIntent.getActivity(context, 0, c2gLauncher,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = new Notification(R.drawable.icon, msg.toString(),
                System.currentTimeMillis());
        notif.setLatestEventInfo(context, context.getString(R.string.app_name), msg.toString(),
                pending);
        notif.defaults = Notification.DEFAULT_ALL;
        // Auto-cancel removes the notification once tapped; DEFAULT_ALL adds the default sound,
        // vibration and lights.
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        // The id is fixed at 0, so each new message replaces the notification still showing rather
        // than adding another.
        notifMan.notify(0, notif);
    }

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
        // send the registration id to the messaging server

        Log.v("C2G", "Received C2DM registrationID from google");
        Processor processor = Processor.getInstance(context);
        String urlString = "https://push.example/jkc-cc/JKCPDAChannelServlet?cmd=SetPushToken";
        urlString += "&udid=" + Installation.id(context);
        urlString += "&app=" + context.getString(R.string.c2dm_app_name);
        // The dealer id is read from the Processor singleton's dealer info at registration time.
        urlString += "&dealerId=" + Integer.toString(processor.getDealerInfo().dealerId);
        urlString += "&platform=android";

        URL url = null;
        HttpURLConnection conn = null;
        // Only a malformed URL is caught here. Other IO errors from connecting, writing or reading
        // propagate to the caller, after finally disconnects.
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // The fixed length is the id's character count, which matches the bytes written only
            // while each character of the id encodes as one byte.
            conn.setFixedLengthStreamingMode(registrationId.length());
            OutputStream out = new BufferedOutputStream(conn.getOutputStream(), 8192);

            // the registration id is the request body
            PrintWriter printOut = new PrintWriter(out);
            printOut.print(registrationId);
            // Closing the writer flushes the buffered body and closes the output stream, which
            // must happen before the response is read.
            printOut.close();

            // Reading the response completes the request; its body is only logged.
            InputStream in = new BufferedInputStream(conn.getInputStream(), 8192);
            Log.i("C2G", "C2G C2DM ams registration response: " + Processor.streamToString(in));
            in.close();
        } catch (MalformedURLException e) {
            /* This will happen if the c2g c2dm reg url is malformed */
            Log.e("C2DM", "Error creating URL for c2g c2dm reg " + urlString, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onRegistrationError(Context context, String errorId) {
        // Registration errors are only logged, with no retry here.
        Log.i("C2G", "Error during C2DM registration: " + errorId);
    }
}
