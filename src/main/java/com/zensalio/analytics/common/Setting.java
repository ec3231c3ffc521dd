/*
 * Static configuration shared across the SDK. PiwikTrackUtil writes context, and Tracker and
 * AppUtils read it. Tracker reads the dispatch interval and TRACK_URL on every round. HttpResponse
 * decrypts reply bodies with SECRET. The recommendation client reads ClientID and the call
 * address.
 */
package com.zensalio.analytics.common;

import android.content.Context;

/**
 * SDK-wide settings: the application context, the dispatch interval, the recommendation client
 * credentials and the service addresses.
 */
public class Setting {

    /**
     * The application context, set by PiwikTrackUtil.init.
     */
    public static Context context = null;

    /**
     * Milliseconds between two background dispatches of queued hits; 0 or less sends only on
     * dispatch(). Read again before each wait, so a change applies from the next round.
     */
    public static long UPLOAD_DispatchInterval = 120000;

    /**
     * Client id sent as "cid" with every recommendation request.
     */
    public static final String ClientID = "CLIENT_ID_PLACEHOLDER";

    /**
     * 16 characters: its UTF-8 bytes are the AES-128 key of the recommendation body, and it is
     * appended to the signed text.
     */
    public static final String SECRET = "REC_SECRET_KEY16";

    /**
     * Where tracking hits are sent.
     */
    public static final String TRACK_URL = "http://track.example/piwik.php";

    private static final String REC_CALL_URL = "http://rec.example/rec/call";

    /**
     * The only access to the recommendation call address, which is kept private.
     */
    public static String getZensaLio_REC_CALL_URL() {
        return REC_CALL_URL;
    }
}
