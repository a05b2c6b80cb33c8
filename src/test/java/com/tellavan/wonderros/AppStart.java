package com.tellavan.wonderros;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavan.wonderros.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity under Robolectric, the app's host here, with the robot
 * stand-in on loopback and the settings pointing at it, keeps the app running for a while, then
 * prints what the screen holds and saves it as target/start/main.png when the host can draw.
 * Run: mvn -q test -Dtest=AppStart [-Dstart.robots=ROSPUG_1.0,AINEX] [-Dstart.seconds=3]
 * (robots on 127.0.0.1, 127.0.0.2, ...; -Dstart.robots= starts none)
 * (not run by a plain mvn test: the class name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String robots = System.getProperty("start.robots", "ROSPUG_1.0");
        // an empty list starts none: the app then talks to a stand-in that is already running
        AppRun app = new AppRun(robots.isEmpty() ? new String[0] : robots.split(","));
        try {
            MainActivity main = app.start();
            AppRun.idle(1000L * Integer.getInteger("start.seconds", 3));
            View screen = main.getWindow().getDecorView();
            StringBuilder tree = new StringBuilder();
            describe(screen, "", tree);
            System.out.println("MainActivity shows:\n" + tree);
            try {
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                File png = new File("target/start/main.png");
                png.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + png.getAbsolutePath());
            } catch (RuntimeException | LinkageError e) {
                System.out.println("no screenshot on this host: " + e);
            }
        } finally {
            app.close();
        }
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // a framework view without a name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getContentDescription() != null) {
            out.append(" (").append(view.getContentDescription()).append(')');
        }
        out.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
