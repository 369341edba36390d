package com.galvanix.accesscontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.TestBackend;
import backend.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app from LaunchActivity under Robolectric, with the backend
 * stand-in as its server and the seeded member signed in (a guard with -Dguard=true), waits for the
 * start sync, prints the texts of the screen it shows and saves a screenshot of it (target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = TestBackend.start();
        // Boolean.getBoolean reads the system property guard; it is false when unset, so the
        // default run is not a guard.
        TestBackend.settings().edit().putBoolean("Guard", Boolean.getBoolean("guard")).commit();
        System.out.println("backend stand-in: " + server.getBaseUrl());
        // visible() attaches the window so the views are measured and laid out, which gives the
        // decor view a size for the bitmap.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().visible().get();
        // The result is ignored: after 10 s the screen is dumped in whatever state it is in.
        Wait.until(() -> activity.findViewById(R.id.launch_progress).getVisibility() == View.GONE);
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getTitle() + " ===");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // Skips hidden views and everything under them; empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
