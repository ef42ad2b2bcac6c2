/*
 * Robolectric tests that drive the app's screens and check their views, dialogs, started intents
 * and stored preferences: the beer grid, the info dialog, the more menu, picking a beer, the end
 * screen's replay and flavour buttons, the exit dialogs, the review prompt and the grid spacing.
 * Each test builds activities through the helpers at the bottom, which lay out the grid, open the
 * menu and pop started intents. Ad and dialog callbacks arrive through the main looper, so tests
 * idle it before checking their effects. The shared AdsApplication holds ad state, and its static
 * reviewInfo is cleared after every test.
 */
package com.aldabex.beerprank;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.beerprank.dialog.InfoDialog;
import com.aldabex.beerprank.dialog.MoreDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import adsdk.inhouse.ads.InHouseDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The running application, cast so tests can read its ad state and overwrite its fields by
     * reflection.
     */
    private final AdsApplication app = (AdsApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // reviewInfo is static, so the review test's value is cleared here to keep it from
        // reaching later tests.
        ReflectionHelpers.setStaticField(AdsApplication.class, "reviewInfo", null);
    }

    @Test
    public void start_showsTheFiveBeersOfBeerJson() throws Exception {
        JSONArray beers = beers();
        RecyclerView grid = grid(openSelect());
        // Exactly five tiles exist only after grid() has laid the list out at 1080x1920, and they
        // must match Beer.json's order.
        assertEquals(5, grid.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(beers.getJSONObject(i).getString("Name"), text(grid.getChildAt(i), R.id.ctvName));
        }
    }

    @Test
    public void info_showsTheBeerNameAndHtmlInfoUntilClosed() throws Exception {
        JSONObject ale = beers().getJSONObject(1);
        // Posted work is run by idle() before the latest dialog is read.
        tile(openSelect(), 1).findViewById(R.id.llInfo).performClick();
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof InfoDialog && info.isShowing());
        View content = info.getWindow().getDecorView();
        assertEquals(ale.getString("Name"), text(content, R.id.ctvName));
        // Legacy-mode fromHtml gives the plain text a TextView shows, so the expected string
        // carries no tags.
        String html = Html.fromHtml(ale.getString("Info"), Html.FROM_HTML_MODE_LEGACY).toString();
        assertEquals(html, text(content, R.id.ctvInfo));
        info.findViewById(R.id.llClose).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void menu_opensEachPageAndFlipsTheBurpSound() {
        ActivitySelectBeer screen = openSelect();
        assertPage(screen, R.id.llRate, "https://play.google.com/store/apps/details?id=com.aldabex.beerprank");
        assertPage(screen, R.id.llLike, "https://www.facebook.com/aldabex");
        assertPage(screen, R.id.llFollow, "https://www.instagram.com/sample_studio");
        // The follow row must read instagramUrl when clicked, so changing the field changes the
        // next opened page.
        ReflectionHelpers.setField(app, "instagramUrl", "https://instagram.com/aldabex.beer");
        assertPage(screen, R.id.llFollow, "https://instagram.com/aldabex.beer");
        assertPage(screen, R.id.llMoreApps, "https://play.google.com/store/apps/developer?id=Aldabex");

        MoreDialog menu = openMenu(screen);
        // The burp preference starts false; each click on the notifications row flips it and
        // closes the menu.
        assertBurp(menu, false);
        menu.findViewById(R.id.llPrefNotifications).performClick();
        assertFalse(menu.isShowing());
        assertBurp(menu, true);
        // The second flip goes through a newly opened menu, while the check still reads the first
        // menu's views.
        openMenu(screen).findViewById(R.id.llPrefNotifications).performClick();
        assertBurp(menu, false);
    }

    @Test
    public void pick_startsTheBeerScreenForItsFlavour() {
        ActivitySelectBeer screen = openSelect();
        tile(screen, 3).findViewById(R.id.llParent).performClick();
        // Tile 3 starts ActivityBeer with request code 99 and flavour 3, the tile's adapter
        // position.
        assertStarted(next(screen), ActivityBeer.class, 99, 3);
    }

    @Test
    public void endScreen_replayAndFlavourActAtOnceWhileTheGateIsClosed() {
        // The controller is kept so this first screen can be paused, stopped and destroyed near
        // the end.
        ActivityController<ActivitySelectBeer> first = Robolectric.buildActivity(ActivitySelectBeer.class).setup();
        ActivitySelectBeer screen = first.get();
        // A click on the whole tile, not only llParent, also starts the beer screen for flavour 2.
        tile(screen, 2).performClick();
        Intent beer = next(screen).intent;
        shadowOf(screen).receiveResult(beer, RESULT_CANCELED, null);
        // A cancelled beer result starts nothing; only RESULT_OK leads on to the end screen with
        // request code 98.
        assertNull(next(screen));
        shadowOf(screen).receiveResult(beer, RESULT_OK, new Intent());
        Intent toEnd = assertStarted(next(screen), ActivityEnd.class, 98, 2);
        ActivityEnd end = Robolectric.buildActivity(ActivityEnd.class, toEnd).setup().get();
        // The gate opens 30 s after the start, so the "end" ad is not shown on entry.
        assertFalse(app.isTimerCompleted());

        // While the gate is closed, the flavour button starts the home screen with no looper turn
        // in between.
        end.findViewById(R.id.rlFlavour).performClick();
        Intent home = assertHome(shadowOf(end).getNextStartedActivity());
        // Replay also acts at once, finishing with RESULT_OK.
        end.findViewById(R.id.rlReplay).performClick();
        assertTrue(end.isFinishing());
        assertEquals(RESULT_OK, shadowOf(end).getResultCode());

        // The end screen's result is handed back to the select screen, which starts flavour 2
        // again with request code 99.
        shadowOf(screen).receiveResult(toEnd, shadowOf(end).getResultCode(), shadowOf(end).getResultIntent());
        assertStarted(next(screen), ActivityBeer.class, 99, 2);

        // The cleared task's old screen goes after the new one has loaded its ads, and leaves them.
        Robolectric.buildActivity(ActivitySelectBeer.class, home).setup();
        // Runs the posted ad-load callbacks of the new select screen before the old one is
        // destroyed.
        idle();
        first.pause().stop().destroy();
        // Destroying the old screen must not clear the ad state that the new screen loaded into
        // the application.
        assertTrue(app.bannerLoaded && app.isInterstitialLoaded());
    }

    @Test
    public void endScreen_replayAndFlavourWaitForAnOpenInterstitialToClose() {
        ActivityEnd end = openEnd(1);
        // An ad shown on entry has closed, the next one has loaded and the gate has reopened.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(app.isInterstitialLoaded() && app.isTimerCompleted());
        end.findViewById(R.id.rlFlavour).performClick();
        // With an interstitial loaded and the gate open, the click shows the ad and starts nothing
        // yet.
        assertNull(shadowOf(end).getNextStartedActivity());
        idle();
        // The home intent is started only once idling delivers the ad's close, and it carries
        // IsFromInterstitial true.
        assertTrue(assertHome(shadowOf(end).getNextStartedActivity()).getBooleanExtra("IsFromInterstitial", false));

        // Another 31 s passes the 30 s gate again and lets the next interstitial load, so replay
        // also waits for the ad.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        end.findViewById(R.id.rlReplay).performClick();
        assertFalse(end.isFinishing());
        idle();
        assertTrue(end.isFinishing());
        assertEquals(RESULT_OK, shadowOf(end).getResultCode());
    }

    @Test
    public void exit_backOpensTheInHouseExitDialogElseTheExitAlert() {
        ActivitySelectBeer screen = openSelect();
        screen.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof InHouseDialog && exit.isShowing());
        // Only the two bundled ads flagged ShowMore are listed.
        assertEquals(2, ((ViewGroup) exit.findViewById(R.id.llAds)).getChildCount());
        TextView action = exit.findViewById(R.id.tvAction);
        assertEquals(app.getString(R.string.exit), action.getText().toString());
        // In exit mode the action button closes the dialog and finishes the screen.
        action.performClick();
        assertFalse(exit.isShowing());
        assertTrue(screen.isFinishing());

        // An empty ad list makes back fall through to the plain exit alert, which only asks and
        // does not finish.
        ReflectionHelpers.setField(app, "customAdsList", new ArrayList<>());
        ActivitySelectBeer other = openSelect();
        other.onBackPressed();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AlertDialog && alert.isShowing());
        assertEquals(app.getString(R.string.alert_exit), text(alert.getWindow().getDecorView(), android.R.id.message));
        assertFalse(other.isFinishing());
    }

    @Test
    public void review_raterHandsItsEditorOnAfterEnoughLaunchesUntilDontShowAgain() {
        // A one-element array lets the anonymous subclass count review flows.
        int[] flows = {0};
        FakeReviewManager manager = new FakeReviewManager(app) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                flows[0]++;
                return super.launchReviewFlow(activity, info);
            }
        };
        ReflectionHelpers.setStaticField(AdsApplication.class, "reviewManager", manager);
        // FakeReviewManager's request completes at once, so getResult yields a ReviewInfo without
        // waiting.
        ReflectionHelpers.setStaticField(AdsApplication.class, "reviewInfo", manager.requestReviewFlow().getResult());
        // Mode 0 is MODE_PRIVATE; this file holds the rater's launch count and dontshowagain flag.
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);

        openEnd(0);
        openEnd(0);
        // Two end-screen launches do not prompt; the third does, once idle() runs the posted work.
        assertEquals(0, flows[0]);
        openEnd(0);
        idle();
        assertEquals(1, flows[0]);
        // The review went well, and the app wrote that through the handed editor.
        assertTrue(rater.getBoolean("dontshowagain", false));
        openEnd(0);
        idle();
        assertEquals(1, flows[0]);
        // The fourth launch neither prompts nor counts: launch_count stays at 3 once dontshowagain
        // is set.
        assertEquals(3, rater.getLong("launch_count", 0));
    }

    @Test
    public void grid_spacingGivesEqualGaps() {
        RecyclerView grid = grid(openSelect());
        RecyclerView.LayoutManager lm = grid.getLayoutManager();
        // The expected gap is the size_text_10 dimension in pixels.
        int gap = app.getResources().getDimensionPixelSize(R.dimen.size_text_10);
        View a = grid.getChildAt(0), b = grid.getChildAt(1), below = grid.getChildAt(2);
        // Tiles 0 and 1 share a row and tile 2 starts the next one, so the grid has two columns.
        assertEquals(gap, lm.getLeftDecorationWidth(a));
        // The right inset of one tile plus the left inset of its neighbour must equal one gap,
        // like the outer edges.
        assertEquals(gap, lm.getRightDecorationWidth(a) + lm.getLeftDecorationWidth(b));
        assertEquals(gap, lm.getRightDecorationWidth(b));
        assertEquals(gap, lm.getTopDecorationHeight(a));
        assertEquals(gap, lm.getBottomDecorationHeight(a) + lm.getTopDecorationHeight(below));
    }

    @Test
    public void exit_inHouseDialogOutsideExitModeOnlyCloses() {
        ActivitySelectBeer screen = openSelect();
        // An empty ad list with finish as the dismiss listener tests only the dialog's own close
        // path.
        InHouseDialog dialog = new InHouseDialog(screen, new ArrayList<>());
        dialog.setDismissListener(screen::finish);
        dialog.show();
        // Leaving exit mode after show() relabels the action to close.
        dialog.setExitMode(false);
        TextView action = dialog.findViewById(R.id.tvAction);
        assertEquals(app.getString(R.string.close), action.getText().toString());
        action.performClick();
        assertFalse(dialog.isShowing());
        // Closing outside exit mode dismisses the dialog without finishing the screen.
        assertFalse(screen.isFinishing());
    }

    private ActivitySelectBeer openSelect() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(ActivitySelectBeer.class).setup().get();
    }

    private ActivityEnd openEnd(int flavour) {
        // ActivityEnd reads the chosen flavour from the IntentFlavour extra.
        Intent intent = new Intent(app, ActivityEnd.class).putExtra("IntentFlavour", flavour);
        return Robolectric.buildActivity(ActivityEnd.class, intent).setup().get();
    }

    private JSONArray beers() throws Exception {
        byte[] json = app.getAssets().open("Beer.json").readAllBytes();
        return new JSONObject(new String(json, StandardCharsets.UTF_8)).getJSONArray("Beer");
    }

    static RecyclerView grid(ActivitySelectBeer screen) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Measuring with 0 (UNSPECIFIED) and then laying out at a fixed size makes the
        // RecyclerView create its child views; without it the grid has no children. Start reuses
        // this helper.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    static View tile(ActivitySelectBeer screen, int position) {
        // Lays the grid out first, since the view holder for a position exists only after layout.
        return grid(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MoreDialog openMenu(ActivitySelectBeer screen) {
        screen.findViewById(R.id.btnMore).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MoreDialog && menu.isShowing());
        return (MoreDialog) menu;
    }

    private static void assertPage(ActivitySelectBeer screen, int row, String url) {
        MoreDialog menu = openMenu(screen);
        menu.findViewById(row).performClick();
        // Takes the oldest queued started intent, so each call checks the page opened by the click
        // just made.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
        assertFalse(menu.isShowing());
    }

    private void assertBurp(MoreDialog menu, boolean on) {
        assertEquals(on, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PrefBurpSound", false));
        ImageView icon = menu.findViewById(R.id.ivNotifications);
        int drawable = on ? R.drawable.ic_volume_on : R.drawable.ic_volume_off;
        // getCreatedFromResId names the drawable resource the icon was built from.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String label = app.getString(on ? R.string.burp_sound_on : R.string.burp_sound_off);
        assertEquals(label, text(menu.getWindow().getDecorView(), R.id.ctvNotifications));
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static IntentForResult next(Activity screen) {
        // Removes and returns the next activity started for a result, or null when none is queued.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    private static Intent assertStarted(IntentForResult started, Class<?> screen, int request, int flavour) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        assertEquals(flavour, started.intent.getIntExtra("IntentFlavour", -1));
        return started.intent;
    }

    private static Intent assertHome(Intent home) {
        assertEquals(ActivitySelectBeer.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertEquals("END", home.getStringExtra("FROM"));
        // Only the extra's presence is checked here; callers check its value where it matters.
        assertTrue(home.hasExtra("IsFromInterstitial"));
        return home;
    }
}
