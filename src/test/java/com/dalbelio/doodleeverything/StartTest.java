/*
 * Starts the game and checks that GameService's base context is the activity, that init received
 * the exact document path and that resume was logged. It also checks that rootView holds the GL
 * view first, with only the banner placeholder visible among its other children.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.dalbelio.openframeworks.OFAndroidView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the game starts and the engine is initialised with the document path, then resumed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void gameStartsAndEngineHearsInitAndResume() {
        GameRunner game = new GameRunner().start();

        GameService service = GameService.getInstance();
        assertSame(game.activity, service.getBaseContext());
        // contains needs the whole line to match, so the document path is compared exactly.
        assertTrue(game.engineLines().contains("OFAndroidApp.init(object, \"" + service.docPath() + "\")"));
        assertTrue(game.engineHeard("OFAndroidApp.resume(false)"));

        FrameLayout root = (FrameLayout) game.activity.findViewById(R.id.rootView);
        assertTrue(root.getChildAt(0) instanceof OFAndroidView);
        assertSame(root.getChildAt(0), game.activity.getGLView());
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.placeholder_banner_ads).getVisibility());
        // Children after the GL view, except the banner placeholder, must all be GONE.
        for (int i = 1; i < root.getChildCount(); i++) {
            View overlay = root.getChildAt(i);
            if (overlay.getId() != R.id.placeholder_banner_ads)
                assertEquals("splash and waiting start hidden", View.GONE, overlay.getVisibility());
        }
    }
}
