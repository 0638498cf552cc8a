package com.dalbelio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameRunner;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: the splash with its progress bar and game type, and the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndWaitingTest {
    private static ViewGroup root(GameRunner game) {
        return (ViewGroup) game.activity.findViewById(R.id.rootView);
    }

    /** Indexes under rootView of the splash screens that are shown. */
    private static List<Integer> shownSplashes(GameRunner game) {
        List<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < root(game).getChildCount(); i++) {
            View child = root(game).getChildAt(i);
            if (isSplash(child) && child.getVisibility() == View.VISIBLE)
                shown.add(i);
        }
        return shown;
    }

    private static boolean isSplash(View view) {
        return view instanceof ViewGroup && loadBar((ViewGroup) view) != null;
    }

    private static ClippingImageView loadBar(ViewGroup splash) {
        for (int i = 0; i < splash.getChildCount(); i++)
            if (splash.getChildAt(i) instanceof ClippingImageView)
                return (ClippingImageView) splash.getChildAt(i);
        return null;
    }

    private static View waiting(GameRunner game) {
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
        assertTrue(game.engineHeard("GameActivity.splashIsActive(true)"));
        List<Integer> shown = shownSplashes(game);
        assertEquals(1, shown.size());
        ClippingImageView bar = loadBar((ViewGroup) root(game).getChildAt(shown.get(0)));
        assertEquals(ClippingImageView.ProgressState.INFINITY, bar.getStateProgress());

        game.activity.splashPercent(0.5f, "Loading");
        assertEquals(ClippingImageView.ProgressState.CONTROLL, bar.getStateProgress());
        bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
        assertEquals("50%\nLoading", bar.textView.getText().toString());

        service.setSplashType("DG");
        List<Integer> switched = shownSplashes(game);
        assertEquals(1, switched.size());
        assertNotEquals(shown, switched);
        assertEquals("DG", Game.getGameResource().getSetting("LastPlayableGame", null));

        service.showSplash(false);
        assertTrue(shownSplashes(game).isEmpty());
        assertTrue(game.engineHeard("GameActivity.splashIsActive(false)"));

        GameRunner next = new GameRunner().start();
        GameService.getInstance().showSplash(true);
        assertEquals("the next start shows the DG splash", switched, shownSplashes(next));
        GameService.getInstance().showSplash(false);
    }

    @Test
    public void waitingShowsAndHidesButNotOverTheSplash() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();

        service.enableWaiting(true);
        assertEquals(View.VISIBLE, waiting(game).getVisibility());
        service.enableWaiting(false);
        assertEquals(View.GONE, waiting(game).getVisibility());

        service.showSplash(true);
        service.enableWaiting(true);
        assertEquals(View.GONE, waiting(game).getVisibility());
        service.showSplash(false);
    }
}
