package com.belrenix.ztdh.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belrenix.ztdh.app.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): the backend stand-in on this machine, then the app from its launcher
 * activity as a first-time user who agrees to the privacy terms, until the home screen. Prints each
 * screen it reaches and saves a picture of it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand extends AppTestBase {

    @Test
    public void run() throws IOException {
        System.out.println("backend stand-in at " + server.baseUrl());
        Activity splash = start(SplashActivity.class);
        show(splash);
        splash.getWindow().getDecorView().findViewById(R.id.tv_sure).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        Activity home = start(homeClass(next[0]), next[0]);
        show(home);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> homeClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
