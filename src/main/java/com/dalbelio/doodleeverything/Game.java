/*
 * Application subclass that, on creation, publishes itself and a GameResource through static
 * getters and then runs the GameService start-up calls.
 */
package com.dalbelio.doodleeverything;

import android.support.multidex.MultiDexApplication;

import com.dalbelio.Utils.GameResource;

public class Game extends MultiDexApplication {
    private static final String TAG = "Game";
    private static GameResource gameResources;
    private static Game mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;

        // Created before the GameService calls so the resource already exists while they run; both
        // static getters return null until onCreate has run.
        gameResources = new GameResource(mApplication);

        GameService.InitAppInit(Game.this);

        GameService.CreateExtendsLibs(Game.this);
    }

    public static synchronized GameResource getGameResource(){
        return gameResources;
    }

    public static Game sharedGame() {
        return mApplication;
    }
}
