/*
 * Builds and starts implicit intents that hand a phone number, web address, mail draft or map
 * query to whichever app handles them.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer, the browser, a mail app or a map for the contact screen's rows.
 */
public class IntentLauncher {

    public static void dialPhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Throws ActivityNotFoundException when no app can open the url.
     */
    public static void openUrl(Context context, String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String address, String subject, String body) {
        // SENDTO with a mailto uri limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }

    /**
     * coordinates: "latitude,longitude".
     */
    public static void showMapCoordinates(Context context, String coordinates, String label) {
        String query = coordinates.replace(" ", "") + "(" + label + ")";
        // For "12.5, 45.1" and label "Home" the query is "12.5,45.1(Home)"; commas and parentheses
        // stay unencoded so map apps read both the point and its label.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query, ",()"))));
    }

    public static void showMapAddress(Context context, String address, String label) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }
}
