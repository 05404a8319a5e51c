/*
 * Starts a mailto: intent for the address, with subject and body as extras; if no app can handle
 * it, the ActivityNotFoundException is caught and dropped, so the caller learns nothing.
 */
package com.bradaza.android.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands an e-mail (subject, body, recipient) to the device's mail app.
 */
class PDEmail {

    static void send(Context context, String subject, String body, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
