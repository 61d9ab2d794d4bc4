/*
 * Tests for the points screen, reached by confirming the carousel's remove-ads prompt, run against
 * an ApiServer that the app uses as its proxy. openScore creates the server only when none exists
 * yet, so a second call in the same test keeps the server's records, and the server is stopped
 * after each test. clickRow clears earlier dialogs and toasts before clicking a row of
 * charge_list, so the dialog and toast read afterwards come from that click. The balance is always
 * read from the text of tvScoreBalance, and the point values used here are 30 for the free grant,
 * 5 for an ad click, 50 for one day without ads and 500 for good.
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
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.brivivex.edu.babysong.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Points, reached from the carousel's remove-ads prompt (NotifyDialogUtil), and the points rules. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    /**
     * Set by the first openScore of a test and reused by any later call in it, so what the server
     * recorded earlier in the test still holds.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pointsFromTheAdAndTheFreeGrantBuyADayWithoutAds() throws Exception {
        Activity score = openScore();
        assertEquals("我的积分：30", balance(score)); // the server's register grant

        // Row 1 is the free grant: 30 + 30 = 60.
        clickRow(score, 1);
        assertEquals("我的积分：60", balance(score));

        // Row 0 shows the interstitial; the content frame's first child is the ad view, and
        // clicking it rewards 5 points: 60 + 5 = 65.
        clickRow(score, 0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("我的积分：65", balance(score));
        assertEquals("恭喜您获得5积分！", ShadowToast.getTextOfLatestToast());

        // Row 2, once its dialog is confirmed, removes ads for one day at 50 points: 65 − 50 = 15,
        // and it stores today's date.
        confirm(clickRow(score, 2));
        assertEquals("我的积分：15", balance(score));
        assertEquals(str(R.string.activity_delads_day_ok), ShadowToast.getTextOfLatestToast());
        // noad_date holds the day in yyyyMMdd form, so it is compared with today's date formatted
        // the same way.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), Tools.getLocalPref(score, "noad_date"));

        // the next start sends the points to the server, reads them back and keeps the banner and the prompt away
        ShadowDialog.reset();
        Activity carousel = AppHost.follow(AppHost.launch(), 4000);
        assertTrue(carousel instanceof ListImageActivity);
        assertEquals(15, Tools.getLocalPrefByInt(carousel, "UserScore"));
        assertFalse(hasBanner((ViewGroup) carousel.findViewById(R.id.mainLayout)));
        // Dialogs were reset just before this launch, so null means the remove-ads prompt was not
        // shown on this start.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removingAdsNeedsEnoughPoints() throws Exception {
        Activity score = openScore();
        // With 30 points, neither the day (50) nor the for-good (500) removal opens a dialog; each
        // only toasts, and the score and noad_date stay as they were.
        assertNull(clickRow(score, 2));
        assertEquals(str(R.string.activity_delads_day_noscore), ShadowToast.getTextOfLatestToast());
        assertNull(clickRow(score, 3));
        assertEquals(str(R.string.activity_delads_all_noscore), ShadowToast.getTextOfLatestToast());
        assertEquals("我的积分：30", balance(score));
        assertEquals("", Tools.getLocalPref(score, "noad_date"));
    }

    @Test
    public void adsRemovedForGoodCannotBeBoughtAgain() throws Exception {
        Activity score = openScore();
        // 530 leaves exactly 30 after the 500-point removal for good.
        Tools.setLocalPrefByInt(score, "UserScore", 530);
        confirm(clickRow(score, 3));
        assertEquals("我的积分：30", balance(score));
        assertFalse(Tools.getLocalPrefByBool(score, "isBannerShow"));

        // Once ads are off for good, both removal rows refuse with the same toast and open no
        // dialog, so the score stays at 30.
        assertNull(clickRow(score, 2));
        assertEquals(str(R.string.activity_delads_all_already), ShadowToast.getTextOfLatestToast());
        assertNull(clickRow(score, 3));
        assertEquals(str(R.string.activity_delads_all_already), ShadowToast.getTextOfLatestToast());
        assertEquals(30, Tools.getLocalPrefByInt(score, "UserScore"));
    }

    @Test
    public void freePointsAreGivenOnceEvenAfterTheAppDataIsCleared() throws Exception {
        // Fixes the device id so that the openScore calls before and after the data is cleared run
        // as the same device.
        Settings.Secure.putString(AppHost.context().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Activity score = openScore();
        clickRow(score, 1);
        // The second click on row 1 is refused with a toast and adds nothing, so the balance stays
        // at 60.
        clickRow(score, 1);
        assertEquals(str(R.string.toast_score_dailyfree_already), ShadowToast.getTextOfLatestToast());
        assertEquals("我的积分：60", balance(score));

        // cleared data on the same device: the server's stamp of the grant comes back with the user
        AppHost.context().getSharedPreferences("babysong_pref", Context.MODE_PRIVATE).edit().clear().commit();
        // server is not null here, so the same server, with its record of the grant, serves this
        // second start.
        score = openScore();
        assertEquals("我的积分：30", balance(score)); // the unsent 30 were lost with the data
        clickRow(score, 1);
        assertEquals(str(R.string.toast_score_dailyfree_already), ShadowToast.getTextOfLatestToast());
        assertEquals("我的积分：30", balance(score));
    }

    @Test
    public void aRowTheListRecyclesShowsItsOwnAction() throws Exception {
        ListView list = (ListView) openScore().findViewById(R.id.charge_list);
        int last = list.getAdapter().getCount() - 1;
        // a row scrolled out of sight is handed back for another position
        View row = list.getAdapter().getView(last, list.getAdapter().getView(0, null, list), list);
        Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(last);
        assertEquals(item.get("title"), ((TextView) row.findViewById(R.id.setting_list_item_title)).getText().toString());
        assertEquals(item.get("description"), ((TextView) row.findViewById(R.id.setting_list_item_description)).getText().toString());
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the row's
        // icon is compared with the item's "icon" value.
        assertEquals(item.get("icon"), shadowOf(((ImageView) row.findViewById(R.id.setting_list_item_icon)).getDrawable()).getCreatedFromResId());
    }

    // the app's start online on a later day (ads on), the carousel's remove-ads prompt → the points screen
    private Activity openScore() throws Exception {
        // Only the first call in a test starts a server; later calls keep it and its state.
        if (server == null) {
            server = ApiServer.start(0).useAsProxy();
        }
        // A start date long past makes this start a later day, which turns ads on.
        Tools.setLocalPref(AppHost.context(), "start_date", "20000101");
        AppHost.prepareMedia();
        Activity carousel = AppHost.follow(AppHost.launch(), 4000);
        assertTrue(hasBanner((ViewGroup) carousel.findViewById(R.id.mainLayout)));
        // The latest dialog after the start is the remove-ads prompt; confirming it is what opens
        // the points screen.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.dialog_plan_delads), shadowOf(prompt).getMessage().toString());
        confirm(prompt);
        Activity score = AppHost.follow(carousel, 0);
        assertTrue(score instanceof ScoreActivity);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the interstitial loads
        return score;
    }

    /**
     * Returns null when the row opens no dialog, because dialogs were reset first.
     */
    private static Dialog clickRow(Activity score, int row) {
        ShadowDialog.reset();
        ShadowToast.reset();
        shadowOf((ListView) score.findViewById(R.id.charge_list)).performItemClick(row);
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the caller checks the result.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private static String balance(Activity score) {
        return ((TextView) score.findViewById(R.id.tvScoreBalance)).getText().toString();
    }

    /**
     * Searches the view tree depth-first and stops at the first AdView found.
     */
    private static boolean hasBanner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdView || child instanceof ViewGroup && hasBanner((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    private static String str(int id) {
        return AppHost.context().getString(id);
    }
}
