/*
 * Dispatches push-service broadcasts by their action. A REGISTRATION intent carries either an
 * error or a new registration id, and a RECEIVE intent carries a message for onReceivedMessage. A
 * new id is first stored through C2DMessaging and then handed to the subclass's onRegistered on a
 * thread named mName. goAsync keeps the broadcast pending until that thread ends. Intents with any
 * other action are ignored.
 */
package com.velteza.C2GCore.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Receives the push service's intents: a registration answer (an id or an error) and messages.
 */
public abstract class C2DMBaseReceiver extends BroadcastReceiver {
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";

    private final String mName;

    public C2DMBaseReceiver(String name) {
        mName = name;
    }

    protected abstract void onReceivedMessage(Context context, Intent intent);

    public abstract void onRegistered(Context context, String registrationId) throws IOException;

    public abstract void onRegistrationError(Context context, String errorId);

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
            final String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            // An error wins even when an id is also present, and an intent with neither extra is
            // ignored.
            if (error != null) {
                onRegistrationError(context, error);
            } else if (registrationId != null) {
                // The id is stored before the thread starts, so getRegistrationId returns it even
                // if onRegistered later fails.
                C2DMessaging.setRegistrationId(context, registrationId);
                // onRegistered talks to the network, so it runs off the main thread.
                final PendingResult result = goAsync();
                new Thread(mName) {
                    @Override
                    public void run() {
                        try {
                            onRegistered(context, registrationId);
                        } catch (IOException e) {
                            // An IOException is only logged, and the stored id stays in place.
                            Log.e(mName, "Registration not sent", e);
                        } finally {
                            result.finish();
                        }
                    }
                }.start();
            }
        } else if (C2DM_INTENT.equals(intent.getAction())) {
            onReceivedMessage(context, intent);
        }
    }
}
