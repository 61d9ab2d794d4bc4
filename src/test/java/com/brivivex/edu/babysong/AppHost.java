package com.brivivex.edu.babysong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.brivivex.edu.babysong.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Host setup shared by the start and the tests: Robolectric is the device. */
public final class AppHost {

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Tells Robolectric's media player about raw/bg, which the carousel plays. */
    public static void prepareMedia() {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.bg),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the given time pass on the main thread, then starts the activity the current one asked for, if any. */
    public static Activity follow(Activity from, long millis) throws Exception {
        Intent next = next(from, millis);
        return next == null ? from : start(next);
    }

    /** Lets the given time pass on the main thread and returns what the current activity asked to start, if anything;
     *  the online start asks from its init thread, so that one is waited for (up to 10 s). */
    public static Intent next(Activity from, long millis) throws Exception {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(from).getNextStartedActivity();
        for (int n = 0; n < 400 && next == null && from instanceof StartActivity && Tools.getNetworkStatus(from); n++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
