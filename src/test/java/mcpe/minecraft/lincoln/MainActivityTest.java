/*
 * Robolectric tests of the launcher screen's video buttons, policy link and maps counter, each on
 * a fresh MainActivity. click performs a click, drains the main looper and reads back the next
 * started activity as its action and address, or null when nothing started. installBrowser
 * registers a fake activity for https VIEW intents, so the same clicks are checked before and
 * after a handler exists.
 */
package mcpe.minecraft.lincoln;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mcpe.minecraft.lincoln.lincolnviews.LincolnMapsCountView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The action and address each install panel's play button is expected to start once a browser
     * is present; all three panels share this one video.
     */
    private static final String VIDEO = "android.intent.action.VIEW https://www.youtube.com/watch?v=pmafkBPrHMI";
    private static final int[] INSTALL_PANELS =
            {R.id.view_install_addon, R.id.view_install_map, R.id.view_install_mode};

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void installBrowser() throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // queryIntentActivities with MATCH_DEFAULT_ONLY returns only activities whose filter has
        // CATEGORY_DEFAULT, so without this category the fake browser would not count as present.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    /** Clicks the button and returns the action and address of the activity it started, if any. */
    private String click(View button) {
        button.performClick();
        // Idling the main looper runs anything the click posted before the started activity is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getDataString();
    }

    private View button(int panelId, int buttonId) {
        return activity.findViewById(panelId).findViewById(buttonId);
    }

    @Test
    public void playButtonsOpenTheVideoOnlyWhenABrowserIsPresent() throws Exception {
        for (int panel : INSTALL_PANELS) {
            assertNull(click(button(panel, R.id.btn_play)));
        }
        installBrowser();
        for (int panel : INSTALL_PANELS) {
            assertEquals(VIDEO, click(button(panel, R.id.btn_play)));
        }
    }

    @Test
    public void policyLinkOpensOnlyWithABrowserAndWhileAttached() throws Exception {
        View policy = activity.findViewById(R.id.view_policy_link);
        View link = policy.findViewById(R.id.btn_lincoln_link_policy);
        assertNull(click(link));
        installBrowser();
        assertEquals("android.intent.action.VIEW https://privacy-policy.example/app", click(link));
        ((ViewGroup) policy.getParent()).removeView(policy);
        assertNull(click(link));
    }

    @Test
    public void mapsCounterShowsTitleAndCount() {
        LincolnMapsCountView counter = activity.findViewById(R.id.view_maps_count);
        counter.setTitle(R.string.app_name);
        counter.setCount(1200);
        assertEquals("1200", ((TextView) counter.findViewById(R.id.txt_count)).getText().toString());
        // A negative count is shown as given, and setting the count leaves the earlier title in
        // place.
        counter.setCount(-3);
        assertEquals("Lincoln", ((TextView) counter.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("-3", ((TextView) counter.findViewById(R.id.txt_count)).getText().toString());
    }
}
