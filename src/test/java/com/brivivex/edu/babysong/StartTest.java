/*
 * Tests the first start without network, which must store the 10 songs bundled as assets and open
 * the carousel, and checks that every R.type.name written in the main sources and the stubs names
 * a packaged resource of that same type and name. The second test scans the source text with a
 * regex, then reads each id through reflection on the generated R classes.
 */
package com.brivivex.edu.babysong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The offline start: the first start without network, the carousel, and the resources the code names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOfflineStoresBundledSongsAndOpensCarousel() throws Exception {
        AppHost.prepareMedia();
        // The network is off before the launch, so only the bundled songs can be stored.
        AppHost.networkOff();
        Activity start = AppHost.launch();
        assertTrue(start instanceof StartActivity);

        Activity carousel = AppHost.follow(start, 100);
        assertTrue(carousel instanceof ListImageActivity);
        List<FlashModelBean> bundled = new MyFlashDbUtil(carousel, DatabaseUtil.getDatabases(carousel)).getMyFlashAllDataByLocal();
        assertEquals(10, bundled.size());
        for (FlashModelBean song : bundled) {
            // Opening each path proves the stored URL points at an asset that is in the package.
            carousel.getAssets().open(song.getFlash_Play_URL().replace("file:///android_asset/", "")).close();
        }
        TextView songName = (TextView) carousel.findViewById(R.id.song_name);
        assertEquals("我是一个粉刷匠", songName.getText().toString());

        // Back on the carousel asks before leaving, so an exit dialog must be showing.
        carousel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
    }

    @Test
    public void everyResourceTheCodeNamesIsPackagedUnderThatName() throws Exception {
        // The lookbehind skips references preceded by a word character or a dot, such as
        // android.R.string.ok, so only the app's own R is collected.
        Pattern use = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        TreeSet<String> names = new TreeSet<String>();
        List<Path> sources;
        try (Stream<Path> walk = Stream.concat(Files.walk(Paths.get("src/main/java")), Files.walk(Paths.get("stubs")))) {
            sources = walk.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            Matcher m = use.matcher(new String(Files.readAllBytes(source), "UTF-8"));
            while (m.find()) {
                // styleable fields are int arrays or attribute indexes, not resource ids, so they
                // have no type and entry name to compare.
                if (!m.group(1).equals("styleable")) {
                    names.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        Resources res = AppHost.context().getResources();
        for (String name : names) {
            String[] parts = name.split("/");
            // Reads the id from the nested R class, for example R$string for string/menu_setup.
            int id = Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
            assertEquals(name, res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
        // Guards against a scan that found almost nothing, for example when the source folders are
        // not found.
        assertTrue(names.size() > 100);
    }
}
