/*
 * Drives ActivityBeer without a GL thread. The test calls the renderer's surface and frame
 * callbacks itself and feeds accelerometer readings through Robolectric's sensor manager. It then
 * inspects the game state, the sounds played from the SoundPool and the activity result. pour and
 * drink chain these steps into the common paths, and each test checks one outcome: the end screen,
 * the burp setting, breaking by shaking, or the touch that restarts a paused pour.
 */
package com.aldabex.beerprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aldabex.beerprank.gl.GL10StandIn;
import com.aldabex.beerprank.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL10;

/**
 * The beer screen, with the GL thread's part played by the test and Robolectric's accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public class BeerTest {

    private final GL10 gl = GL10StandIn.create();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    /**
     * Added before each test so that the activity finds an accelerometer when it registers its
     * listener.
     */
    @Before
    public void addAccelerometer() {
        Context app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    private ActivityController<ActivityBeer> open(Intent intent) {
        ActivityController<ActivityBeer> controller = Robolectric.buildActivity(ActivityBeer.class, intent).setup();
        surface(controller.get());
        return controller;
    }

    private void surface(ActivityBeer beer) {
        // Gives the renderer a 480 by 800 portrait surface.
        beer.renderer.onSurfaceCreated(gl, null);
        beer.renderer.onSurfaceChanged(gl, 480, 800);
    }

    private void frames(ActivityBeer beer, int count) {
        // Stops once the activity is finishing, so frames asked for past the end are not drawn.
        for (int i = 0; i < count && !beer.isFinishing(); i++) {
            beer.renderer.onDrawFrame(gl);
        }
    }

    private void tilt(float x, float y, int events) {
        for (int i = 0; i < events; i++) {
            // Each event carries x and y in m/s²: 9.8 on y reads as upright and 9.8 on x as tipped
            // onto its side.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0}).build());
        }
    }

    private ShadowSoundPool sounds(ActivityBeer beer) {
        // SoundPlayer keeps its SoundPool private, so it is read by reflection.
        return shadowOf((SoundPool) ReflectionHelpers.getField(beer.soundPlayer, "soundPool"));
    }

    /** Loads the textures, turns the card and pours until the beer flows, the phone upright. */
    private ActivityBeer pour(Intent intent) {
        ActivityBeer beer = open(intent).get();
        // 80 frames to load the textures and start the game, then 200 upright readings and 62
        // frames until the pour sound and timer start, then 90 more frames until the beer flows.
        frames(beer, 80);
        assertTrue(beer.game.gameStarted);
        tilt(0, 9.8f, 200);
        frames(beer, 62);
        assertTrue(sounds(beer).wasResourcePlayed(R.raw.pour_drink_sound));
        assertTrue(beer.timerRunning);
        frames(beer, 90);
        assertTrue(beer.game.flowing);
        return beer;
    }

    private Intent beerIntent(int flavour) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityBeer.class).putExtra("IntentFlavour", flavour);
    }

    /** Pours, waits upright, then tilts the phone to drink until the screen ends. */
    private ActivityBeer drink(Intent intent, boolean burpSound) {
        // Set before the screen opens, so the activity sees it.
        new SharedPrefs(RuntimeEnvironment.getApplication()).setBoolean("PrefBurpSound", burpSound);
        ActivityBeer beer = pour(intent);
        frames(beer, 100);
        assertFalse("upright, nobody drinks", beer.isFinishing());
        // Tipped sideways for 300 readings, then up to 400 frames to empty the glass.
        tilt(9.8f, 0, 300);
        frames(beer, 400);
        assertTrue(beer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(beer).getResultCode());
        assertFalse(sounds(beer).wasResourcePlayed(R.raw.breaking_sound));
        return beer;
    }

    @Test
    public void drinkingByTiltEmptiesTheGlassBurpsAndLeadsToTheEndScreen() {
        ActivitySelectBeer select = Robolectric.buildActivity(ActivitySelectBeer.class).setup().get();
        // A click on tile 3 starts ActivityBeer, and that intent is reused to run the beer screen.
        ScreensTest.tile(select, 3).findViewById(R.id.llParent).performClick();
        Intent started = shadowOf(select).getNextStartedActivity();

        ActivityBeer beer = drink(started, true);
        assertTrue(sounds(beer).wasResourcePlayed(R.raw.burp_sound));

        // Feeding the beer screen's result back makes the selection start the end screen with the
        // same flavour.
        shadowOf(select).receiveResult(started, Activity.RESULT_OK, shadowOf(beer).getResultIntent());
        Intent end = shadowOf(select).getNextStartedActivity();
        assertEquals(ActivityEnd.class.getName(), end.getComponent().getClassName());
        assertEquals(3, end.getIntExtra("IntentFlavour", -1));
    }

    @Test
    public void burpNeedsTheBurpSoundSetting() {
        assertFalse(sounds(drink(beerIntent(1), false)).wasResourcePlayed(R.raw.burp_sound));
    }

    @Test
    public void moreThan45ShakesWhileFlowingBreakTheGlassWithoutBurp() {
        new SharedPrefs(RuntimeEnvironment.getApplication()).setBoolean("PrefBurpSound", true);
        ActivityBeer beer = pour(beerIntent(0));
        // Each shake is 20 upright readings, one zero reading and one frame, so 46 shakes pass the
        // limit of 45.
        for (int shake = 0; shake < 46; shake++) {
            tilt(0, 9.8f, 20);
            tilt(0, 0, 1);
            frames(beer, 1);
        }
        assertTrue(sounds(beer).wasResourcePlayed(R.raw.breaking_sound));
        tilt(0, 9.8f, 50);
        // Held upright, the broken glass still drains within 400 frames.
        frames(beer, 400);
        assertTrue("the broken glass drains and the screen ends", beer.isFinishing());
        assertFalse(sounds(beer).wasResourcePlayed(R.raw.burp_sound));
    }

    @Test
    public void shakesWithPausesOfMoreThan30FramesDoNotBreakTheGlass() {
        ActivityBeer beer = pour(beerIntent(0));
        for (int shake = 0; shake < 60; shake++) {
            tilt(0, 9.8f, 20);
            tilt(0, 0, 1);
            // After shakes 29 and 59 come 32 frames, which is over 30, so the shakes form two runs
            // of 30 and neither reaches the 46 that break the glass.
            frames(beer, shake % 30 == 29 ? 32 : 1);
        }
        assertFalse(sounds(beer).wasResourcePlayed(R.raw.breaking_sound));
    }

    private void touch(ActivityBeer beer, long heldMillis) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP whose down time lies heldMillis back, so the touch reads as held that long.
        beer.glView.onTouchEvent(MotionEvent.obtain(now - heldMillis, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void afterAPauseTheCardWaitsUntilAReleasedTouchStartsThePour() {
        ActivityController<ActivityBeer> controller = open(beerIntent(4));
        ActivityBeer beer = controller.get();
        frames(beer, 80);
        // Pausing must drop the sensor listener; on resume the test recreates the surface as the
        // GL view would.
        controller.pause();
        assertTrue("a paused screen stops listening", sensors.getListeners().isEmpty());
        controller.resume();
        surface(beer);
        frames(beer, 200);
        assertEquals("the reload listens once", 1, sensors.getListeners().size());
        // fillAmount is still 0 after 200 frames, so the card does not restart the pour on its
        // own.
        assertEquals("the card waits", 0, beer.game.fillAmount);
        assertFalse(sounds(beer).wasResourcePlayed(R.raw.pour_drink_sound));

        // 3000 ms is over the 2 s limit, while the 100 ms touch below is under it.
        touch(beer, 3000);
        frames(beer, 5);
        assertEquals("a touch held over 2 s is ignored", 0, beer.game.fillAmount);

        touch(beer, 100);
        frames(beer, 5);
        assertTrue(sounds(beer).wasResourcePlayed(R.raw.pour_drink_sound));
        assertTrue(beer.game.fillAmount > 0);
    }
}
