/*
 * Starts the game through GameRunner and calls GameService the way the engine does. It checks
 * results directly or through engineHeard, which matches a call into the engine written as
 * Class.method(args). The tests cover sound effects, the music Player, reading assets and document
 * files, settings and device facts, and outgoing intents. They also cover HTTP requests in JSON
 * with Base64 bodies, events passing both ways between Java listeners and the engine, and when
 * memory is flushed.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9 to 14, 22 and 23: what the engine asks of GameService on the running game. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    @Test
    public void soundEffectsLoadOnFirstPlayThenPlayAndStop() {
        new GameRunner().start();
        AndroidSound sound = GameService.getInstance().getAndroidSound();

        // Ids are given out in order of first add, one apart. Adding a path again returns its
        // existing id instead of a new one.
        int first = sound.addSound("sounds/tone_a.wav");
        int second = sound.addSound("sounds/tone_b.wav");
        assertEquals(1, second - first);
        assertEquals(first, sound.addSound("sounds/tone_a.wav"));

        // Play returns stream 0 until the sound has finished loading.
        assertEquals("the first play only loads", 0, sound.play(first, false));
        assertFalse(sound.isPlaying(first));
        // Robolectric's SoundPool does not load from a file descriptor, so the test reports the
        // load as done, as SoundPool would (its id for this load is 0).
        sound.onLoadComplete(null, 0, 0);
        // Once loading completes, the waiting play starts, so the sound counts as playing.
        assertTrue(sound.isPlaying(first));
        sound.setVolume(first, 0.5f);

        // With the sound loaded, play returns a real stream id above 0.
        int stream = sound.play(first, false);
        assertTrue(stream > 0);
        // The sound must still count as playing after a stop on this stream and a stop on an
        // unknown stream id. It stops only on the second stop of the same stream.
        sound.stop(first, stream);
        sound.stop(first, stream + 1);
        assertTrue("another stream's stop keeps this one", sound.isPlaying(first));
        sound.stop(first, stream);
        assertFalse(sound.isPlaying(first));

        // Puts both sounds to heavy use, one of them looping, before checking that the first still
        // returns a stream.
        for (int i = 0; i < 5; i++)
            sound.play(first, false);
        sound.play(second, true);
        assertTrue("two sounds in use stay loaded", sound.play(first, false) > 0);
        // The second sound was never loaded, so its looping play only waited. This completion
        // starts it, and the last playback recorded must use -1, SoundPool's loop-forever value.
        sound.onLoadComplete(null, 0, 0);
        // Reads the private pool and Robolectric's record of its playbacks by reflection.
        SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        assertEquals("a looping first play loops once loaded", -1, played.get(played.size() - 1).loop);
    }

    @Test
    public void musicPlaysPausesSeeksAndReportsCompletion() {
        // Every media source reports a 500 ms duration with no preparation delay, so one second of
        // simulated time plays a clip to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        GameRunner game = new GameRunner().start();
        // 42 is the id the engine hears back when playback completes.
        Player player = GameService.getInstance().createPlayer("sounds/tone_b.wav", 42);

        player.setVolume(0.5f);
        player.start();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        // The seek takes effect only after the main looper runs, so the position is read after
        // idle.
        player.seekTo(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, player.getCurrentPosition());
        player.start();
        // Starting from 100 ms of a 500 ms clip, one simulated second reaches the end and triggers
        // playerCompleted(42).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.engineHeard("OFAndroidApp.playerCompleted(42)"));

        player.stop();
        assertFalse(player.isPlaying());
        player.close();
        // A closed player reports position -1.
        assertEquals(-1, player.getCurrentPosition());

        // As on a device, a call in a state that MediaPlayer does not allow fails.
        ShadowMediaPlayer.setCreateListener((created, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // With EMULATE, calls in a state the player does not allow throw, so this checks that
        // seek-then-start is an allowed order.
        Player resumed = GameService.getInstance().createPlayer("sounds/tone_b.wav", 43);
        resumed.seekTo(200);
        resumed.start();
        assertTrue("a seek before the start keeps the start", resumed.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, resumed.getCurrentPosition());
        resumed.close();
    }

    @Test
    public void gameDataIsReadFromAssetsAndFilesKeptInTheDocumentPath() throws Exception {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();

        // The callback carries the request id with the bytes and their count. For example, request
        // 5 gets the 4044 bytes of tone_a.wav.
        service.loadResource("sounds/tone_a.wav", 5);
        assertTrue(game.engineHeard("GameService.loadResourceCallback(5, byte[4044], 4044)"));
        service.loadResource("splash.json", 6);
        assertTrue("a name at the assets' top", game.engineHeard("GameService.loadResourceCallback(6, byte[474], 474)"));
        // listDir is private and is called by reflection. It answers a JSON array of names.
        String listed = ReflectionHelpers.callInstanceMethod(service, "listDir",
                ReflectionHelpers.ClassParameter.from(String.class, "sounds"));
        assertEquals("[\"tone_a.wav\",\"tone_b.wav\"]", listed);

        // The engine names files in the document path from the root, without the leading slash.
        Path save = Paths.get(service.docPath(), "save.json.amr");
        Files.write(save, "{\"lvl\":7}".getBytes(StandardCharsets.UTF_8));
        // docPath is absolute, and dropping its first character gives the engine's form of the
        // path.
        String documents = service.docPath().substring(1);
        service.loadResource(documents + "/save.json", 72);
        assertTrue(game.engineHeard("GameService.loadResourceCallback(72, byte[9], 9)"));
        // The listing shows the real name on disk, suffix included.
        assertEquals("[\"save.json.amr\"]", ReflectionHelpers.callInstanceMethod(service, "listDir",
                ReflectionHelpers.ClassParameter.from(String.class, documents)));
        Files.delete(save);

        String saves = service.docPath() + File.separator + "saves";
        assertTrue(service.createDirectory(saves));
        assertTrue(service.isFileExists(saves));
        // Each entry is a name, a comma, a type letter and a newline. The new folder appears as
        // "saves,d".
        assertEquals("saves,d\n", service.getDirList(service.docPath()));
        assertTrue(service.deleteFile(saves));
        assertFalse(service.isFileExists(saves));

        // Removes the now-empty document folder to check the empty-listing case.
        Files.delete(Paths.get(service.docPath()));
        assertEquals("a missing folder lists empty", "[]", ReflectionHelpers.callInstanceMethod(service, "listDir",
                ReflectionHelpers.ClassParameter.from(String.class, documents)));
    }

    @Test
    public void settingsAndDeviceFacts() {
        new GameRunner().start();
        GameService service = GameService.getInstance();

        service.setSharedPreferences("level", "12");
        // Values set through setSharedPreferences come back as the same string. The version type
        // starts as "full" until it is set.
        assertEquals("12", service.getSharedPreferences("level"));
        assertEquals("full", service.getVersionType());
        service.setVersionType("lite");
        assertEquals("lite", service.getVersionType());

        // These facts come from the test build's resources and package.
        assertEquals("doodleeverything", service.getGameID());
        assertEquals("dot", service.getShortGameID());
        assertEquals("GOOGLE", service.getStore());
        assertEquals("PHONE", service.getPlatform());
        assertEquals("1.0.0", service.getVersion());
        assertEquals("com.dalbelio.doodleeverything", service.getPackage());
        assertFalse(service.isTablet());

        assertTrue(GameService.compareResourceString("store_id", "google"));
        assertFalse(GameService.compareResourceString("store_id", "amazon"));
        // A missing resource never matches, not even an empty string.
        assertFalse(GameService.compareResourceString("no_such_setting", ""));
    }

    @Test
    public void linksOpenTheStorePageTheBrowserAndMail() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();
        // Clears activities started during startup, so each check below sees only its own intent.
        shadowOf(game.activity).clearNextStartedActivities();
        String storePage = "https://play.google.com/store/apps/details?id=com.dalbelio.doodleeverything";

        service.rateGame();
        Intent rate = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the Play Store page for the package with ACTION_VIEW.
        assertEquals(Uri.parse(storePage), rate.getData());

        service.openBrowserWithUrl("https://example.org/help");
        assertEquals(Uri.parse("https://example.org/help"), shadowOf(game.activity).getNextStartedActivity().getData());

        service.sendMail("support@example.org", "Hello", "Body");
        // The mail goes out wrapped in a chooser, with the recipient as the first entry of
        // EXTRA_EMAIL.
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // An empty link is refused and starts nothing.
        assertFalse(service.openLink(""));
        assertNull(shadowOf(game.activity).getNextStartedActivity());
    }

    @Test
    public void httpRequestsReturnCodeAndBase64Body() throws Exception {
        // Binds to loopback on port 0, which lets the system pick a free port. /echo answers 201
        // with "METHOD:body".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] request = exchange.getRequestBody().readAllBytes();
            byte[] reply = (exchange.getRequestMethod() + ":" + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            new GameRunner().start();
            GameService service = GameService.getInstance();
            String host = "127.0.0.1:" + server.getAddress().getPort();

            // The request is JSON naming the method, protocol, host and url. Method 1 arrives as
            // GET and 2 as POST, and the answer is JSON with the code and a Base64 body.
            JSONObject get = new JSONObject(service.httpSubmitRequest(
                    "{\"method\":1,\"protocol\":\"http://\",\"host\":\"" + host + "\",\"url\":\"/echo\"}"));
            assertEquals(201, get.getInt("code"));
            assertEquals("GET:", new String(Base64.decode(get.getString("body"), Base64.DEFAULT), StandardCharsets.UTF_8));

            // NO_WRAP keeps line breaks out of the encoded body, which goes into a JSON string
            // written by hand.
            String body = Base64.encodeToString("ping".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            JSONObject post = new JSONObject(service.httpSubmitRequest("{\"method\":2,\"protocol\":\"http://\",\"host\":\""
                    + host + "\",\"url\":\"/echo\",\"body\":\"" + body + "\"}"));
            assertEquals("POST:ping", new String(Base64.decode(post.getString("body"), Base64.DEFAULT), StandardCharsets.UTF_8));

            // A request that is not JSON gets an empty string back.
            assertEquals("", service.httpSubmitRequest("not json"));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void eventsTravelBetweenJavaListenersAndTheEngine() {
        GameRunner game = new GameRunner().start();
        final List<String> heard = new ArrayList<String>();
        ICppEventListener listener = new ICppEventListener() {
            @Override
            public void processEvent(String eventName, Object attr) {
                heard.add(eventName + "=" + attr);
            }
        };

        // Attaching a listener tells the engine the event name.
        CppEventManager.attachListener("bonusEvent", listener);
        assertTrue(game.engineHeard("GameService.eventAttachListener(\"bonusEvent\")"));

        // An event from the engine reaches the listener only. One raised in Java reaches the
        // listener and is also sent to the engine, so the listener hears both and the engine hears
        // only the Java one.
        GameService.getInstance().eventFromCpp("bonusEvent", "from engine");
        CppEventManager.processEvent("bonusEvent", "from java", null);
        assertEquals(2, heard.size());
        assertTrue(game.engineHeard("GameService.eventSendToCpp(\"bonusEvent\", \"from java\")"));
        assertFalse("an engine event is not sent back", game.engineHeard("GameService.eventSendToCpp(\"bonusEvent\", \"from engine\")"));

        // Detaching by listener tells the engine which name it held.
        CppEventManager.detachListener(listener);
        assertTrue(game.engineHeard("GameService.eventDetachListener(\"bonusEvent\")"));
    }

    @Test
    public void memoryIsFlushedAfterATrimOrWhenLow() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();
        ActivityManager.MemoryInfo spare = new ActivityManager.MemoryInfo();
        // 1048576 bytes make one MiB, so 512 MiB are free here.
        spare.availMem = 512L * 1048576L;
        shadowOf((ActivityManager) game.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(spare);

        // With no trim and plenty of free memory, nothing is flushed.
        assertFalse(service.isFlushMemory(0));
        // A running-low trim sets a flag that only the next isFlushMemory call uses up.
        game.activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(service.isFlushMemory(0));
        assertFalse("the trim is used once", service.isFlushMemory(0));

        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        // With only 32 MiB free, a flush is due without any trim. At argument 0 the limit
        // therefore lies between 32 and 512 MiB.
        low.availMem = 32L * 1048576L;
        shadowOf((ActivityManager) game.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        assertTrue(service.isFlushMemory(0));
    }
}
