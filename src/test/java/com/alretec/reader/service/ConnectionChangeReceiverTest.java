/*
 * Sends two connectivity broadcasts through Robolectric's shadow ConnectivityManager: first with
 * mobile and wifi both disconnected, then with wifi connected and active. The reading-history
 * upload must follow only the second broadcast. Uploads are counted as test-server requests
 * containing c=history&a=upload.
 */
package com.alretec.reader.service;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alretec.reader.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A network coming up uploads the reading history; losing it uploads nothing. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

    @Test
    public void aConnectionUploadsTheReadingHistory() {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in a reader who has reading history to upload.
        SignedIn.readerWithHistory();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling here runs the receiver for the disconnected state before the network comes up.
        // Any upload it started would then be counted below.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // Both the per-type info and the active network are set, so a check of either one sees
        // wifi connected.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> uploads() > 0);
        // Exactly one upload: the disconnected broadcast added none, and the connected one added a
        // single request.
        assertEquals(1, uploads());
    }

    private static NetworkInfo network(int type, boolean connected) {
        // DetailedState and State agree on whether the network is connected. Subtype 0 and
        // availability true are fixed for both calls.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static int uploads() {
        return (int) server().requests().stream().filter(r -> r.contains("c=history&a=upload")).count();
    }
}
