package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quataro.QuataRoActivity;
import com.lorvilin.TelvaVoActivity;
import com.lorvilin.IPhoneCopyDataActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.picker.model.PickedImage;
import server.ContentServer;

/**
 * Starts the app as Android does (the manifest's Application, then its launcher activity) and
 * follows the screens it opens, answering them as a new user: grants the storage permission,
 * pages through the tutorial with its own Next button, presses OK after the data copy. Each screen
 * is saved as a PNG under target/screens; the walk ends on the home screen.
 */
public class AppWalkthrough {

    public static final int MAX_SCREENS = 10;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> screens = new ArrayList<>();
    public final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    public ContentServer server;
    public Activity current;

    /** Walks to the home screen; the content stand-in keeps running until stop(). */
    public Activity walkToHome() throws Exception {
        return walkTo(KeyboardMainActivity.class);
    }

    /** Walks from the launcher to the first screen of this type. */
    public Activity walkTo(Class<? extends Activity> screen) throws Exception {
        // Android hands an installed app its signing certificate; the splash screen reads it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        // and a network that reaches the internet (here: the content stand-in on loopback)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // and grants its normal permissions at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // and makes the content providers of its manifest, as it does when the process starts
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        server = new ContentServer(new File("stubs/server/data")).start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        current = start(launch);
        while (!screen.isInstance(current) && screens.size() < MAX_SCREENS) {
            answer(current);
            Intent next = waitForNextActivity(current);
            current = start(next);
        }
        waitFor(screen == KeyboardMainActivity.class ? 5000 : 500);
        screenshot(current, screens.size() + "-" + screen.getSimpleName() + "-reached");
        return current;
    }

    /**
     * Stops the content stand-in and ends the app's process: the singletons its start makes once
     * per process are cleared, as a new process would find them, and the keyboard's service ends.
     */
    public void stop() {
        if (server != null) {
            server.stop();
        }
        if (KeyboardHarness.ime != null) {
            KeyboardHarness.ime.onDestroy();
            KeyboardHarness.ime = null;
        }
        for (String singleton : new String[]{"com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager.instance",
                "com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager.instance", "storage.ThemeManager.instance",
                "network.VolleyQueue.instance", "com.android.inputmethod.latin.LatinIME.lIme"}) {
            int dot = singleton.lastIndexOf('.');
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton.substring(0, dot)), singleton.substring(dot + 1), null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        com.bumptech.glide.Glide.tearDown();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        MyKeyboardApplication.isInSearchMode = false;
        MyKeyboardApplication.isInTranslatorMode = false;
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        screens.add(type.getName());
        System.out.println("screen " + screens.size() + ": " + type.getName());
        waitFor(500);
        screenshot(activity, screens.size() + "-" + type.getSimpleName());
        return activity;
    }

    /** The screen that the user's tap on this view opens, started and shown. */
    public Activity open(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return start(waitForNextActivity(from));
    }

    /** The screen that finished hands its result back to the one that started it, as Android does. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(waitUntil(finished::isFinishing, 20000));
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(500);
    }

    /** The user leaves the screen with back: it pauses, stops and goes. */
    public void back(Activity activity) {
        activity.onBackPressed();
        controllers.get(activity).pause().stop().destroy();
        waitFor(300);
    }

    /** The device turned: the screen is made again from its saved state, with what was open on it. */
    public Activity turn(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        waitFor(1500);
        return controller.get();
    }

    /** The user picks a picture of theirs (one they made, of this colour) in the picker the screen opened. */
    public static void pickPicture(Activity screen, Intent picker, String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        pickPicture(screen, picker, name, bitmap);
    }

    /** The user picks this picture of theirs in the picker the screen opened. */
    public static void pickPicture(Activity screen, Intent picker, String name, Bitmap bitmap) throws IOException {
        File picture = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PickedImage> picked = new ArrayList<>();
        picked.add(new PickedImage(1, picture.getName(), picture.getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", picked));
    }

    /** Runs the service the app started last, as Android does. */
    public void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("no service was started");
        }
        Class<? extends Service> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Does on each screen what a new user does there. */
    public void answer(Activity activity) {
        if (activity instanceof TelvaVoActivity) {
            activity.findViewById(R.id.btn_grant_permission).performClick();
            String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
            shadowOf(app).grantPermissions(permissions);
            activity.onRequestPermissionsResult(6739, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        } else if (activity instanceof QuataRoActivity) {
            View next = activity.findViewById(R.id.promptText);
            for (int page = 0; page < 9 && !activity.isFinishing(); page++) {
                next.performClick();
                waitFor(300);
            }
        } else if (activity instanceof IPhoneUserThemeActivity) {
            // a new user offered the photo keyboard skips it
            activity.findViewById(R.id.ivSkipTheme).performClick();
        } else if (activity instanceof IPhoneCopyDataActivity) {
            View ok = activity.findViewById(R.id.iv_ok);
            waitUntil(() -> ok.getVisibility() == View.VISIBLE, 60000);
            screenshot(activity, screens.size() + "-copied");
            ok.performClick();
        }
    }

    public Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        boolean started = waitUntil(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }, 60000);
        if (!started) {
            throw new AssertionError("no screen follows " + activity.getClass().getName());
        }
        return next[0];
    }

    /** The screen the app started from outside its screens (the keyboard, a push), skipping other apps' screens. */
    public Intent nextAppStartedScreen() {
        Intent next;
        do {
            next = nextStartedIntent();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The next screen, this app's or another's (a chooser, a browser), that the app or its keyboard started. */
    public Intent nextStartedIntent() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && KeyboardHarness.ime != null) {
            next = shadowOf(KeyboardHarness.ime).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the app run until the condition holds, for at most timeoutMillis of real time. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            waitFor(100);
        }
        return condition.getAsBoolean();
    }

    /** A finger taps the view at this point of it. */
    public static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger touches the view at this point of it, moves in steps to the second point and lifts. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x2, y2, 0));
        waitFor(500);
    }

    /**
     * Lets the app's clock run on while its background work (network, copies) finishes: the
     * main looper's time moves on in 50 ms steps, a fifth of it passing for real.
     */
    public static void waitFor(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void screenshot(Activity activity, String name) {
        screenshot(activity.getWindow().getDecorView().getRootView(), name);
    }

    public static void screenshot(View root, String name) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("no screenshot of " + name + ": " + e);
        }
    }
}
