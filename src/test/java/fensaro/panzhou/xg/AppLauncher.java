package fensaro.panzhou.xg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fensaro.panzhou.xg.util.CommonFunc;
import stubserver.StubServer;

/**
 * Starts the program in its host (README, "Run the app"): the stand-in server on 127.0.0.1, the
 * manifest's launcher activity with the server setting pointed at it, and a screenshot of the
 * screen it shows in target/screenshot.png. Not part of the test run (its name matches no test
 * pattern); run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port. Passing -Dport fixes it, so the printed base
        // URL stays the same between runs.
        StubServer server = StubServer.start(Integer.getInteger("port", 0));
        try {
            // The server setting is written before the activity is built, so the screen's first
            // requests already go to the local server.
            CommonFunc.SetServer(server.baseUrl(), app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class comes from the manifest's launch intent by name, so this keeps
            // working if that activity changes. setup() runs create, start and resume.
            Activity screen = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Runs the work posted during startup, so the drawing shows the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            // xhdpi is 2 pixels per dp, so the screen qualifier gives a 720 by 1280 pixel display.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File out = new File("target/screenshot.png");
            try (FileOutputStream file = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println(launch.getComponent().getClassName() + " against " + server.baseUrl()
                    + ", screenshot: " + out.getAbsolutePath());
        } finally {
            // Stopping in finally frees the port even when the launch or the drawing throws.
            server.stop();
        }
    }
}
