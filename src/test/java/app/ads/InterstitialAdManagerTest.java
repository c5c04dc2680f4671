/*
 * Checks under Robolectric that interstitial pacing never blocks a user action, and that each ad
 * type places its banner. The first test runs six actions per ad type against one home screen and
 * checks the resulting counter. The second rebuilds the screen for each type and inspects its
 * banner container.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private final SharedPreferences demo = RuntimeEnvironment.getApplication().getSharedPreferences("demo", 0);

    @Test
    public void everyActionReachesItsListenerWhileNoAdIsReadyAndTheCounterFollowsInterAdClick() {
        MyActivityHome home = Robolectric.buildActivity(MyActivityHome.class).setup().get();
        for (String type : new String[]{"0", "2", "3"}) {
            // Settings are cleared and rewritten before init, so each ad type starts from the same
            // interval of 3 and the same counter seed.
            demo.edit().clear().putString(AdConfig.AD_TYPE_KEY, type).putInt(AdConfig.INTER_AD_CLICK_KEY, 3).commit();
            InterstitialAdManager ads = InterstitialAdManager.getInstance();
            ads.init(home);
            int[] ran = {0};
            for (int action = 1; action <= 6; action++) {
                // With no ad loaded the callback must run at once, so ran equals action after
                // every call.
                ads.showInterstitialIfDue(home, () -> ran[0]++);
                assertEquals("type " + type + ", action " + action, action, ran[0]);
            }
            // seeded from Inter_Ad_Click - 2 = 1, one up per action; due (count % 3 == 0) at 3 and 6
            assertEquals(7, new AdConfig(home).getInterstitialCount());
        }
    }

    @Test
    public void smallAdPutsTheBannerOfTheAdTypeIntoTheScreensContainer() {
        for (String type : new String[]{"0", "2"}) {
            demo.edit().putString(AdConfig.AD_TYPE_KEY, type).commit();
            MyActivityHome home = Robolectric.buildActivity(MyActivityHome.class).setup().get();
            FrameLayout banner = home.findViewById(R.id.banner_container);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(1, banner.getChildCount());
            // Comparing instanceof with the type test makes each check two-sided: type "0" must
            // hold an AdView and no MaxAdView, and type "2" the reverse.
            assertTrue(type, banner.getChildAt(0) instanceof AdView == type.equals("0"));
            assertTrue(type, banner.getChildAt(0) instanceof MaxAdView == type.equals("2"));
        }
    }
}
