package com.brivivex.edu.babysong;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ApiServer;

/**
 * The app's start (README): the server stand-in, the launcher activity under Robolectric, the splash to its end, a PNG of the
 * screen reached under target/ and that activity's name. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0).useAsProxy();
        AppHost.prepareMedia();
        Activity activity = AppHost.launch();
        activity = AppHost.follow(activity, 4000);
        File png = new File("target/start.png");
        AppHost.screenshot(activity, png);
        server.stop();
        System.out.println("Reached " + activity.getClass().getName() + ", screen saved as " + png);
    }
}
