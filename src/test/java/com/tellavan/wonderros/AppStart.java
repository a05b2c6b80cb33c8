package com.tellavan.wonderros;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellavan.wonderros.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches MainActivity under Robolectric, the app's host here, with the robot and
 * update server stand-ins on loopback and the settings pointing at them, keeps the app running for
 * a while, then prints what the screen holds and saves it as target/start/main.png when the host
 * can draw. An update dialog, if the app shows one, is printed and saved as target/start/update.png.
 * Run: mvn -q test -Dtest=AppStart [-Dstart.robots=ROSPUG_1.0,AINEX] [-Dstart.seconds=3] [-Dstart.update=1.2.0]
 * (robots on 127.0.0.1, 127.0.0.2, ...; -Dstart.robots= starts none; the update server offers the
 * installed version unless -Dstart.update names another)
 * (not run by a plain mvn test: the class name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w914dp-h411dp-land")   // a phone held sideways (1080x2400 px at 420 dpi): all five tiles fit
public class AppStart {

    @Test
    public void start() throws Exception {
        String robots = System.getProperty("start.robots", "ROSPUG_1.0");
        // an empty list starts none: the app then talks to a stand-in that is already running
        AppRun app = new AppRun(robots.isEmpty() ? new String[0] : robots.split(","));
        try {
            if (System.getProperty("start.update") != null) {
                app.offerVersion(System.getProperty("start.update"));
            }
            MainActivity main = app.start();
            AppRun.idle(1000L * Integer.getInteger("start.seconds", 3));
            show("MainActivity", main.getWindow().getDecorView(), "main");
            Dialog update = ShadowDialog.getLatestDialog();
            if (update != null && update.isShowing()) {
                show("The update dialog", update.getWindow().getDecorView(), "update");
            }
        } finally {
            app.close();
        }
    }

    /** Prints the view tree and saves it as target/start/NAME.png. */
    private static void show(String what, View screen, String name) throws IOException {
        StringBuilder tree = new StringBuilder();
        describe(screen, "", tree);
        System.out.println(what + " shows:\n" + tree);
        try {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start/" + name + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("no screenshot on this host: " + e);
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
