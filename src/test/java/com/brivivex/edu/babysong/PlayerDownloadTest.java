/*
 * Exercises the song player, song downloads, the my-songs list and the song grid by launching the
 * app online and driving the resulting activities through Robolectric. Before every test a new
 * ApiServer is installed as the proxy and media is prepared, and after every test the server is
 * stopped. Helpers find the player's controls by their position under the content view, wait for
 * the WebView's loaded URL, press alert dialogs found by their message text, and read per-song
 * logs back from the server, so each test can compare local database rows, preferences and server
 * counts. Waits poll with short sleeps plus main looper idling, because the activities do work on
 * background threads that post back to the main thread.
 */
package com.brivivex.edu.babysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.apiModel.PublicInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Player, download, my songs and song grid: from the app's start online, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDownloadTest {

    /**
     * Child positions under the activity's content view, as read by button(); the player keeps its
     * share-or-download, like, next and previous controls there.
     */
    private static final int SHARE_OR_DOWNLOAD = 1, GOOD = 2, NEXT = 3, PRIV = 4;

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so logs and counts from one test do not carry into the
        // next.
        server = ApiServer.start(0).useAsProxy();
        AppHost.prepareMedia();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void carouselOpensPlayerThatSharesAndInstallsFlashPlayer() throws Exception {
        Activity carousel = startOnline();
        Activity player = playFromCarousel(carousel);
        // A song started from the carousel plays a bundled asset.
        assertEquals("file:///android_asset/wsygfsj.swf", waitLoaded(player, "file:///android_asset/wsygfsj.swf"));

        // Here the song is local, so the share-or-download control shares; in the tests where the
        // song plays from a server URL, the same control downloads instead.
        button(player, SHARE_OR_DOWNLOAD).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(player.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

        RoboMenu menu = new RoboMenu(player);
        player.onCreateOptionsMenu(menu);
        assertEquals(SetupActivity.class.getName(), menu.findItem(R.string.menu_setup).getIntent().getComponent().getClassName());
        assertEquals(FaqActivity.class.getName(), menu.findItem(R.string.menu_faq).getIntent().getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), menu.findItem(R.string.menu_about).getIntent().getComponent().getClassName());
        assertNull(menu.findItem(R.string.menu_score)); // ads are off on the first day

        // The Flash player is not installed in this test, so the player offers to fetch it;
        // confirming starts a background download.
        press(player.getString(R.string.dialog_error_notexist_flashplay), DialogInterface.BUTTON_POSITIVE);
        Intent install = null;
        // Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so the posted install intent can be started.
        for (int n = 0; n < 250 && install == null; n++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = shadowOf(player).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, which must not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
        press(player.getString(R.string.dialog_loading_donwload_flashplayer_ok), DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog shown after the download finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void flashPlayerDownloadFailureIsReported() throws Exception {
        Activity player = playFromCarousel(startOnline());
        // Stopping the server after the player has opened makes the Flash player download fail,
        // and the poll below waits for the network error dialog.
        server.stop();
        press(player.getString(R.string.dialog_error_notexist_flashplay), DialogInterface.BUTTON_POSITIVE);
        AlertDialog failed = null;
        for (int n = 0; n < 250 && failed == null; n++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            failed = findDialog(player.getString(R.string.dialog_error_download_network));
        }
        assertNotNull(failed);
        // A failed download must not start an install intent.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void likeCountsOnceADay() throws Exception {
        // Registers the Flash player package so that the player skips its not-installed dialog.
        installFlashPlayer();
        Activity carousel = startOnline();
        Activity player = playFromCarousel(carousel); // the carousel logged the play of song 1224
        int userId = Tools.getLocalPrefByInt(player, "UserID");
        FlashDbUtil flashDb = new FlashDbUtil(player, DatabaseUtil.getDatabases(player));

        // The first like shows the success toast; the second on the same day shows the
        // already-liked toast and is not counted again.
        button(player, GOOD).performClick();
        assertEquals(player.getString(R.string.toast_flash_play_good_ok), ShadowToast.getTextOfLatestToast());
        button(player, GOOD).performClick();
        assertEquals(player.getString(R.string.toast_flash_play_is_gooded), ShadowToast.getTextOfLatestToast());

        assertEquals(1, flashDb.getUserFlashGoodCount(userId, 1224));
        // Locally and on the server the count stays at 1 after two presses.
        assertEquals(1, serverLog(userId, 1224).getCount_Good());
    }

    @Test
    public void nextAndPreviousWrapThroughMySongsAndBackAsksBeforeLeaving() throws Exception {
        installFlashPlayer();
        Activity player = playFromCarousel(startOnline()); // song 1224; my songs by id: 65 824 1221 1224 1229 10000..10004
        // Three steps back from 1224 in the id order give 1221, 824 and then 65, the lowest id.
        button(player, PRIV).performClick();
        button(player, PRIV).performClick();
        button(player, PRIV).performClick();
        assertEquals("file:///android_asset/cmgdxgn.swf", waitLoaded(player, "file:///android_asset/cmgdxgn.swf")); // 65
        // Previous from the lowest id wraps to the highest, 10004.
        button(player, PRIV).performClick();
        assertEquals("file:///android_asset/laodongzhenguangrong.swf", waitLoaded(player, "file:///android_asset/laodongzhenguangrong.swf")); // 10004
        // Next from the highest id wraps back to 65.
        button(player, NEXT).performClick();
        assertEquals("file:///android_asset/cmgdxgn.swf", waitLoaded(player, "file:///android_asset/cmgdxgn.swf"));

        // Back does not finish at once; it waits for the confirmation dialog.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isFinishing());
        press(player.getString(R.string.dialog_back_confirm), DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
    }

    @Test
    public void downloadFromPlayerTakesTenPointsAndStoresTheSong() throws Exception {
        installFlashPlayer();
        Activity carousel = startOnlineWithAds();
        int userId = Tools.getLocalPrefByInt(carousel, "UserID");
        assertEquals(PublicInterfaceUtil.REGISTER_FREE_SCORE, Tools.getLocalPrefByInt(carousel, "UserScore"));
        // 1301 plays from a server URL, so the share-or-download control downloads it.
        Activity player = AppHost.start(listPlayIntent(carousel, 1301));
        assertEquals("http://api.example/files/swf/lzlh.swf", waitLoaded(player, "http://api.example/files/swf/lzlh.swf"));

        button(player, SHARE_OR_DOWNLOAD).performClick();

        // 30 free points minus the 10 the download costs leaves 20.
        assertEquals(20, Tools.getLocalPrefByInt(player, "UserScore"));
        assertEquals(player.getString(R.string.flash_download_ok), ShadowToast.getTextOfLatestToast());
        FlashModelBean mine = new MyFlashDbUtil(player, DatabaseUtil.getDatabases(player)).getFlashDataByFlashID(1301);
        assertEquals("两只老虎", mine.getFlash_Name());
        assertTrue(mine.getFlash_Play_URL().startsWith("file:///"));
        assertTrue(new File(mine.getFlash_Play_URL().substring("file://".length())).length() > 0);
        assertTrue(new File(mine.getFlash_Icon_URL()).length() > 0);
        assertTrue(new File(mine.getFlash_Sample_URL()).length() > 0);
        assertEquals("http://apiserver.example/files/swf/lzlh.swf", mine.getFlash_Download_URL()); // fetched from the download address
        // The download is counted once both locally and on the server.
        assertEquals(1, new FlashDbUtil(player, DatabaseUtil.getDatabases(player)).getUserFlashDownloadCount(userId, 1301));
        assertEquals(1, serverLog(userId, 1301).getCount_Download());

        // played again, the song comes from the downloaded copy, and the button shares it
        Activity again = AppHost.start(listPlayIntent(carousel, 1301));
        assertEquals(mine.getFlash_Play_URL(), waitLoaded(again, mine.getFlash_Play_URL()));
        button(again, SHARE_OR_DOWNLOAD).performClick();
        // The second press shares the stored copy and leaves the score at 20.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(again).getNextStartedActivity().getAction());
        assertEquals(20, Tools.getLocalPrefByInt(again, "UserScore"));
    }

    @Test
    public void tooFewPointsDownloadsNothingAndOffersThePointsScreen() throws Exception {
        installFlashPlayer();
        Activity carousel = startOnlineWithAds();
        // 30 free points minus 25 leaves 5, fewer than the 10 a download costs.
        UserUtil.setUserScoreByLocal(carousel, -25); // 5 points left
        Activity player = AppHost.start(listPlayIntent(carousel, 1301));

        button(player, SHARE_OR_DOWNLOAD).performClick();

        assertEquals(5, Tools.getLocalPrefByInt(player, "UserScore"));
        // Nothing is stored and no points are taken.
        assertFalse(new MyFlashDbUtil(player, DatabaseUtil.getDatabases(player)).isExistsByFlashID(1301));
        // Confirming the no-score dialog opens ScoreActivity.
        press(player.getString(R.string.frame_noscore_text), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ScoreActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mySongsRestoresFromTheServerPagesAndDeletes() throws Exception {
        Activity carousel = startOnline();
        int userId = Tools.getLocalPrefByInt(carousel, "UserID");
        // the songs this user downloaded with an earlier install, as that install sent them
        int[] earlier = {1301, 1302, 1303, 1304, 1310, 1311, 1312, 1313, 1320, 1321, 1322};
        for (int id : earlier) {
            FlashInterfaceUtil.setFlashLogDataByJson(carousel, Tools.getLocalPref(carousel, "CookieVal"),
                    Tools.getLocalPref(carousel, "AccessToken"), new UserLogModelBean(userId, id, 0, 1, 0, Tools.getNowDate()), true);
        }

        Activity mySongs = AppHost.start(new Intent().setClass(carousel, MyFlashActivity.class)); // as SetupActivity sends it
        press(mySongs.getString(R.string.dialog_history_data_restore).replace("@count@", "11"), DialogInterface.BUTTON_POSITIVE); // the bundled songs don't count
        // Gives the restore time to fetch each song's files.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        MyFlashDbUtil myDb = new MyFlashDbUtil(carousel, DatabaseUtil.getDatabases(carousel));
        for (int id : earlier) {
            assertTrue(new File(myDb.getFlashDataByFlashID(id).getFlash_Icon_URL()).length() > 0);
        }

        // The list is opened again so that it reads the restored rows.
        mySongs = AppHost.start(new Intent().setClass(carousel, MyFlashActivity.class));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        ListView list = (ListView) mySongs.findViewById(R.id.listviewFlash);
        // The two rows beyond the songs are a header at position 0, since the first title sits at
        // position 1, and the load-more footer at the end.
        assertEquals(10 + 2, list.getAdapter().getCount()); // page 1: ten downloaded songs, no bundled one
        assertEquals("两只老虎", rowTitle(list, 1));
        // The footer is the last adapter row; clicking its load-more view fetches page 2.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.load_more_view).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Page 2 holds the one song left after page 1: 11 minus 10.
        assertEquals(1 + 2, list.getAdapter().getCount());
        assertEquals("月亮船", rowTitle(list, 1));

        // Tapping row 1 (月亮船, id 1322) asks before deleting; confirming removes the song from the
        // phone and its log from the server.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        press(mySongs.getString(R.string.dialog_delete_prompt).replace("@name@", "月亮船"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(myDb.isExistsByFlashID(1322));
        assertNull(serverLog(userId, 1322));
        // The server's count for this user drops from 11 to 10.
        assertEquals(10, FlashInterfaceUtil.getMyFlashCountByUserID(userId));
    }

    @Test
    public void mySongsRestoreShowsItsEndAndTheListDropsDeletedSongsAndPagesFromThePhoneWhenTheServerIsDown() throws Exception {
        Activity carousel = startOnline();
        // Twelve logged downloads, so the restore prompt shows 12.
        logDownloads(carousel, 1301, 1302, 1303, 1304, 1310, 1311, 1312, 1313, 1320, 1321, 1322, 1330);
        Activity mySongs = AppHost.start(new Intent().setClass(carousel, MyFlashActivity.class));
        press(mySongs.getString(R.string.dialog_history_data_restore).replace("@count@", "12"), DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS); // the restore runs
        // The progress dialog stays visible, showing the finished message, for about a second and
        // is then hidden.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, spinner.getWindow().getDecorView().getVisibility());
        assertEquals(mySongs.getString(R.string.dialog_history_data_restore_ok),
                ((TextView) spinner.findViewById(android.R.id.message)).getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, spinner.getWindow().getDecorView().getVisibility());

        mySongs = AppHost.start(new Intent().setClass(carousel, MyFlashActivity.class));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        ListView list = (ListView) mySongs.findViewById(R.id.listviewFlash);
        assertEquals("两只老虎", rowTitle(list, 1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Deleting the first song leaves 9 songs on page 1, and the next song moves up to row 1.
        press(mySongs.getString(R.string.dialog_delete_prompt).replace("@name@", "两只老虎"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(9 + 2, list.getAdapter().getCount());
        assertEquals("小星星", rowTitle(list, 1));

        server.stop(); // offline: the phone's 11 songs still page
        // The pull-down reloads page 1 from the phone: 12 minus the deleted song leaves 11, that
        // is 10 on this page plus the header and footer, and 1 on the next page.
        pullDown(list);
        assertEquals(10 + 2, list.getAdapter().getCount());
        list.findViewById(R.id.load_more_view).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1 + 2, list.getAdapter().getCount());
    }

    @Test
    public void mySongsRestoreHidesItsSpinnerWhenTheServerDoesNotAnswer() throws Exception {
        Activity carousel = startOnline();
        logDownloads(carousel, 1301);
        Activity mySongs = AppHost.start(new Intent().setClass(carousel, MyFlashActivity.class));
        // The server stops before the restore is confirmed, so the restore's request gets no
        // answer.
        server.stop();
        press(mySongs.getString(R.string.dialog_history_data_restore).replace("@count@", "1"), DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Even without an answer, the progress dialog must be hidden after a second.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility());
    }

    @Test
    public void songGridShowsStoredSongsPlaysAndOpensTheManager() throws Exception {
        installFlashPlayer();
        Activity carousel = startOnline();
        int userId = Tools.getLocalPrefByInt(carousel, "UserID");
        button(AppHost.start(listPlayIntent(carousel, 1301)), SHARE_OR_DOWNLOAD).performClick(); // downloaded: 11 songs stored

        // The grid reads the ad flag from this extra rather than from preferences.
        Activity grid = AppHost.start(new Intent(carousel, MainGridActivity.class)
                .putExtra("isAdShow", Tools.getLocalPrefByBool(carousel, "isAdShow")));
        assertEquals("已下载11首儿歌", ((TextView) grid.findViewById(R.id.tvFlashCount)).getText().toString());
        GridView cells = (GridView) grid.findViewById(R.id.gvFlashList);
        // Ten bundled songs plus the one downloaded.
        assertEquals(11, cells.getAdapter().getCount());
        View first = cells.getAdapter().getView(0, null, cells); // most played first: the downloaded song
        assertEquals("两只老虎", ((TextView) first.findViewById(R.id.title)).getText().toString());
        for (int i = 0; i < 11; i++) { // the downloaded song's icon file, then the bundled songs' drawables
            ImageView icon = (ImageView) cells.getAdapter().getView(i, null, cells).findViewById(R.id.icon);
            Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // A fully opaque pixel at the center shows that each cell really drew an image.
            assertEquals(0xff, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        }

        View layout = grid.findViewById(R.id.mainGridLayout);
        assertTrue(backgroundChanges(layout));

        // Tapping the first cell starts the player for 1301 and logs a play on the server.
        cells.performItemClick(first, 0, 0);
        Intent play = shadowOf(grid).getNextStartedActivity();
        assertEquals(FlashPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1301, play.getIntExtra("flash_id", 0));
        assertEquals(1, serverLog(userId, 1301).getCount_Play());

        ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        RoboMenu menu = new RoboMenu(grid);
        grid.onCreateOptionsMenu(menu);
        assertEquals(MainActivity.class.getName(), menu.findItem(R.string.menu_manager_content).getIntent().getComponent().getClassName());
        assertEquals(SetupActivity.class.getName(), menu.findItem(R.string.menu_setup).getIntent().getComponent().getClassName());

        // Back opens a confirmation dialog whose message has the app name put in place of
        // @appname@.
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(findDialog(grid.getString(R.string.dialog_back_confirm_comment).replace("@appname@", grid.getString(R.string.app_name))));
    }

    @Test
    public void songGridWithoutStoredSongsOnlyCloses() throws Exception {
        // No start has run, so no songs are stored; the grid shows the load error, and confirming
        // it finishes the grid.
        Activity grid = AppHost.start(new Intent(AppHost.context(), MainGridActivity.class).putExtra("isAdShow", false));
        press(grid.getString(R.string.dialog_error_loaddata), DialogInterface.BUTTON_POSITIVE);
        assertTrue(grid.isFinishing());
    }

    // ---- helpers ----

    private static Activity startOnline() throws Exception {
        // Follows the launch's chain of started activities with a limit of 4000 and requires it to
        // end on the carousel.
        Activity carousel = AppHost.follow(AppHost.launch(), 4000);
        assertTrue(carousel instanceof ListImageActivity);
        return carousel;
    }

    /** A later day than the first start: StartActivity reads the ad switch, which lists no channel, so ads are on. */
    private static Activity startOnlineWithAds() throws Exception {
        Tools.setLocalPref(AppHost.context(), "start_date", "20000101");
        Activity carousel = startOnline();
        assertTrue(Tools.getLocalPrefByBool(carousel, "isAdShow"));
        return carousel;
    }

    private static Activity playFromCarousel(Activity carousel) throws Exception {
        // The carousel only records the intent of its play button; the intent is then started
        // explicitly.
        carousel.findViewById(R.id.play).performClick();
        return AppHost.start(shadowOf(carousel).getNextStartedActivity());
    }

    /** The play intent the list screens build (HomeActivity.playFlashStartActivity), after storing the list they show. */
    private static Intent listPlayIntent(Context context, int flashId) {
        FlashDbUtil flashDb = new FlashDbUtil(context, DatabaseUtil.getDatabases(context));
        // Stores the server's song list first, because the intent is built from the stored row;
        // flashId must be among those rows, since song is dereferenced without a check.
        for (FlashModelBean song : FlashInterfaceUtil.getFlashDataByJson(0, 5, 40, 0)) {
            flashDb.insertFlashInfo(song);
        }
        FlashModelBean song = flashDb.getFlashDataByFlashID(flashId);
        return new Intent(context, FlashPlayActivity.class).putExtra("isAdShow", Tools.getLocalPrefByBool(context, "isAdShow"))
                .putExtra("flash_id", flashId).putExtra("flash_name", song.getFlash_Name())
                .putExtra("flash_play_url", song.getFlash_Play_URL()).putExtra("isBaby", false);
    }

    private static void installFlashPlayer() {
        PackageInfo flash = new PackageInfo();
        // Registering a package under this name with the shadow package manager makes the player
        // treat the Flash player as installed.
        flash.packageName = "com.adobe.flashplayer";
        flash.applicationInfo = new ApplicationInfo();
        flash.applicationInfo.packageName = flash.packageName;
        shadowOf(AppHost.context().getPackageManager()).installPackage(flash);
    }

    private static View button(Activity player, int index) {
        // Counts on the player's controls sitting directly under the content view at the positions
        // given by the constants above.
        return ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(index);
    }

    /** The player posts its URL load to the main thread: runs it, waits a little for the expected one, returns the last loaded. */
    private static String waitLoaded(Activity player, String expected) throws Exception {
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) player.findViewById(R.id.webview);
        // Waits up to 250 rounds of 20 ms for the expected URL, then idles again and returns
        // whatever was loaded last, so a failing assertion shows the URL that was actually loaded.
        for (int n = 0; n < 250 && !expected.equals(shadowOf(web).getLastLoadedUrl()); n++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The songs this user downloaded with an earlier install, as that install sent them. */
    private static void logDownloads(Activity carousel, int... flashIds) {
        for (int id : flashIds) {
            // Logs each id as a download for the current user, with the stored cookie value and
            // access token.
            FlashInterfaceUtil.setFlashLogDataByJson(carousel, Tools.getLocalPref(carousel, "CookieVal"), Tools.getLocalPref(carousel, "AccessToken"),
                    new UserLogModelBean(Tools.getLocalPrefByInt(carousel, "UserID"), id, 0, 1, 0, Tools.getNowDate()), true);
        }
    }

    /** A finger drags the list down from its first row and lets go. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Touches down at y 10, moves in 20 px steps from 20 to 580 (29 moves) and lets go at 600;
        // the idle afterwards lets the refresh finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y < 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 600, 0));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    private static UserLogModelBean serverLog(int userId, int flashId) {
        // Scans every log the server holds for this user; null means the song has no log, which
        // the delete checks rely on.
        for (UserLogModelBean log : FlashInterfaceUtil.getUserDataByJson(userId)) {
            if (log.getFlash_ID() == flashId) {
                return log;
            }
        }
        return null;
    }

    private static String rowTitle(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for the given position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    /** The background thread swaps the two backgrounds every 300 ms. */
    private static boolean backgroundChanges(View layout) throws Exception {
        Object first = null;
        // Samples up to 20 times, 170 ms apart (about 3.4 s), which is more often than the 300 ms
        // swap; the first non-null sample becomes the reference, and any later non-null sample
        // with a different ConstantState counts as a change.
        for (int n = 0; n < 20; n++) {
            Thread.sleep(170);
            ShadowLooper.idleMainLooper();
            Object now = layout.getBackground() == null ? null : layout.getBackground().getConstantState();
            if (first == null) {
                first = now;
            } else if (now != null && now != first) {
                return true;
            }
        }
        return false;
    }

    private static AlertDialog findDialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so a dialog without a message never
            // matches; the first match wins.
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void press(String message, int button) {
        AlertDialog d = findDialog(message);
        // Fails with the missing message in the text when no shown dialog carries it.
        assertNotNull("no dialog: " + message, d);
        d.getButton(button).performClick();
        // Idles so that the work posted by the click runs before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }
}
