/*
 * Robolectric tests for RecLoader and RecRequest. One test runs a refer load and a search load
 * after Stub.up() and checks the parsed apps. One rebuilds a search request's URL parameters,
 * signature and encrypted payload by hand and checks the body fields. One checks that every
 * failing load returns an empty list rather than throwing. Only the round-trip test sets an active
 * Wi-Fi network first, through the ConnectivityManager shadow, and the body is then expected to
 * report wifi.
 */
package com.zensalio.analytics.common.recommand;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.selredex.testing.Stub;
import com.zensalio.analytics.biz.IAppInfo;
import com.zensalio.analytics.biz.RecAppInfo;
import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.tools.AESUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** RecLoader posts RecRequest's signed, encrypted body to the recommendation host and parses the answer. */
@RunWith(RobolectricTestRunner.class)
public class RecLoaderTest {

    /**
     * Builds a RecAppInfo from JSON holding only app_id and app_package, the two keys the request
     * body copies.
     */
    private static IAppInfo app(String id, String pkg) throws Exception {
        return new RecAppInfo(new JSONObject().put("app_id", id).put("app_package", pkg));
    }

    @Test
    public void referAndSearchRecommendations() throws Exception {
        Stub.up();
        // The request asks for up to 5 apps, but two come back, so the result size follows the
        // answer and not the count; order and trace info must survive parsing.
        List<IAppInfo> refer = new RecLoader().load(new RecRequest(RecRequest.RECOMMAND_TYPE_REFER_APP, null,
                app("103", "com.example.musicbox"), 5));
        assertEquals(2, refer.size());
        assertEquals("104", refer.get(0).getAppId());
        assertEquals("com.example.videoplayer", refer.get(0).getPackage());
        assertEquals("com.example.beautycam", refer.get(1).getPackage());
        assertFalse(refer.get(0).getTraceInfo().isEmpty());

        // A search may pass null as the refer app.
        List<IAppInfo> search = new RecLoader().load(new RecRequest(RecRequest.RECOMMAND_TYPE_SEARCH_APP, "game", null, 2));
        assertEquals(2, search.size());
        assertEquals("com.example.game.match3", search.get(0).getPackage());
    }

    @Test
    public void signedEncryptedBodyRoundTrip() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi here is what makes net_type read wifi further down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RecRequest request = new RecRequest(RecRequest.RECOMMAND_TYPE_SEARCH_APP, "chat", app("101", "com.example.chatmate"), 3);
        Uri url = Uri.parse(request.getUrl());
        assertEquals(Setting.ClientID, url.getQueryParameter("cid"));
        String ts = url.getQueryParameter("ts");
        // ts is in seconds, so it is compared with the clock divided by 1000, allowing under a
        // minute either way; for example, ts 1000 passes for a clock from 941000 to 1059999 ms.
        assertTrue(Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) < 60);

        // Decrypting with Setting.SECRET gives a JSON object with the plain body under data and
        // its signature under sign.
        JSONObject signed = new JSONObject(AESUtils.decode(Setting.SECRET, request.getSignedAndEncryptString()));
        String data = signed.getString("data");
        assertEquals(request.getBody(), data);
        // The signature input is the body, then the URL's ts, then the secret, joined with no
        // separator and encoded as UTF-8.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((data + ts + Setting.SECRET).getBytes("UTF-8"));
        // BigInteger(1, ...) keeps the digest positive, and %032x pads it to 32 lowercase hex
        // digits, so a digest with a leading zero byte still matches.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), signed.getString("sign"));

        JSONObject body = new JSONObject(data);
        // uids is checked only for shape: 32 lowercase hex digits.
        assertTrue(body.getString("uids").matches("[0-9a-f]{32}"));
        assertEquals(3, body.getInt("count"));
        // The search type is sent as 1.
        assertEquals(1, body.getInt("type"));
        assertEquals("chat", body.getString("keyword"));
        // The refer app's fields go into the body flat, beside the keyword.
        assertEquals("101", body.getString("app_id"));
        assertEquals("com.example.chatmate", body.getString("app_package"));
        assertEquals("wifi", body.getString("net_type"));

        // a search without keyword carries neither keyword nor refer app
        JSONObject empty = new JSONObject(new RecRequest(RecRequest.RECOMMAND_TYPE_SEARCH_APP, "", app("101", "p"), 3).getBody());
        assertFalse(empty.has("keyword") || empty.has("app_id"));
    }

    @Test
    public void anyFailureGivesEmptyList() {
        Stub.up();
        // Only the URL changes between cases; overriding getUrl keeps the body and signature those
        // of a normal search.
        String[] urls = {"http://rec.example/nothing", "http://config.example/bdyy/channel.json", "http://127.0.0.1:1/rec/call"};
        for (final String url : urls) {
            RecRequest other = new RecRequest(RecRequest.RECOMMAND_TYPE_SEARCH_APP, "game", null, 2) {
                @Override
                public String getUrl() {
                    return url;
                }
            };
            // The URL is the assertion message, so a failure names its case.
            assertTrue(url, new RecLoader().load(other).isEmpty());
        }
        // Here the URL is the request's own and only the posted payload is swapped for one the
        // request's encryption did not produce.
        RecRequest garbled = new RecRequest(RecRequest.RECOMMAND_TYPE_SEARCH_APP, "game", null, 2) {
            @Override
            public String getSignedAndEncryptString() {
                return "bm90IGNpcGhlcg==";
            }
        };
        assertTrue(new RecLoader().load(garbled).isEmpty());
    }
}
