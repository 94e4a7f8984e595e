/*
 * Tests the local media proxy, the media cache, and the network gate on playback. network() sets
 * Robolectric's active network and then calls NetworkUtils.init(), so later reads see the new
 * state. The tests serve a local file whole and by range, and stream an online song from a slow
 * origin while it is cached. They also stop caching for other songs, check the error reported for
 * each reason a song cannot play, and check that mobile-data consent lasts half an hour. The proxy
 * server, the traffic flag and the network are static state, so the finally blocks put them back.
 */
package com.wu.main.tools.haochang.media.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;

import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String body(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        // The "\\A" delimiter matches only at the start of input, so the whole stream comes back
        // as one token; an empty body would make next() throw.
        String s = new Scanner(in).useDelimiter("\\A").next();
        in.close();
        return s;
    }

    /** The device's network as the app reads it: a ConnectivityManager type, or -1 for none. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type sets no active network, meaning offline; any other type gets a connected
        // NetworkInfo of that type.
        Shadows.shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkUtils.init();
    }

    @Test
    public void proxyServesALocalSongWholeAndFromARange() throws Exception {
        File song = tmp.newFile("song.m4a");
        Files.write(song.toPath(), "0123456789".getBytes());
        ProxyManager.startServer();
        try {
            URL url = new URL(ProxyManager.generateUrl(song.getPath()));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            assertEquals(200, c.getResponseCode());
            // The content type follows the .m4a file name.
            assertEquals("audio/x-m4a", c.getContentType());
            assertEquals("0123456789", body(c));

            c = (HttpURLConnection) url.openConnection();
            // An open-ended range from byte 4 of a 10-byte file gives 206, "bytes 4-9/10" and the
            // last six bytes.
            c.setRequestProperty("Range", "bytes=4-");
            assertEquals(206, c.getResponseCode());
            assertEquals("bytes 4-9/10", c.getHeaderField("Content-Range"));
            assertEquals("456789", body(c));
        } finally {
            ProxyManager.stopServer();
        }
    }

    @Test
    public void proxyStreamsAnOnlineSongWhileCachingIt() throws Exception {
        // 3 << 20 is 3 MiB, filled from a fixed seed so every run sends the same bytes.
        final byte[] data = new byte[3 << 20];
        new Random(1).nextBytes(data);
        NanoHTTPD origin = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // sent slowly, so the proxy streams the cache while it is still being written
                return newFixedLengthResponse(Response.Status.OK, "audio/x-m4a", new java.io.ByteArrayInputStream(data) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            // An interrupt ends the stream early.
                            return -1;
                        }
                        // At most 64 KiB per read with a 5 ms pause, so 3 MiB takes at least 48
                        // reads, about 240 ms, while the proxy is already passing data on.
                        return super.read(b, off, Math.min(len, 64 << 10));
                    }
                }, data.length);
            }
        };
        origin.start();
        network(ConnectivityManager.TYPE_WIFI);
        ProxyManager.startServer();
        try {
            String song = "http://127.0.0.1:" + origin.getListeningPort() + "/online.m4a";
            HttpURLConnection c = (HttpURLConnection) new URL(ProxyManager.generateUrl(song)).openConnection();
            InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                got.write(buf, 0, n);
            }
            in.close();
            assertArrayEquals(data, got.toByteArray());
            // The cached file may be registered after the stream has ended, so this polls up to 50
            // × 100 ms, 5 s, before reading it.
            for (int i = 0; i < 50 && MediaCacheManager.getCacheFilePath("online.m4a") == null; i++) {
                Thread.sleep(100);
            }
            assertArrayEquals(data, Files.readAllBytes(new File(MediaCacheManager.getCacheFilePath("online.m4a")).toPath()));
        } finally {
            ProxyManager.stopServer();
            origin.stop();
        }
    }

    @Test
    public void aNewSongStopsTheCachingOfEveryOtherSong() throws Exception {
        // the origin takes the connections and never answers, so both songs stay caching
        ServerSocket origin = new ServerSocket(0);
        // The origin accepts connections but never answers, so both caching responses stay pending
        // until cancelled.
        MediaCacheManager cache = new MediaCacheManager(false);
        try {
            ProxyResponseEx[] responses = new ProxyResponseEx[2];
            for (int i = 0; i < 2; i++) {
                ProxyRequestEx info = new ProxyRequestEx();
                info.setUrl("http://127.0.0.1:" + origin.getLocalPort() + "/song" + i + ".m4a");
                info.setOriginalUrl(info.getUrl());
                info.setFileName("song" + i + ".m4a");
                info.setOnline(true);
                // Each call returns its own response object, kept so its cancel state can be
                // checked after stop.
                responses[i] = cache.onCache(info, new HashMap<String, String>());
            }
            // "song2.m4a" is neither of the two files, so stop is expected to cancel every caching
            // response not under that name.
            cache.stop("song2.m4a");
            assertTrue(responses[0].isCancel() && responses[1].isCancel());
        } finally {
            origin.close();
        }
    }

    @Test
    public void aSongThatCannotLoadTellsTheListenerWhy() throws Exception {
        final List<String> errors = new ArrayList<String>();
        MediaManager._ins().setListener(new MediaManager.MediaListener() {
            @Override
            protected void onAction(MediaActionEnum actionEnum) {
            }

            @Override
            protected void onError(MediaEnum err) {
                errors.add(err.name);
            }
        });
        // With the flag off, playing on mobile data is expected to report onCancelAuthorize
        // instead of playing.
        TrafficAuthorizeUtil.setTraffic_authorize(false);
        try {
            // no url for the song; no network; mobile data, not allowed
            network(ConnectivityManager.TYPE_WIFI);
            MediaManager._ins().play("", (Surface) null, "no_url.m4a");
            network(-1);
            MediaManager._ins().play("http://127.0.0.1:1/offline.m4a", (Surface) null, "offline.m4a");
            network(ConnectivityManager.TYPE_MOBILE);
            MediaManager._ins().play("http://127.0.0.1:1/mobile.m4a", (Surface) null, "mobile.m4a");
            // One error per play call, in call order: no URL, no network, mobile data without
            // consent.
            assertEquals(Arrays.asList("onSongStateAbnormal", "onError", "onCancelAuthorize"), errors);
        } finally {
            TrafficAuthorizeUtil.setTraffic_authorize(true);
            network(ConnectivityManager.TYPE_WIFI);
            // Releases the player and stops any proxy the play calls may have started, so later
            // tests start clean.
            MediaManager._ins().release();
            ProxyManager.stopServer();
        }
    }

    @Test
    public void playOnMobileDataAllowedInTheDialogHoldsForHalfAnHour() throws Exception {
        final int[] authorized = {0};
        network(ConnectivityManager.TYPE_MOBILE);
        TrafficAuthorizeUtil.setTraffic_authorize(false);
        try {
            // A live activity hosts the consent dialog.
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            TrafficAuthorizeUtil.authorize(a, new TrafficAuthorizeUtil.ITrafficAuthorizeListener() {
                public void onAuthorized() {
                    authorized[0]++;
                }

                public void onUnauthorized() {
                }
            });
            // button3 is the dialog's neutral button; one click is expected to call onAuthorized
            // once.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
            assertEquals(1, authorized[0]);
            // Consent still holds at 29 minutes and has lapsed by 31, on Robolectric's clock.
            ShadowSystemClock.advanceBy(29, TimeUnit.MINUTES);
            assertTrue(TrafficAuthorizeUtil.checkNetwork());
            ShadowSystemClock.advanceBy(2, TimeUnit.MINUTES);
            assertFalse(TrafficAuthorizeUtil.checkNetwork());
            network(ConnectivityManager.TYPE_WIFI);
            // On Wi-Fi the check passes without consent.
            assertTrue(TrafficAuthorizeUtil.checkNetwork());
        } finally {
            TrafficAuthorizeUtil.setTraffic_authorize(true);
            network(ConnectivityManager.TYPE_WIFI);
        }
    }
}
