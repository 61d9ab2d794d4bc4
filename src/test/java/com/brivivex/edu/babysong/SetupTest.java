/*
 * Tests for the settings screen, opened through the carousel's options menu, and for the FAQ,
 * About, offline-package and Flash player screens and actions that its rows lead to. Each test
 * calls openSetup once; it starts a new ApiServer that the app uses as its proxy, turns ads on if
 * asked by setting a past start date, and starts the intent of the menu's settings item. With ads
 * off the settings list has 9 rows, and with ads on it has 11, of which rows 9 and 10 open
 * ScoreActivity. clickRow clicks a row and idles the main looper for 10 ms, then returns the
 * latest dialog; nextStarted clicks a row and takes the activity start it recorded. The server is
 * stopped after each test.
 */
package com.brivivex.edu.babysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.Tools;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Settings (from the carousel's options menu), FAQ and About, opened from the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Assigned by openSetup, which each test calls exactly once.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingsRowsStoreChoicesAndOpenTheirScreens() throws Exception {
        // Without a past start date this start counts as the first day, so ads stay off.
        Activity setup = openSetup(false);
        ListView rows = (ListView) setup.findViewById(R.id.setting_list);
        assertEquals(9, rows.getAdapter().getCount()); // no points rows while ads are off

        // Row 0 offers two start screens; item 1 turns the start screen off, and the launches at
        // the end of this test read that choice back.
        AlertDialog start = clickRow(setup, 0);
        assertEquals(2, start.getListView().getAdapter().getCount());
        shadowOf(start).clickOnItem(1);
        assertEquals(str(R.string.toast_setup_startbabyinterface_close), ShadowToast.getTextOfLatestToast());
        // Row 1 sets what a click in a song list does: item 0 stores ClickIsDownload true, and
        // item 1 is chosen right after.
        AlertDialog listClick = clickRow(setup, 1);
        shadowOf(listClick).clickOnItem(0);
        assertEquals(str(R.string.toast_setup_fastdownload_open), ShadowToast.getTextOfLatestToast());
        assertTrue(Tools.getLocalPrefByBool(setup, "ClickIsDownload"));
        shadowOf(clickRow(setup, 1)).clickOnItem(1); // 直接播放: a list's first click plays without asking
        // Opens the newest-songs list directly and waits 1100 ms for it to fill before clicking
        // the row at position 1.
        Activity newest = AppHost.start(new Intent(setup, FlashListTopActivity.class).putExtra("data_type", 1).putExtra("data_param", ""));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        ListView songs = (ListView) newest.findViewById(R.id.listviewFlash);
        songs.performItemClick(songs.getAdapter().getView(1, null, songs), 1, 1);
        assertEquals(FlashPlayActivity.class.getName(), shadowOf(newest).getNextStartedActivity().getComponent().getClassName());

        assertEquals(MyFlashActivity.class.getName(), nextStarted(setup, 3).getComponent().getClassName());
        // Row 6 opens the market page of the app's own package.
        Intent market = nextStarted(setup, 6);
        assertEquals(Uri.parse("market://details?id=com.brivivex.edu.babysong"), market.getData());
        // Row 7 starts a chooser, and the share intent sits in the chooser's EXTRA_INTENT.
        Intent share = nextStarted(setup, 7).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(str(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // StartActivity reads the start choice back: online it opens the manager screen
        Activity online = AppHost.launch();
        // next gives the intent of the next activity started from this launch, which must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(), AppHost.next(online, 4000).getComponent().getClassName());
        // offline, the manager screen can't be had, so it stops at its dialog
        AppHost.networkOff();
        Activity offline = AppHost.launch();
        // follow returns the same activity when it moves on to no other screen.
        assertEquals(offline, AppHost.follow(offline, 100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void faqRowOpensTheFourQuestions() throws Exception {
        // Row 5 starts the FAQ screen.
        Activity faq = AppHost.start(nextStarted(openSetup(false), 5));
        ListView list = (ListView) faq.findViewById(R.id.lvHelpContent);
        assertEquals(4, list.getAdapter().getCount());
        list.layout(0, 0, 480, 2000);
        // Position 3 is the fourth question, and its answer must be the faq_4_2 text.
        TextView answer = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.faq_description);
        assertEquals(str(R.string.faq_4_2), answer.getText().toString());
    }

    @Test
    public void aboutRowShowsTheManifestVersion() throws Exception {
        // Row 4 starts the About screen, which shows the manifest's versionName after "Version:".
        Activity about = AppHost.start(nextStarted(openSetup(false), 4));
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        assertEquals("2.1", info.versionName);
        assertEquals("Version:2.1", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
    }

    @Test
    public void offlinePackageTakesPointsAndDownloadsTheMostPlayedSongs() throws Exception {
        Activity setup = openSetup(true);
        assertEquals(11, ((ListView) setup.findViewById(R.id.setting_list)).getAdapter().getCount());
        assertEquals(ScoreActivity.class.getName(), nextStarted(setup, 9).getComponent().getClassName());
        assertEquals(ScoreActivity.class.getName(), nextStarted(setup, 10).getComponent().getClassName());
        // With 100 points, the 10 most played songs (item 0 of row 2) cost 80: 100 − 20 = 80.
        Tools.setLocalPrefByInt(setup, "UserScore", 100);

        shadowOf(clickRow(setup, 2)).clickOnItem(0); // 最热10首
        assertEquals(20, Tools.getLocalPrefByInt(setup, "UserScore"));
        MyFlashDbUtil mySongs = new MyFlashDbUtil(setup, DatabaseUtil.getDatabases(setup));
        // list code 2 is FlashInterfaceUtil's "most played"
        for (FlashModelBean hot : FlashInterfaceUtil.getFlashDataByJson(0, 2, 10, 0)) {
            // String.valueOf turns a missing URL into "null", so the check below fails and names
            // the song, instead of throwing.
            String played = String.valueOf(mySongs.getFlashDataByFlashID(hot.getFlash_ID()).getFlash_Play_URL());
            // Each song must now play from a downloaded file, not from the assets bundled in the
            // app.
            assertTrue(hot.getFlash_Name() + " " + played, played.startsWith("file://") && !played.contains("android_asset"));
        }
    }

    @Test
    public void offlinePackageWithTooFewPointsOffersThePointsScreen() throws Exception {
        Activity setup = openSetup(true);
        assertEquals(30, Tools.getLocalPrefByInt(setup, "UserScore"));
        // Item 3 asks for 200 points, more than the 30 from the register grant, so a dialog offers
        // the points screen instead.
        shadowOf(clickRow(setup, 2)).clickOnItem(3); // 最热30首
        AlertDialog noScore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(noScore).getMessage().toString().contains("200"));
        noScore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(ScoreActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // Declining to buy leaves both the server-backed score and the local score untouched.
        assertEquals(30, Tools.getLocalPrefByInt(setup, "UserScore"));
        assertEquals(0, Tools.getLocalPrefByInt(setup, "UserLocalScore"));
    }

    @Test
    public void flashPlayerRowToastsWhenInstalledElseDownloadsThePackage() throws Exception {
        Activity setup = openSetup(false);
        // Row 8, when no Flash player is installed, downloads the package and then starts its
        // install.
        clickRow(setup, 8);
        // Polls up to 100 times, sleeping 50 ms and running due main-looper work each pass, about
        // 5 s at most, until an activity start is recorded.
        for (int i = 0; i < 100 && shadowOf(setup).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        Intent install = shadowOf(setup).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The first dialog shown was the download's progress dialog, now closed, and the latest is
        // the message that the download succeeded.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(str(R.string.dialog_loading_donwload_flashplayer_ok), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        PackageInfo flash = new PackageInfo();
        flash.packageName = "com.adobe.flashplayer";
        flash.applicationInfo = new android.content.pm.ApplicationInfo();
        flash.applicationInfo.packageName = flash.packageName;
        // With a package named com.adobe.flashplayer installed, row 8 only toasts and starts
        // nothing.
        shadowOf(setup.getPackageManager()).installPackage(flash);
        clickRow(setup, 8);
        assertEquals(str(R.string.dialog_error_exist_flashplay), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void aRowTheListRecyclesShowsItsOwnIconAndTitle() throws Exception {
        ListView list = (ListView) openSetup(true).findViewById(R.id.setting_list);
        int last = list.getAdapter().getCount() - 1;
        // a row scrolled out of sight is handed back for another position
        View row = list.getAdapter().getView(last, list.getAdapter().getView(0, null, list), list);
        Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(last);
        assertEquals(item.get("title"), ((TextView) row.findViewById(R.id.setting_list_item_title)).getText().toString());
        assertEquals(item.get("icon"), shadowOf(((ImageView) row.findViewById(R.id.setting_list_item_icon)).getDrawable()).getCreatedFromResId());
    }

    // the app's start online (ads on from the second day on), then the carousel's options menu → settings
    private Activity openSetup(boolean adsOn) throws Exception {
        // Each call starts its own server; the field keeps it for stopServer.
        server = ApiServer.start(0).useAsProxy();
        if (adsOn) {
            Tools.setLocalPref(AppHost.context(), "start_date", "20000101");
        }
        AppHost.prepareMedia();
        Activity carousel = AppHost.follow(AppHost.launch(), 4000);
        assertTrue(carousel instanceof ListImageActivity);
        // Filled by the carousel's own onCreateOptionsMenu; the settings item is found by the id
        // R.string.menu_setup, so the item's id is that string's id.
        RoboMenu menu = new RoboMenu(carousel);
        carousel.onCreateOptionsMenu(menu);
        return AppHost.start(menu.findItem(R.string.menu_setup).getIntent());
    }

    /**
     * Clears toasts so that a toast read afterwards comes from this click; dialogs are not
     * cleared, so callers use the returned dialog only for rows that open one.
     */
    private static AlertDialog clickRow(Activity setup, int row) {
        ShadowToast.reset();
        shadowOf((ListView) setup.findViewById(R.id.setting_list)).performItemClick(row);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted(Activity setup, int row) {
        clickRow(setup, row);
        // getNextStartedActivity takes the recorded intent off the queue, so each call sees the
        // next start.
        return shadowOf(setup).getNextStartedActivity();
    }

    private static String str(int id) {
        return AppHost.context().getString(id);
    }
}
