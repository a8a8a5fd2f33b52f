package com.evvebex.g.cf.game;

import static org.junit.Assert.assertEquals;

import com.evvebex.GameHarness;

import org.junit.Test;

public class ScreensTest {

    @Test
    public void loadingReachesTheMenu() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
    }
}
