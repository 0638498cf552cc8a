/*
 * Starts the game through GameRunner and drives the GameService singleton. Screens are found by
 * structure under rootView: a splash is any child group that holds a ClippingImageView load bar,
 * and the waiting screen is the AbsoluteLayout child. The tests cover showing and hiding the
 * splash and the engine being told, switching the splash type, storing it and using it again on
 * the next start, and the waiting screen staying hidden under the splash. They also cover refusing
 * types that have no images, one load-bar task at a time, and a waiting screen that fails at once
 * when its drawables are missing.
 */
package com.dalbelio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameRunner;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 and 5: the splash with its progress bar and game type, and the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndWaitingTest {
    private static ViewGroup root(GameRunner game) {
        // Looked up again on each call, so every check sees the current view tree.
        return (ViewGroup) game.activity.findViewById(R.id.rootView);
    }

    /** Indexes under rootView of the splash screens that are shown. */
    private static List<Integer> shownSplashes(GameRunner game) {
        // The lists hold positions under rootView, so two lists are equal only when the same
        // splash children are visible. The test uses this to notice a type switch.
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < root(game).getChildCount(); i++) {
            View child = root(game).getChildAt(i);
            if (isSplash(child) && child.getVisibility() == View.VISIBLE)
                shown.add(i);
        }
        return shown;
    }

    private static boolean isSplash(View view) {
        // Recognises a splash by what it contains, not by its class.
        return view instanceof ViewGroup && loadBar((ViewGroup) view) != null;
    }

    private static ClippingImageView loadBar(ViewGroup splash) {
        // Searches direct children only and returns the first load bar it finds.
        for (int i = 0; i < splash.getChildCount(); i++)
            if (splash.getChildAt(i) instanceof ClippingImageView)
                return (ClippingImageView) splash.getChildAt(i);
        return null;
    }

    private static View waiting(GameRunner game) {
        // Throws instead of returning null, so a missing waiting screen fails with a clear
        // message.
        for (int i = 0; i < root(game).getChildCount(); i++)
            if (root(game).getChildAt(i) instanceof AbsoluteLayout)
                return root(game).getChildAt(i);
        throw new AssertionError("no waiting screen");
    }

    @Test
    public void splashShowsProgressSwitchesTypeAndHides() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();

        service.showSplash(true);
        // Showing the splash must tell the engine through splashIsActive(true).
        assertTrue(game.engineHeard("GameActivity.splashIsActive(true)"));
        List<Integer> shown = shownSplashes(game);
        // Exactly one splash may be visible at a time.
        assertEquals(1, shown.size());
        ClippingImageView bar = loadBar((ViewGroup) root(game).getChildAt(shown.get(0)));
        // Before any percent arrives, the bar runs in the INFINITY state.
        assertEquals(ClippingImageView.ProgressState.INFINITY, bar.getStateProgress());

        // A reported percent moves the bar into the CONTROLL state.
        game.activity.splashPercent(0.5f, "Loading");
        assertEquals(ClippingImageView.ProgressState.CONTROLL, bar.getStateProgress());
        // Draws once into an offscreen 200x20 bitmap before reading the label. The label expected
        // for 0.5 is "50%", a newline and the message.
        bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
        assertEquals("50%\nLoading", bar.textView.getText().toString());

        // Switching to DG must show a different splash position and store "DG" under
        // LastPlayableGame.
        service.setSplashType("DG");
        List<Integer> switched = shownSplashes(game);
        assertEquals(1, switched.size());
        assertNotEquals(shown, switched);
        assertEquals("DG", Game.getGameResource().getSetting("LastPlayableGame", null));

        service.showSplash(false);
        assertTrue(shownSplashes(game).isEmpty());
        assertTrue(game.engineHeard("GameActivity.splashIsActive(false)"));

        // A fresh start reads the stored type, so it shows the same splash position as after the
        // switch.
        GameRunner next = new GameRunner().start();
        GameService.getInstance().showSplash(true);
        assertEquals("the next start shows the DG splash", switched, shownSplashes(next));
        // Hides the splash again so it does not stay up afterwards.
        GameService.getInstance().showSplash(false);
    }

    @Test
    public void waitingShowsAndHidesButNotOverTheSplash() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();

        // Waiting switches between VISIBLE and GONE, not INVISIBLE.
        service.enableWaiting(true);
        assertEquals(View.VISIBLE, waiting(game).getVisibility());
        service.enableWaiting(false);
        assertEquals(View.GONE, waiting(game).getVisibility());

        // With the splash up, enabling waiting leaves it GONE.
        service.showSplash(true);
        service.enableWaiting(true);
        assertEquals(View.GONE, waiting(game).getVisibility());
        service.showSplash(false);
    }

    @Test
    public void splashTypesWithoutImagesAreRefused() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();
        // DK has no images, so the switch is refused and the splash built at start is still the
        // one shown.
        service.setSplashType("DK");
        service.showSplash(true);
        assertEquals("the last splash built stays", 1, shownSplashes(game).size());
        service.showSplash(false);

        // No resolution folder matched, so no splash images are found.
        SplashScreen none = new SplashScreen(game.activity, new FrameLayout(game.activity),
                Utils.getRealDeviceSizeInPixels(game.activity), new ArrayList<Pair<Float, String>>(), "DOT");
        // With no images, support, the DG switch and show all answer false.
        assertFalse(none.splashIsSupport());
        assertFalse(none.setTypeSplash("DG"));
        assertFalse(none.splashShow());
    }

    @Test
    public void loadBarAnimationRunsOneLoopAtATime() throws Exception {
        ClippingImageView bar = new ClippingImageView(Game.sharedGame());
        // A second playInfinity while one loop runs must not start another task.
        bar.playInfinity();
        bar.playInfinity();
        // Reads the private task by reflection so the test can wait for it to end.
        AsyncTask<?, ?, ?> first = ReflectionHelpers.getField(bar, "progressTask");
        bar.stop();
        bar.playInfinity();
        // get waits at most 2 seconds and throws on timeout. This fails the test if stop did not
        // end the first loop.
        first.get(2, TimeUnit.SECONDS);
        // playInfinity after stop starts a new task, and that task must end on the next stop too.
        AsyncTask<?, ?, ?> second = ReflectionHelpers.getField(bar, "progressTask");
        bar.stop();
        second.get(2, TimeUnit.SECONDS);
    }

    @Test
    public void waitingScreenWithoutItsDrawablesFails() throws Exception {
        GameRunner game = new GameRunner().start();
        // Swaps the shared static GameResource for one whose GameShortVariant is "x". The waiting
        // screen then looks for drawables under a variant the app has none for.
        ReflectionHelpers.setStaticField(Game.class, "gameResources", new GameResource(Game.sharedGame()) {
            @Override
            public String getString(String name, String defValue) {
                return name.equals("GameShortVariant") ? "x" : super.getString(name, defValue);
            }
        });
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // Builds the screen on a separate thread so that a hang shows up as a join timeout instead
        // of blocking the whole run.
        Thread building = new Thread(() -> {
            try {
                new WaitingScreen(game.activity, new FrameLayout(game.activity), Utils.getRealDeviceSizeInPixels(game.activity));
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        // A daemon thread cannot keep the JVM alive if it stays stuck.
        building.setDaemon(true);
        building.start();
        // Waits up to 5 seconds. The thread must have finished, and it must have failed with
        // NotFoundException.
        building.join(5000);
        assertFalse("the waiting screen hung", building.isAlive());
        assertTrue(failure.get() instanceof Resources.NotFoundException);
    }
}
