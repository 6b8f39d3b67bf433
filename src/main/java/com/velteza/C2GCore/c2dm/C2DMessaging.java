/*
 * Starts registration with the push service and keeps the id it returns in a private
 * SharedPreferences file. registerDevice only sends the request. The answer arrives later at
 * C2DMBaseReceiver, which calls setRegistrationId, so until then getRegistrationId returns an
 * empty string.
 */
package com.velteza.C2GCore.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Registers the device with the C2DM push service and keeps the registration id it hands back.
 */
public class C2DMessaging {
    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

    static final String PREFERENCE = "com.google.android.c2dm";
    static final String KEY_REGISTRATION_ID = "dm_registration";

    /** Asks the push service for a registration id; it answers with a REGISTRATION intent. */
    public static void registerDevice(Context context, String senderId) {
        Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        // setPackage limits the request to that one package, so no other app's service can take
        // it.
        registrationIntent.setPackage(GSF_PACKAGE);
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
    }

    /** The stored registration id, empty when there is none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(KEY_REGISTRATION_ID, registrationId).commit();
    }
}
