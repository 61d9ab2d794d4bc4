/*
 * Drives the manager screen, MainActivity and the activities inside its tabs, end to end under
 * Robolectric against a local ApiServer used as the proxy for the app's network calls. Each test
 * reaches the manager the way a user does: launch, let the carousel come up, click the carousel's
 * last content view, then idle for the first loads. The helpers below click rows, press back, page
 * and pull lists, and read titles out of the adapters' maps. Results reach the views only when the
 * main looper is idled, so nearly every action is followed by idle(10) or idle(1100). The shadow
 * classes at the end take over Robolectric's tab and parent handling so that the framework's own
 * TabHost and ActivityGroup code runs.
 */
package com.brivivex.edu.babysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ApiServer;

/** The manager's tabs, opened by the carousel's manager button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ManagerTest.RealTabActivity.class, ManagerTest.RealTabHost.class, ManagerTest.RealTabSpec.class,
        ManagerTest.RealParentActivity.class, ManagerTest.NoSdkSandbox.class})
public class ManagerTest {

    // A new server for each test, started in startServer and stopped in stopServer.
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and useAsProxy hands the same server back for
        // the field.
        server = ApiServer.start(0).useAsProxy();
        // This must happen before any activity starts, since the carousel plays raw/bg as soon as
        // it opens.
        AppHost.prepareMedia();
    }

    @After
    public void stopServer() throws Exception {
        // Without the pause, icon threads started by the last screen could still be talking to the
        // server as it stops.
        Thread.sleep(300); // icon loads still under way
        server.stop();
    }

    @Test
    public void managerTabsSwapIconsMoveTheIndicatorAndAskBeforeExit() throws Exception {
        // The manager opens on tab 0, the home screen.
        MainActivity main = manager();
        assertTrue(current(main) instanceof HomeActivity);
        Class<?>[] screens = {CategoryGroupActivity.class, SearchActivity.class, TopActivity.class, SetupActivity.class};
        // Tabs are clicked in order 1 to 4, so after each click tab i shows its selected icon and
        // tab i-1, the one just left, is back to normal.
        for (int i = 1; i <= 4; i++) {
            assertEquals(screens[i - 1], tab(main, i).getClass());
            assertEquals(main.tab_icon_selected[i], resId(main.imageList.get(i)));
            assertEquals(main.tab_icon_normal[i - 1], resId(main.imageList.get(i - 1)));
            View tab = main.getTabWidget().getChildTabViewAt(i);
            // indicatorCenter gives where the slide ends, which must be the tab's horizontal
            // centre; for a tab with left 200 and width 100 that is 250.
            assertEquals(tab.getLeft() + tab.getWidth() / 2, indicatorCenter(main));
        }
        // Clicking tab 0 after tab 4 brings back a HomeActivity.
        assertTrue(tab(main, 0) instanceof HomeActivity);

        // Back on the manager asks for confirmation in a dialog instead of finishing at once.
        back(main);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(exit).getMessage().toString().startsWith("确定要退出宝宝儿歌吗"));

        // Each menu item starts its own screen, and menu returns the intent it recorded.
        assertEquals(SetupActivity.class.getName(), menu(main, R.string.menu_setup).getComponent().getClassName());
        assertEquals(FaqActivity.class.getName(), menu(main, R.string.menu_faq).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), menu(main, R.string.menu_about).getComponent().getClassName());
        // menu returns null because no score item was run, so nothing was started.
        assertNull(menu(main, R.string.menu_score)); // no points while ads are off
    }

    @Test
    public void withAdsOnBackTriesTheInterstitialEveryFourthPressAndTheMenuOffersPoints() throws Exception {
        Tools.setLocalPref(AppHost.context(), "start_date", "20130101"); // a later day: the ad switch is asked
        MainActivity main = manager();
        // With the ad switch on, the menu gains the score item.
        assertEquals(ScoreActivity.class.getName(), menu(main, R.string.menu_score).getComponent().getClassName());

        List<Integer> adPresses = new ArrayList<Integer>();
        for (int press = 1; press <= 9; press++) {
            // Counting dialogs before the press lets the subList below take only the ones this
            // press added.
            int before = ShadowDialog.getShownDialogs().size();
            back(main);
            for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
                // Any new dialog that is not an AlertDialog is counted as the ad.
                if (!(d instanceof AlertDialog)) {
                    adPresses.add(press);
                    d.dismiss(); // closed by the user: the next ad loads
                    // Idling after the dismissal gives the next ad time to load before the
                    // following press.
                    idle(10);
                }
            }
        }
        assertEquals(Arrays.asList(5, 9), adPresses); // the count starts at 0, then every fourth press
    }

    @Test
    public void homeListsFillPageBackAndForthAndPlay() throws Exception {
        Activity carousel = carousel();
        // the server holds 11 songs this user downloaded (e.g. before a reinstall); the phone has its 10 bundled ones
        for (int id : new int[] {65, 1221, 1224, 1229, 1301, 1302, 1303, 1304, 1310, 1311, 1312}) {
            FlashInterfaceUtil.setFlashLogDataByJson(carousel, Tools.getLocalPref(carousel, "CookieVal"),
                    Tools.getLocalPref(carousel, "AccessToken"),
                    new UserLogModelBean(Tools.getLocalPrefByInt(carousel, "UserID"), id, 0, 1, 0, "2013-08-01"), true);
        }
        MainActivity main = openManager(carousel);
        // The 11 in the toast matches the eleven IDs logged above.
        assertEquals("服务器上还有11首您下载过的儿歌，可以在“我的儿歌”里恢复", ShadowToast.getTextOfLatestToast());
        Activity home = current(main);
        AbsListView best = (AbsListView) home.findViewById(R.id.listviewBest);
        assertTrue(titles(best).startsWith("采蘑菇的小姑娘,儿歌虫儿飞,")); // recommended: code 5
        assertTrue(titles((AbsListView) home.findViewById(R.id.listviewNew)).startsWith("春晓,咏鹅,")); // code 1
        // text3 switches the pager to its third page, and the idle lets the hot list fill.
        home.findViewById(R.id.text3).performClick();
        idle(10);
        assertTrue(titles((AbsListView) home.findViewById(R.id.listviewHot)).startsWith("两只老虎,小星星,")); // code 2
        ImageView icon = (ImageView) best.findViewWithTag("0http://api.example/files/icon/65.png");
        // loaded returns -1 once the icon's drawable no longer comes from a resource.
        assertEquals(-1, loaded(icon)); // the loaded bitmap, no longer the placeholder

        // loadMore clicks the footer and waits, and the footer's page label then reads 2.
        loadMore(best);
        assertEquals("当前页：2", page(best));
        assertTrue(titles(best).startsWith("丢手绢,数鸭子,"));
        // Pulling down from page 2 goes back to page 1.
        pullDown(best);
        assertEquals("当前页：1", page(best));
        assertTrue(titles(best).startsWith("采蘑菇的小姑娘,"));

        // Position 0 is the header, so position 2 is the second song, 儿歌虫儿飞 with ID 1221, as the
        // extras below show.
        click(best, 2);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.dialog_listclick_choose), shadowOf(ask).getMessage().toString());
        answer(AlertDialog.BUTTON_NEUTRAL); // play
        // The home tab is a child of MainActivity, so with RealParentActivity in place its start
        // request is recorded on the main activity's shadow.
        Intent play = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(FlashPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1221, play.getIntExtra("flash_id", 0));
        assertEquals("儿歌虫儿飞", play.getStringExtra("flash_name"));
        assertEquals("http://api.example/files/swf/egcef.swf", play.getStringExtra("flash_play_url"));
    }

    @Test
    public void homeDownloadCostsTenPointsWhileAdsAreOn() throws Exception {
        // The ad switch is on here too, which is what makes a download cost points.
        Tools.setLocalPref(AppHost.context(), "start_date", "20130101");
        MainActivity main = manager();
        Activity home = current(main);
        home.findViewById(R.id.text3).performClick(); // the pager's third page
        idle(10);
        AbsListView hot = (AbsListView) home.findViewById(R.id.listviewHot);
        Tools.setLocalPrefByInt(home, "UserScore", 5); // the free points spent
        // Position 1 is the first song after the header, 两只老虎 with ID 1301.
        click(hot, 1);
        // With 5 points, fewer than the 10 a download costs, the download is refused with the
        // no-score dialog.
        answer(AlertDialog.BUTTON_POSITIVE); // download
        AlertDialog noScore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.frame_noscore_text), shadowOf(noScore).getMessage().toString());
        // The positive answer on that dialog leads to ScoreActivity.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ScoreActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

        Tools.setLocalPrefByInt(home, "UserScore", 25);
        click(hot, 1); // the answer is remembered: straight to the download
        // The 25 points minus the 10 the download costs leave 15.
        assertEquals(15, Tools.getLocalPrefByInt(home, "UserScore"));
        // The download is stored in the local database under its flash ID.
        assertTrue(new MyFlashDbUtil(home, DatabaseUtil.getDatabases(home)).isExistsByFlashID(1301)); // 两只老虎
        assertEquals("http://apiserver.example/files/swf/lzlh.swf", // the list's download address, not its play address
                new MyFlashDbUtil(home, DatabaseUtil.getDatabases(home)).getFlashDataByFlashID(1301).getFlash_Download_URL());
        click(hot, 1);
        assertEquals("《两只老虎》已经下载过了", ShadowToast.getTextOfLatestToast()); // no second charge
        assertEquals(15, Tools.getLocalPrefByInt(home, "UserScore"));
    }

    @Test
    public void categoryGridsOpenInsideTheTabAndALeafListsItsSongs() throws Exception {
        MainActivity main = manager();
        // Tab 1 is an ActivityGroup, and its current child is the root category grid.
        ActivityGroup group = (ActivityGroup) tab(main, 1);
        Activity root = current(group);
        ViewGroup grid = (ViewGroup) root.findViewById(R.id.gvCategoryList);
        assertEquals("儿歌大全,英语儿歌,数学启蒙,动画故事,国学经典,", cells(grid));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every cell's icon must end up as a loaded bitmap.
            assertEquals(-1, loaded((ImageView) grid.getChildAt(i).findViewById(R.id.icon)));
        }

        click((AbsListView) grid, 0); // 儿歌大全 has children
        Activity sub = current(group);
        // A category with children opens a new activity inside the same group.
        assertNotSame(root, sub);
        assertEquals("经典儿歌,童谣,摇篮曲,", cells((ViewGroup) sub.findViewById(R.id.gvCategoryList)));
        // The group's content shows the sub-grid's decor view, and back restores the root's.
        assertSame(sub.getWindow().getDecorView(), shown(group));
        back(group);
        assertSame(root.getWindow().getDecorView(), shown(group));

        click((AbsListView) grid, 2); // 数学启蒙 is a leaf
        // A leaf opens a FlashListActivity whose lists fill only after the idle.
        idle(1100);
        Activity songs = current(group);
        assertTrue(songs instanceof FlashListActivity);
        AbsListView newest = (AbsListView) songs.findViewById(R.id.listviewNew);
        assertEquals("加法歌,十个小印第安人,数字歌,", titles(newest));
        // The hot list holds the same three songs as the newest list, in reverse order.
        assertEquals("数字歌,十个小印第安人,加法歌,", titles((AbsListView) songs.findViewById(R.id.listviewHot)));
        // Position 1 is the first song after the header, 加法歌.
        click(newest, 1);
        // The dialog still appears here because this test starts with no remembered choice.
        answer(AlertDialog.BUTTON_NEUTRAL);
        Intent play = shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(1352, play.getIntExtra("flash_id", 0));
        assertEquals("加法歌", play.getStringExtra("flash_name"));
        assertEquals("http://api.example/files/swf/jfg.swf", play.getStringExtra("flash_play_url"));
    }

    @Test
    public void aGridBelowADeeperGridAndAListLeftAtOnceStayUsable() throws Exception {
        ActivityGroup group = (ActivityGroup) tab(manager(), 1);
        // Position 4 is the fifth cell.
        click((AbsListView) current(group).findViewById(R.id.gvCategoryList), 4); // 国学经典
        Activity below = current(group);
        AbsListView sub = (AbsListView) below.findViewById(R.id.gvCategoryList);
        assertEquals("三字经,唐诗,古诗词,", cells(sub));
        click(sub, 2); // 古诗词 has children too
        assertEquals("宋词,", cells((ViewGroup) current(group).findViewById(R.id.gvCategoryList)));
        back(group);
        // Going back from the deeper grid must not destroy the grid below it, or its later clicks
        // would fail.
        assertFalse(below.isDestroyed()); // the grid shown again keeps its activity and database
        click(sub, 0); // a leaf
        // back idles only 10 ms, far less than the 1100 the list needs for its first fill.
        back(group); // left before the list's first fill
        click(sub, 1); // another leaf: the first list closes
        idle(1100);
        // Only the second leaf's songs show in the group's current activity.
        assertEquals("春晓,咏鹅,静夜思,", titles((AbsListView) current(group).findViewById(R.id.listviewNew)));
    }

    @Test
    public void aRankingLeftWithinItsFirstSecondLoadsNothingAfterwards() throws Exception {
        // The ranking is built directly with data type 1 and no words, and left before any idling.
        ActivityController<FlashListTopActivity> ranking = Robolectric.buildActivity(FlashListTopActivity.class,
                new Intent(AppHost.context(), FlashListTopActivity.class).putExtra("data_type", 1).putExtra("data_param", "")).setup();
        back(ranking.get());
        assertTrue(ranking.get().isFinishing());
        ranking.pause().stop().destroy();
        // There is no assertion after the idle: the test passes when the load that falls due after
        // destroy does not throw.
        idle(1100);
    }

    @Test
    public void searchOpensResultsForAKeywordOrTypedWordsAndNothingForNone() throws Exception {
        MainActivity main = manager();
        // Tab 2 is the search screen.
        Activity search = tab(main, 2);
        AbsListView keywords = (AbsListView) search.findViewById(R.id.gvKeywordList);
        assertEquals(12, keywords.getCount());
        assertEquals("儿歌", keywords.getItemAtPosition(0)); // searched 320 times: before 三字经 (96)
        assertEquals("鸭子", keywords.getItemAtPosition(11)); // 52
        int star = 0;
        // The keyword's position is looked up rather than fixed.
        while (!"小星星".equals(keywords.getItemAtPosition(star))) {
            star++;
        }
        click(keywords, star);
        // opened checks that data type 6 and the keyword went into the intent, then starts that
        // list.
        Activity results = opened(main, 6, "小星星");
        assertEquals("搜索--小星星", ((TextView) results.findViewById(R.id.text1)).getText().toString());
        assertEquals("小星星,一闪一闪小星星英文版,", titles((AbsListView) results.findViewById(R.id.listviewFlash)));

        EditText words = (EditText) search.findViewById(R.id.searchEditText);
        words.setText("老虎");
        search.findViewById(R.id.ivSearch).performClick();
        assertEquals("两只老虎,", titles((AbsListView) opened(main, 6, "老虎").findViewById(R.id.listviewFlash)));

        // Two spaces count as no words, so a toast is shown and nothing is started.
        words.setText("  ");
        search.findViewById(R.id.ivSearch).performClick();
        assertEquals("输入儿歌名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) main).getNextStartedActivity());
    }

    @Test
    public void topRowsOpenTheirRankingsTitledFilledAndPaged() throws Exception {
        MainActivity main = manager();
        Activity top = tab(main, 3);
        AbsListView rows = (AbsListView) top.findViewById(R.id.setting_list);
        String[] titles = {"最新儿歌", "播放最多", "最受欢迎", "下载最多"};
        String[] firsts = {"春晓,咏鹅,", "两只老虎,小星星,", "两只老虎,小星星,我是一个粉刷匠,小兔子乖乖,儿歌虫儿飞,",
                "两只老虎,小星星,我是一个粉刷匠,小兔子乖乖,采蘑菇的小姑娘,儿歌虫儿飞,找朋友,"};
        String[] seconds = {"数字歌,字母发音歌,", "拔萝卜,三只小猪,", "三只小猪,", "拔萝卜,三只小猪,"};
        // Rows 0 to 3 open data types 1 to 4, each with empty words.
        for (int i = 0; i < 4; i++) {
            click(rows, i);
            Activity list = opened(main, i + 1, "");
            assertEquals(titles[i], ((TextView) list.findViewById(R.id.text1)).getText().toString());
            AbsListView songs = (AbsListView) list.findViewById(R.id.listviewFlash);
            // The actual titles are passed as the message so a failure shows them.
            assertTrue(titles(songs), titles(songs).startsWith(firsts[i]));
            loadMore(songs);
            assertEquals("当前页：2", page(songs));
            assertTrue(titles(songs), titles(songs).startsWith(seconds[i]));
        }
    }

    @Test
    public void aPageShorterThanPagesizeIsTheLast() throws Exception {
        // The newest ranking: data type 1 with no words.
        Activity newest = list(1, "");
        AbsListView songs = (AbsListView) newest.findViewById(R.id.listviewFlash);
        for (int page = 2; page <= 4; page++) {
            loadMore(songs);
            assertEquals("当前页：" + page, page(songs));
        }
        assertEquals("早上好歌,采蘑菇的小姑娘,", titles(songs)); // 32 songs: 2 left
        // From page 4 a further load stays put: 32 songs at ten per page leave 30 on pages 1 to 3
        // and 2 on page 4, shorter than a page.
        loadMore(songs);
        assertEquals("当前页：4", page(songs));
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals("早上好歌,采蘑菇的小姑娘,", titles(songs));
    }

    @Test
    public void pullDownOnTheFirstPageReloadsOnlyAShortPage() throws Exception {
        AbsListView full = (AbsListView) list(1, "").findViewById(R.id.listviewFlash);
        Object row = full.getItemAtPosition(1);
        // On a full first page, pulling down keeps the same row objects, so nothing is reloaded,
        // and the toast tells the user so.
        pullDown(full);
        assertSame(row, full.getItemAtPosition(1));
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());

        // The search for 小星星 returns two songs, a page shorter than ten.
        AbsListView shortPage = (AbsListView) list(6, "小星星").findViewById(R.id.listviewFlash);
        row = shortPage.getItemAtPosition(1);
        pullDown(shortPage);
        // For the short page the rows are new objects with equal content, so it was fetched again.
        assertNotSame(row, shortPage.getItemAtPosition(1));
        assertEquals(row, shortPage.getItemAtPosition(1));
    }

    @Test
    public void theFirstClickChoiceIsAskedOnce() throws Exception {
        Activity hot = list(2, "");
        click((AbsListView) hot.findViewById(R.id.listviewFlash), 1);
        answer(AlertDialog.BUTTON_NEUTRAL); // play
        // Position 1 of the hot list is 两只老虎, started directly from the list activity.
        assertEquals("两只老虎", shadowOf(hot).getNextStartedActivity().getStringExtra("flash_name"));

        Activity liked = list(3, ""); // another list, later
        int dialogs = ShadowDialog.getShownDialogs().size();
        click((AbsListView) liked.findViewById(R.id.listviewFlash), 2);
        // No new dialog, because the play choice made in the first list is remembered.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("小星星", shadowOf(liked).getNextStartedActivity().getStringExtra("flash_name"));
    }

    @Test
    public void aRankingsRowTheListRecyclesShowsItsOwnEntry() throws Exception {
        // Tab 3's rankings list.
        ListView list = (ListView) tab(manager(), 3).findViewById(R.id.setting_list);
        int last = list.getAdapter().getCount() - 1;
        // a row scrolled out of sight is handed back for another position
        View row = list.getAdapter().getView(last, list.getAdapter().getView(0, null, list), list);
        Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(last);
        // The reused view must show the last item's title and icon, not row 0's.
        assertEquals(item.get("title"), ((TextView) row.findViewById(R.id.setting_list_item_title)).getText().toString());
        assertEquals(item.get("icon"), resId((ImageView) row.findViewById(R.id.setting_list_item_icon)));
    }

    @Test
    public void homeTabDestroyedBeforeItsFirstLoadLoadsNothingLater() throws Exception {
        // carousel() runs the app's start first; the home tab is then built on its own, outside
        // MainActivity.
        carousel();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().stop().destroy(); // e.g. a rotation within its first second: the database is closed
        idle(1100);
        assertEquals(2, ((AbsListView) home.get().findViewById(R.id.listviewBest)).getCount()); // header and footer only
    }

    // ---- the app's start to the carousel, its manager button, and the screens' views

    private Activity carousel() throws Exception {
        // The 4000 ms let the start screen's wait pass before the carousel it asked for is
        // started.
        return AppHost.follow(AppHost.launch(), 4000);
    }

    private MainActivity manager() throws Exception {
        return openManager(carousel());
    }

    // the manager button is the view the carousel adds last to its content
    private static MainActivity openManager(Activity carousel) throws Exception {
        ViewGroup content = (ViewGroup) carousel.findViewById(android.R.id.content);
        // The manager button is the last child of the content view.
        content.getChildAt(content.getChildCount() - 1).performClick();
        // The click has already asked for MainActivity, so no further time is needed before
        // starting it.
        MainActivity main = (MainActivity) AppHost.follow(carousel, 0);
        idle(1100); // the indicator's first move and the home lists' first load
        return main;
    }

    // a ranking or search list as TopActivity/SearchActivity open it, its first page loaded
    private static Activity list(int dataType, String words) throws Exception {
        Activity list = AppHost.start(new Intent(AppHost.context(), FlashListTopActivity.class)
                .putExtra("data_type", dataType).putExtra("data_param", words));
        // The list's first page arrives within the 1100 ms idle.
        idle(1100);
        return list;
    }

    private static Activity opened(Activity from, int dataType, String words) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FlashListTopActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(dataType, intent.getIntExtra("data_type", 0));
        assertEquals(words, intent.getStringExtra("data_param"));
        Activity list = AppHost.start(intent);
        idle(1100);
        return list;
    }

    private static Activity tab(MainActivity main, int index) {
        // Clicking the tab view runs the TabHost's own switch, and the idle covers the indicator's
        // move and the first load.
        main.getTabWidget().getChildTabViewAt(index).performClick();
        idle(1100);
        return current(main);
    }

    private static Activity current(ActivityGroup group) {
        // MainActivity is a TabActivity, and so an ActivityGroup; the current tab's activity comes
        // from its LocalActivityManager.
        return group.getLocalActivityManager().getCurrentActivity();
    }

    private static View shown(ActivityGroup group) {
        // The group's content holds the decor view of the activity it shows as its first child.
        return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Intent menu(Activity activity, int item) {
        // The options item runs as if the user had chosen it; the result is null when nothing was
        // started.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(10);
    }

    private static void back(Activity activity) {
        // onKeyDown is called directly, so the activity's own back handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    private static int indicatorCenter(MainActivity main) {
        View indicator = main.findViewById(R.id.tab_top_select);
        Animation slide = indicator.getAnimation();
        // The animation is sized to the indicator and started at 0; the test takes 1000 ms to be
        // past its end, so the matrix holds the final shift.
        slide.initialize(indicator.getWidth(), indicator.getHeight(), 0, 0);
        Transformation end = new Transformation();
        slide.setStartTime(0);
        slide.getTransformation(1000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // The centre is left plus shift plus half the width; for example 10 + 300 + 30 = 340.
        return indicator.getLeft() + (int) m[Matrix.MTRANS_X] + indicator.getWidth() / 2;
    }

    private static int resId(ImageView view) {
        // Robolectric reports -1 for a drawable not created from a resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // icons load on threads of their own and come back to the main thread
    private static int loaded(ImageView icon) throws InterruptedException {
        // Up to 50 checks 100 ms apart, about 5 s, stopping as soon as the placeholder is gone.
        for (int n = 0; n < 50 && resId(icon) != -1; n++) {
            Thread.sleep(100);
            idle(10);
        }
        return resId(icon);
    }

    private static void click(AbsListView list, int position) {
        // getChildAt counts only visible children, so the first visible position is subtracted;
        // position 2 with first visible 0 is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle(10);
    }

    // the song titles of a DragListView, header and footer left out
    private static String titles(AbsListView list) {
        StringBuilder b = new StringBuilder();
        // Positions 1 to count-2 skip the header at 0 and the footer at the end; with a count of 5
        // that is rows 1 to 3.
        for (int i = 1; i < list.getCount() - 1; i++) {
            b.append(((Map<?, ?>) list.getItemAtPosition(i)).get("title")).append(',');
        }
        return b.toString();
    }

    private static String cells(ViewGroup grid) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid child is a cell, and its title view holds the category name.
            b.append(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText()).append(',');
        }
        return b.toString();
    }

    private static String page(AbsListView list) {
        // The footer's label shows the current page.
        return ((TextView) list.findViewById(R.id.current_stat_tv)).getText().toString();
    }

    private static void loadMore(AbsListView list) {
        // load_more_view sits in the footer, so clicking it asks for the next page.
        list.findViewById(R.id.load_more_view).performClick();
        idle(1100);
    }

    // a finger drags the list down from its first row and lets go
    private static void pullDown(AbsListView list) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10, moves 20 px at a time to 580, and lifts at 600, with each
        // event's time in ms matching its y.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y < 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 600, 0));
        idle(1100);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    // ---- Robolectric fakes TabActivity, TabHost and TabSpec (a tab starts nothing): these let the framework's code run

    @Implements(android.app.TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    // With no methods of its own, this shadow leaves the framework's TabHost code in place.
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // The same applies to TabSpec, so its real code sets the tab content.
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Robolectric answers getParent() from a field of its own; the framework's is the group that started the activity. */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            // The framework's mParent field is read straight from the real activity.
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /** LocalActivityManager starts activities through ActivityThread, whose system context Robolectric leaves null. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Answering false keeps LocalActivityManager off the path that would need the null
            // system context.
            return false;
        }
    }
}
