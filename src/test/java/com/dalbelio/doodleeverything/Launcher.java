/*
 * Starts the game through GameRunner, prints the view tree under rootView, then draws the window's
 * decor view into an ARGB bitmap and saves it as screen.png in the directory named by the
 * buildDirectory system property. NATIVE graphics mode makes Robolectric draw real pixels into the
 * canvas; the picture depends on it.
 */
package com.dalbelio.doodleeverything;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game in Robolectric as Android and a user would, prints the views under
 * rootView with their visibility and writes a picture of the window to target/screen.png.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        GameRunner game = new GameRunner().start();
        View root = game.activity.findViewById(R.id.rootView);
        System.out.println("Game started; document path " + GameService.getInstance().docPath());
        print(root, "");

        View window = game.activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screen = new File(System.getProperty("buildDirectory"), "screen.png");
        try (OutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + screen + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        // Views without an id print no id part; all others print their resource entry name after
        // @.
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE"
                : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + visibility
                + " " + view.getWidth() + "x" + view.getHeight());
        // Recursion adds two spaces of indent per level, so children are listed depth-first under
        // their parent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
