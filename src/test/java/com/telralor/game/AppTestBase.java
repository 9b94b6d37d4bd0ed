/*
 * Base class for Robolectric tests that run the app against a local GameServer. Each test gets a
 * freshly reset process-wide state. startServer clears the account and database singletons, starts
 * a server, points HttpRequest2 at it, re-arms the main screen's first-resume checks, gives the
 * app a new ActivityStack, and registers the gold sound with the media shadow. stopServer shuts
 * the server down afterwards. The static helpers drive screens, dialogs, touches and pictures for
 * subclasses. waitFor lets replies from worker threads reach the main looper, and every helper
 * that awaits network work goes through it.
 */
package com.telralor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telralor.game.account.UserManager;
import com.telralor.game.app.ActivityStack;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.logic.crypto.PasswordUtil;
import com.telralor.game.login.DbHelper;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.stub.GameServer;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.MainFragment;
import com.telralor.game.wakuang.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created anew by startServer before each test and stopped by stopServer after it. A test may
     * stop it earlier to make requests go unanswered.
     */
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        // The account and its database belong to the application of the test that made them.
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        // These resets must come before any login, so the next getInstance builds objects for the
        // current test's application.
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
        // Port 0 lets the server pick any free port. The URLs are therefore read from url() after
        // construction, not built from a fixed number.
        server = new GameServer(0);
        // These are static fields shared by the whole process, so every test overwrites them
        // before any screen or request can read them.
        HttpRequest2.baseUrl = server.url();
        HttpRequest2.STATIC_HOST = server.url() + "/static";
        // The main screen's startup checks run once per process, and a process has one stack.
        ReflectionHelpers.setStaticField(MainFragment.class, "firstResume", true);
        // A new stack, built through its constructor, forgets the activities of the previous test.
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance", ReflectionHelpers.callConstructor(ActivityStack.class));
        // Robolectric's media player plays only the sounds it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.telralor.game.wakuang/"
                + R.raw.music_get_gold), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Logs in with the account and password through the app's own login, and waits for it. */
    protected static void login(String account, String password) throws Exception {
        // A one-element array because the lambda may only capture effectively final locals. The
        // callback sets it whatever ok is, so a failed login also ends the wait.
        final boolean[] done = {false};
        // The password goes through PasswordUtil.encrypt before login, so the server receives it
        // in the encrypted form.
        UserManager.getInstance().login(account, PasswordUtil.encrypt(password), (ok, info, msg) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, failed or not, so no server outlives its test.
        server.stop();
    }

    /** Drags a finger over the view from one point to another, by way of their middle. */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Each row is {action, x, y}: down at the start, a move to the midpoint, a move to the
        // end, then up at the end. For example, pullDown gives down (50,10), move (50,210), move
        // (50,410), up (50,410).
        float[][] steps = {{MotionEvent.ACTION_DOWN, fromX, fromY}, {MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2},
                {MotionEvent.ACTION_MOVE, toX, toY}, {MotionEvent.ACTION_UP, toX, toY}};
        for (float[] step : steps) {
            // obtain(downTime, eventTime, action, x, y, metaState) with both times zero. The
            // action is stored as a float in the row and cast back to int.
            MotionEvent event = MotionEvent.obtain(0, 0, (int) step[0], step[1], step[2], 0);
            view.dispatchTouchEvent(event);
            // Dispatch is synchronous, so the event can go back to MotionEvent's pool once the
            // view has handled it.
            event.recycle();
        }
    }

    /** Pulls the view down by 400 pixels from its top, as a finger does to refresh a list. */
    protected static void pullDown(View view) {
        // The finger starts 10 pixels below the view's top and ends at y = 410.
        drag(view, 50, 10, 50, 410);
    }

    /** Pulls the view up by 400 pixels from near its end, as a finger does to load more. */
    protected static void pullUp(View view) {
        drag(view, 50, 410, 50, 10);
    }

    /** Measures and lays the view out again at its size, as the next frame does. */
    protected static void layOut(View view) {
        // EXACTLY specs built from the current width and height keep the view at its size. A view
        // that was never laid out measures at zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // The layout reuses the view's current bounds, so only its children are placed again.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Whether every bubble of gold lies wholly inside the layer that shows it. */
    protected static boolean bubblesInside(ViewGroup layer) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            View bubble = layer.getChildAt(i);
            // A bubble fails when its right edge passes the layer's width or its bottom edge
            // passes its height. An empty layer has no children, so it returns true.
            if (bubble.getX() + bubble.getWidth() > layer.getWidth() || bubble.getY() + bubble.getHeight() > layer.getHeight()) {
                return false;
            }
        }
        return true;
    }

    /** The text of the QR code in the bitmap. */
    protected static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Fills the array row by row, with a stride of one bitmap width, as ARGB ints.
        // RGBLuminanceSource then turns these into the grey values the reader needs.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // QRCodeReader.decode throws when it finds no code, so an unreadable bitmap fails the
        // calling test instead of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The pop-up shown last. */
    protected static View latestPopup() {
        // The shadow keeps the last PopupWindow shown in the application. With none shown,
        // getContentView is called on null and throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens a screen with extras, as the app does for the screens that read them. */
    protected static Activity open(Class<?> screen, Object... extras) {
        // A throwaway activity that only serves as the Context for createIntent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = CommonFragmentActivity.createIntent(from, screen.getName());
        // Extras come as alternating key and value. Integers use the int overload and every other
        // value is cast to String. An odd count throws ArrayIndexOutOfBoundsException, and a value
        // of another type throws ClassCastException.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() takes the screen through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
    }

    /**
     * Opens the main screen as the app does after its start and taps the tab; the startup checks,
     * tested on their own, stay out of the way.
     */
    protected static Activity openTab(int tab) {
        // With the flag false, MainFragment skips its first-resume checks. startServer sets it
        // back to true for the next test.
        ReflectionHelpers.setStaticField(MainFragment.class, "firstResume", false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab is the id of a tab view, such as R.id.HomePageTab, and clicking it switches the page
        // as a user's tap would.
        main.findViewById(tab).performClick();
        return main;
    }

    /** The main screen's page at the index. */
    protected static BaseFragment tabPage(Activity main, int index) {
        Fragment screen = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reads the private "tabs" list by reflection. Renaming that field makes this throw at run
        // time, not at compile time.
        return ReflectionHelpers.<List<BaseFragment>>getField(screen, "tabs").get(index);
    }

    /** Opens the main screen's home tab, taps its header's tab of the page there and gives the page's view. */
    protected static View openHomePage(int index) throws Exception {
        BaseFragment home = tabPage(openTab(R.id.HomePageTab), MainFragment.TAB_HOME);
        ((ViewGroup) home.getContentView().findViewById(R.id.tab_indicator)).getChildAt(index).performClick();
        // The pages array fills in lazily after the header tap, so the wait covers both the
        // fragment's creation and its view.
        Fragment[] pages = ReflectionHelpers.getField(home, "pages");
        waitFor(() -> pages[index] != null && pages[index].getView() != null);
        return pages[index].getView();
    }

    /** Opens the screen that the activity started last. */
    protected static Activity openStarted(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so calling again
        // gives the next one or null.
        return openStarted(activity, shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the screen of the intent that the activity started. */
    protected static Activity openStarted(Activity activity, Intent started) {
        // The intent's component is ignored and CommonFragmentActivity is always built, which fits
        // screens that the app opens through createIntent.
        return Robolectric.buildActivity(CommonFragmentActivity.class, started).setup().get();
    }

    /** The class name of the screen that the activity started last (and forgets it). */
    protected static String startedScreen(Activity activity) {
        // The "fragment" extra holds the class name of the hosted fragment. Reading it also takes
        // the intent off the queue.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("fragment");
    }

    /** Confirms the question that the screen asks last. */
    protected static void confirm(String question) {
        // The latest dialog must be an AlertDialog, or the cast throws. The message is checked
        // before the tap, so a different question fails the test without answering it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the view, or null when there is no such view. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view inside root, or null when there is no such view. */
    protected static String text(View root, int id) {
        // The generic findViewById is assigned to TextView, so an id that names another kind of
        // view throws ClassCastException instead of returning null.
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** A picture in the device's pictures folder. */
    protected static File picture() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored, because it is false when the folder already exists.
        folder.mkdirs();
        File file = new File(folder, "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 8 x 8 ARGB bitmap, all pixels zero, written as PNG. The fixed file name means later
        // calls overwrite the same file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Opens the screen, taps its picture and saves it, with a plain file where the pictures' folder goes. */
    protected static void savePictureWithoutFolder(Class<?> screen) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "挖矿宝");
        // The non-short-circuit | runs both calls. The assertion holds when either created
        // something, and a plain file then sits where the app's folder would be.
        assertTrue(folder.getParentFile().mkdirs() | folder.createNewFile());
        Activity activity = open(screen);
        activity.findViewById(R.id.bigImage).performClick();
        // The save option sits in the dialog that the picture's tap opened, so this must follow
        // the click on bigImage.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_save_pic).performClick();
    }

    /** Taps the view that opens the picture picker, picks the first picture and hands it back. */
    protected static void pickPicture(Activity form, int opener) {
        form.findViewById(opener).performClick();
        // The picker is started for a result, so its request is read from the result queue, not
        // the plain started queue.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = openStarted(form, request.intent);
        // The picture grid is taken to be the first child of the picker's fragment container.
        GridView pictures = (GridView) ((ViewGroup) picker.findViewById(R.id.fragment_container)).getChildAt(0);
        // performItemClick(view, position, id) with a null view selects the first picture.
        pictures.performItemClick(null, 0, 0);
        picker.findViewById(R.id.title_right_btn).performClick();
        // Copies the picker's result code and data back to the form as its onActivityResult, so
        // the form handles the picked picture.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Runs the main looper until the condition holds (replies come from worker threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10-second wall-clock limit. fail throws AssertionError, which also ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the tasks that worker threads posted to the main looper, where callbacks land.
            shadowOf(Looper.getMainLooper()).idle();
            // The short real sleep gives worker threads time to move on between rounds.
            Thread.sleep(10);
        }
    }
}
