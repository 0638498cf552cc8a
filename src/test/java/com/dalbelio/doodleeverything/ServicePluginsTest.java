/*
 * Starts the game and calls GameService methods that reach plug-ins, then checks the callbacks
 * logged by the engine or the screens they start. Each call passes its own opaque number (7, 9,
 * 11, 12, 13), so every logged callback can be matched to its call. Activities started by the
 * service are taken from the shadow activity's list of started intents and built with Robolectric
 * so that they run.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelio.ads.AdManager;
import com.dalbelio.inappimpl.InAppImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 16 to 21: the store, licence, ad, analytics and social plug-ins answer the engine. */
@RunWith(RobolectricTestRunner.class)
public class ServicePluginsTest {
    @Test
    public void purchaseAndLicenceAreRefused() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();

        // In-app buying is reported as enabled, yet a purchase answers false with the reason that
        // billing is not available.
        assertTrue(service.isInAppEnabled());
        service.buyInApp("coins_100", 7);
        assertTrue(game.engineHeard("GameService.buyInAppCallback(7, \"\", false, \"billing is not available\", \"\")"));

        // Clearing earlier started intents makes getNextStartedActivity return the one this call
        // launches.
        shadowOf(game.activity).clearNextStartedActivities();
        service.buyManaExternalInAppSystem(9);
        // Building InAppImpl from that intent runs the external purchase, which must answer false
        // for opaque 9.
        Robolectric.buildActivity(InAppImpl.class, shadowOf(game.activity).getNextStartedActivity()).setup();
        assertTrue(game.engineHeard("GameService.buyManaCallbackExternalInAppSystem(9, false)"));

        service.checkLicensing();
        assertTrue(game.engineHeard("GameService.checkLicensingCallback(false)"));
    }

    @Test
    public void adsHaveNothingToShowAndTheDebugScreenOpens() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();
        shadowOf(game.activity).clearNextStartedActivities();

        service.initAd("rewarded", "", 3);
        // initAd creates an AdManager, whose queries then answer no video and 0 points.
        assertTrue(service.mAdManager instanceof AdManager);
        assertFalse(service.hasVideo("rewarded"));
        assertEquals(0, service.getAdPoints("rewarded"));

        service.showDebugAd();
        Intent debug = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(TestAdsActivity.class.getName(), debug.getComponent().getClassName());
        // The debug screen must show a TextView as the first child of its content view.
        TestAdsActivity screen = Robolectric.buildActivity(TestAdsActivity.class, debug).setup().get();
        assertTrue(screen.findViewById(android.R.id.content) instanceof ViewGroup);
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView);
    }

    @Test
    public void analyticsRecordTheEngineEvents() {
        new GameRunner().start();
        GameService.getInstance().extendEvent("level_done", "3");
        // CuebiqImpl logs the event id and value joined by a space, so its tag holds the message
        // level_done 3.
        assertTrue(ShadowLog.getLogsForTag("CuebiqImpl").stream().anyMatch(log -> log.msg.equals("level_done 3")));
    }

    @Test
    public void socialNetworksAnswerThatNobodyIsSignedIn() {
        GameRunner game = new GameRunner().start();
        GameService service = GameService.getInstance();

        service.connectFacebook(11);
        service.shareTwitter("hello", 12);
        service.connectToGameCenter(13);
        // Nobody is signed in, so each call must answer false through its callback, carrying its
        // own opaque number.
        assertFalse(service.isConnectedFacebook());

        assertTrue(game.engineHeard("GameService.connectFacebookCallback(11, false, \"\", \"\", \"\")"));
        assertTrue(game.engineHeard("GameService.shareTwitterCallback(12, false)"));
        assertTrue(game.engineHeard("GameService.connectToSocialNetworkCallback(13, false)"));
    }
}
