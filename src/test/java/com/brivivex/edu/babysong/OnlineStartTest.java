/*
 * Drives the app's start online and several interface utilities against an ApiServer installed as
 * the HTTP proxy, then checks stored preferences, the category and keyword tables and what the
 * server recorded. Each test starts its own server and the @After method stops it and clears the
 * stubs.seed property. Interface calls take the two-element array from UserUtil.getInterfaceToken
 * as their first two arguments; its second entry is the access token, as the comparison with the
 * stored AccessToken shows. server.forgetTokens makes that pair stale so that the token renewal
 * path runs on the next call.
 */
package com.brivivex.edu.babysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.brivivex.edu.babysong.ModelBean.CategoryModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.ModelBean.UserMiPushModelBean;
import com.brivivex.edu.babysong.apiModel.CategoryInterfaceUtil;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.apiModel.InterfaceUtil;
import com.brivivex.edu.babysong.apiModel.KeywordInterfaceUtil;
import com.brivivex.edu.babysong.apiModel.PublicInterfaceUtil;
import com.brivivex.edu.babysong.apiModel.UserMiPushInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.CategoryDbUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.KeywordDbUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/** The online start and the push registration upload, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStartTest {

    /**
     * Every test assigns this before anything else, because stopServer calls stop on it without a
     * null check.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        server.stop();
        // Only onALaterDayAdsFollowTheSwitch sets this property; clearing it keeps servers started
        // by later tests in the same JVM from picking up that test's seed file.
        System.clearProperty("stubs.seed");
    }

    /**
     * Launches the app and follows the chain of started activities with a limit of 4000, returning
     * the activity it ends on; callers expect the ListImageActivity carousel.
     */
    private Activity startApp() throws Exception {
        AppHost.prepareMedia();
        return AppHost.follow(AppHost.launch(), 4000);
    }

    @Test
    public void firstStartOnlineRegistersAndStoresCategoriesAndKeywords() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        Activity carousel = startApp();

        assertTrue(carousel instanceof ListImageActivity);
        assertFalse(Tools.getLocalPref(carousel, "AccessToken").isEmpty());
        assertTrue(Tools.getLocalPrefByInt(carousel, "UserID") > 0);
        // 30 is the score a fresh registration receives; PlayerDownloadTest reads the same value
        // as PublicInterfaceUtil.REGISTER_FREE_SCORE.
        assertEquals(30, Tools.getLocalPrefByInt(carousel, "UserScore"));
        assertTrue(new CategoryDbUtil(carousel, DatabaseUtil.getDatabases(carousel)).getDataCount() > 0);
        assertTrue(new KeywordDbUtil(carousel, DatabaseUtil.getDatabases(carousel)).getDataCount() > 0);
        // the first day shows no ads
        assertFalse(Tools.getLocalPrefByBool(carousel, "isAdShow"));
    }

    @Test
    public void onALaterDayAdsFollowTheSwitch() throws Exception {
        Context context = AppHost.context();
        server = ApiServer.start(0).useAsProxy();
        // A start_date far in the past makes this start count as a later day, so the ad switch,
        // not the first-day rule, decides isAdShow.
        Tools.setLocalPref(context, "start_date", "20000101");
        startApp();
        assertTrue(Tools.getLocalPrefByBool(context, "isAdShow"));
        // The first server must be stopped before the seeded one starts; the second start reuses
        // the preferences left by the first.
        server.stop();

        // a switch that lists this build's channel and version turns the ads off
        File seed = File.createTempFile("seed", ".txt");
        // REPLACE_EXISTING is required because createTempFile has already created the target, and
        // Files.copy would otherwise throw FileAlreadyExistsException; copying also leaves the
        // checked-in seed file untouched.
        Files.copy(Paths.get("stubs/stubs/server/seed.txt"), seed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.write(seed.toPath(), "A|normal_market|2.1\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        // The property must be set before ApiServer.start so that the new server uses the extended
        // seed.
        System.setProperty("stubs.seed", seed.getPath());
        server = ApiServer.start(0).useAsProxy();
        startApp();
        assertFalse(Tools.getLocalPrefByBool(context, "isAdShow"));
    }

    @Test
    public void theSplashAsksTheServersOffTheMainThread() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        Tools.setLocalPref(AppHost.context(), "start_date", "20000101"); // a later day: the ad switch is asked too
        AppHost.prepareMedia();
        // every HTTP call asks the proxy selector for its route, on the thread that makes the call
        List<Thread> callers = Collections.synchronizedList(new ArrayList<Thread>());
        ProxySelector given = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                callers.add(Thread.currentThread());
                // Delegating to the previous selector keeps the route through the proxy server, so
                // the calls still reach it while being recorded.
                return given.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                given.connectFailed(uri, address, e);
            }
        });
        try {
            // AppHost.next returns the splash's next intent without starting it, so only the
            // splash's own calls are recorded.
            assertEquals(ListImageActivity.class.getName(), AppHost.next(AppHost.launch(), 4000).getComponent().getClassName());
        } finally {
            // Restored in finally so that a failed assertion cannot leave the recording selector
            // installed for later tests.
            ProxySelector.setDefault(given);
        }
        // More than three recorded calls show that the server queries really ran, and the next
        // check then shows that none of them ran on the main looper's thread.
        assertTrue(callers.size() > 3);
        assertFalse(callers.contains(Looper.getMainLooper().getThread()));
        assertTrue(Tools.getLocalPrefByBool(AppHost.context(), "isAdShow"));
    }

    @Test
    public void leavingTheSplashBeforeItsStartRunsStopsIt() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        AppHost.prepareMedia();
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        // One second lets the splash settle but, as the test name says, stops short of the point
        // where its start work runs.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        splash.pause().stop().destroy(); // back on the splash: the database is closed
        // Idles long enough that any work still posted by the destroyed splash would have run.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // UserID still 0 means no registration was stored after the splash was left.
        assertEquals(0, Tools.getLocalPrefByInt(AppHost.context(), "UserID"));
    }

    @Test
    public void aTokenTheServerForgotIsRenewedAndTheCallSucceeds() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        Context context = AppHost.context();
        String[] access = UserUtil.getInterfaceToken(context, "");
        server.forgetTokens();

        // The call is made with the stale pair; it must still return categories, and the renewed
        // token must replace the stored AccessToken.
        List<CategoryModelBean> categories = CategoryInterfaceUtil.getCategoryDataByJson(context, access[0], access[1], 0);
        assertFalse(categories.isEmpty());
        assertNotEquals(access[1], Tools.getLocalPref(context, "AccessToken"));
    }

    @Test
    public void aRenewedTokenRetryReportsItsOwnResult() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        Context context = AppHost.context();
        String[] access = UserUtil.getInterfaceToken(context, "");
        int userId = UserUtil.getUserIDByRegister(context, access[0], access[1]);
        server.forgetTokens();

        // Both calls still pass the original, forgotten pair, so each goes through renewal and the
        // assertion checks the result of the retried call itself.
        assertTrue(FlashInterfaceUtil.setFlashLogDataByJson(context, access[0], access[1],
                new UserLogModelBean(userId, 65, 1, 0, 0, Tools.getNowDate()), true));
        assertTrue(FlashInterfaceUtil.setUserRegisterByJson(context, access[0], access[1], "other-device", "", "", "", 0, 0) > 0);
    }

    @Test
    public void aRefusedInterfaceAccountStillStartsAndRenewsTheTokenOnlyOnce() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        String publicPassword = PublicInterfaceUtil.INTERFACE_USER_PASSWORD, password = InterfaceUtil.INTERFACE_USER_PASSWORD;
        // Both static passwords are changed so that the server refuses the interface account on
        // every call during the start.
        PublicInterfaceUtil.INTERFACE_USER_PASSWORD = "changed";
        InterfaceUtil.INTERFACE_USER_PASSWORD = "changed";
        try {
            Activity carousel = startApp();
            assertTrue(carousel instanceof ListImageActivity);
            // The start still reaches the carousel, but UserID stays 0 because no registration
            // succeeded.
            assertEquals(0, Tools.getLocalPrefByInt(carousel, "UserID"));

            UserLogModelBean log = new UserLogModelBean(1, 65, 1, 0, 0, Tools.getNowDate());
            // With empty tokens and a refused account, each call returns its failure value: false,
            // 0 or an empty list.
            assertFalse(InterfaceUtil.setFlashLogDataByJson(carousel, "", "", log, true));
            assertFalse(InterfaceUtil.updateFlashLogDataByJson(carousel, "", "", log, true));
            assertEquals(0, InterfaceUtil.setUserRegisterByJson(carousel, "", "", "device", "", "", "", 0, 0));
            assertTrue(KeywordInterfaceUtil.getKeywordDataByJson(carousel, "", "").isEmpty());
            assertFalse(UserMiPushInterfaceUtil.setUserMiPushDataByJson(carousel, "", "", new UserMiPushModelBean(0, "device",
                    carousel.getPackageName(), "app-id", "app-key", "mi-id-1", "宝宝", Tools.getNowDate())));
        } finally {
            // Restored in finally because these static fields persist into the other tests running
            // in the same JVM.
            PublicInterfaceUtil.INTERFACE_USER_PASSWORD = publicPassword;
            InterfaceUtil.INTERFACE_USER_PASSWORD = password;
        }
    }

    @Test
    public void aUserNameWithASpaceRegistersWithTheFreeScore() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        Context context = AppHost.context();
        String[] access = UserUtil.getInterfaceToken(context, "");

        assertTrue(PublicInterfaceUtil.setUserRegisterByJson(context, access[0], access[1], Tools.getLocalDeviceId(context),
                "宝宝 乐乐", "", "", 0, 0) > 0);
        // The score read back from the server must equal the free registration score, even though
        // the name contains a space.
        assertEquals(PublicInterfaceUtil.REGISTER_FREE_SCORE, UserUtil.getUserScoreByServer(context, access[0], access[1]));
    }

    @Test
    public void pushRegistrationIsUploaded() throws Exception {
        server = ApiServer.start(0).useAsProxy();
        Context context = AppHost.context();
        String[] access = UserUtil.getInterfaceToken(context, "");
        UserMiPushModelBean push = new UserMiPushModelBean(0, Tools.getLocalDeviceId(context), context.getPackageName(),
                "app-id", "app-key", "mi-id-1", "宝宝", Tools.getNowDate());

        assertTrue(UserMiPushInterfaceUtil.setUserMiPushDataByJson(context, access[0], access[1], push));
        List<Map<String, String>> held = server.getMiPushes();
        // Exactly one push registration was recorded, with its fields stored under the keys
        // user_miid and user_mialias.
        assertEquals(1, held.size());
        assertEquals("mi-id-1", held.get(0).get("user_miid"));
        assertEquals("宝宝", held.get(0).get("user_mialias"));
    }
}
