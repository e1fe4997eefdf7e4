package com.evvaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvaria.fragment.FragmentLogin;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): the app in its host against the stand-in
 * server, with its first screen's texts printed and a screenshot saved to target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in conference server: " + server().getUrl());
        ActivityMain activity = launch(null);
        waitUntil("first screen", () -> activity.getFragmentFromContainer() instanceof FragmentLogin);

        View screen = window(activity);
        System.out.println("First screen shows: " + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/first-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        activity.finish();
    }
}
