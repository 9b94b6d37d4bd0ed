/*
 * Runs the app from LaunchActivity and follows each started intent to the next screen, printing
 * each one as it opens. For every screen it builds the activity named in the intent and waits up
 * to 200 rounds for that screen to start another. When none comes, the last screen's decor view is
 * laid out, drawn into a bitmap and written as a PNG. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.telralor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telralor.game.launch.LaunchActivity;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, with Robolectric as the host (not a test: the README's start
 * command runs it): the stand-in server from stubs/, then the launcher screen and each screen that
 * the app goes on to, printed; the last one is saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port, and both URLs must be set before LaunchActivity sends
        // anything.
        GameServer server = new GameServer(0);
        HttpRequest2.baseUrl = server.url();
        HttpRequest2.STATIC_HOST = server.url() + "/static";
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        describe(screen);
        // Consumes the launcher's first started intent. Null here means the launcher opened
        // nothing and goes straight to the screenshot.
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            // The class comes from the intent's component, and asSubclass throws
            // ClassCastException if it is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                    next).setup().get();
            describe(screen);
            // The assignment inside the condition both fetches and tests the next intent. 200
            // rounds of 50 ms looper time allow 10 simulated seconds per screen. If nothing is
            // started, next stays null and the outer loop ends.
            for (int i = 0; i < 200 && (next = shadowOf(screen).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        }
        View window = screen.getWindow().getDecorView();
        // Lays out the window at its current size before drawing. A zero size would make
        // createBitmap throw.
        AppTestBase.layOut(window);
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot of the last screen: " + file.getAbsolutePath());
        server.stop();
    }

    private static void describe(Activity screen) {
        // The extra is null for activities not opened through CommonFragmentActivity, and then
        // only the class name is printed.
        String page = screen.getIntent().getStringExtra("fragment");
        System.out.println("opened: " + screen.getClass().getSimpleName() + (page == null ? "" : " showing " + page));
    }
}
