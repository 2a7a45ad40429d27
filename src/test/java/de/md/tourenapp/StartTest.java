package de.md.tourenapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import de.md.tourenapp.helper.PrefManager;

import org.junit.Test;

/** J1: the start counts app starts and hands on to onboarding or the destination list. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchCountsTheStartAndShowsOnboarding() {
        start(Splash.class);
        assertEquals(1, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));
        Intent next = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        start(WelcomeActivity.class, next);
        assertEquals(1, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));
    }

    @Test
    public void returningUserGoesToTheDestinationList() {
        new PrefManager(app).setFirstTimeLaunch(false);
        start(WelcomeActivity.class);
        assertEquals(DestinationListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
