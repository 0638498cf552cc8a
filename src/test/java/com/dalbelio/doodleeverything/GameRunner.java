package com.dalbelio.doodleeverything;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game the way Android and a user do, and reads what reached the engine stand-in
 * (the lines it appends to the file ENGINE_LOG names).
 */
public class GameRunner {
    /**
     * ENGINE_LOG must be set in the environment, or building a runner fails before any test code
     * runs.
     */
    private final Path log = Paths.get(System.getenv("ENGINE_LOG"));
    private long logStart;
    public ActivityController<GameActivity> controller;
    public GameActivity activity;

    public GameRunner() {
        try {
            // Records the log's size now, so engineLines returns only what was appended after this
            // runner was made; earlier runs and tests write to the same file.
            logStart = Files.exists(log) ? Files.size(log) : 0;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Builds GameActivity through Robolectric and taps Allow on each permission request. */
    public GameRunner start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Each pass answers one pending request with Allow; the tenth pass without this activity's
        // service running fails the start.
        for (int i = 0; !gameStartedFor(activity); i++) {
            if (i == 10)
                throw new AssertionError("the game did not start");
            answerLastRequest(PackageManager.PERMISSION_GRANTED);
        }
        // Lets init and resume queued on the engine thread reach the log before callers read it.
        waitForEngine();
        return this;
    }

    /** True once the running GameService is the one this activity created. */
    public static boolean gameStartedFor(GameActivity activity) {
        // Compares by identity, so a GameService left over from an earlier activity does not count
        // as started for this one.
        return GameService.getInstance() != null && GameService.getInstance().getBaseContext() == activity;
    }

    /**
     * Answers the last permission request as the user would, granting it or not; the answer
     * reaches the activity the way Android delivers it, which also ends the pending request.
     */
    public void answerLastRequest(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null)
            throw new AssertionError("no permission request is pending");
        // Grants before dispatching, so permission checks made while the answer is handled already
        // see it granted.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Called by reflection because dispatchRequestPermissionsResult is not public.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    /** Waits until everything queued for the engine's thread has run. */
    public void waitForEngine() {
        final CountDownLatch latch = new CountDownLatch(1);
        // The queue runs in order, so this marker running means everything queued before it has
        // run.
        OFAndroidApp.invokeOnCommonThread(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            if (!latch.await(10, TimeUnit.SECONDS))
                throw new AssertionError("the engine thread did not run its queue");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The engine lines written since this runner was made. */
    public List<String> engineLines() {
        waitForEngine();
        try {
            if (!Files.exists(log))
                return Arrays.asList();
            byte[] all = Files.readAllBytes(log);
            // Decodes only the bytes past logStart: with 120 bytes at construction and 200 now,
            // the last 80 bytes are read.
            String text = new String(all, (int) logStart, all.length - (int) logStart, StandardCharsets.UTF_8);
            // An empty tail gives an empty list rather than one empty line.
            return text.isEmpty() ? Arrays.<String>asList() : Arrays.asList(text.split("\n"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** True when some engine line since the start begins with the given text. */
    public boolean engineHeard(String prefix) {
        for (String line : engineLines())
            if (line.startsWith(prefix))
                return true;
        return false;
    }
}
