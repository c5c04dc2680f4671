/*
 * Robolectric smoke test that creating the splash activity brings up the MyApp application with a
 * non-null helper, and that every file under src/main/res/layout inflates through its generated
 * R.layout id.
 */
package com.misano.videodownload;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;


import com.misano.videodownload._activity.MyActivitySplash;
import com.misano.videodownload._activity.MyApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBuildTest {

    @Test
    public void launcherStartsWithTheApplicationAndEveryLayoutInflates() throws Exception {
        MyActivitySplash splash = Robolectric.buildActivity(MyActivitySplash.class).create().get();
        assertTrue(splash.getApplication() instanceof MyApp);
        assertNotNull(MyApp.getInstance().getHelper());

        LayoutInflater inflater = LayoutInflater.from(splash);
        FrameLayout parent = new FrameLayout(splash);
        // The relative path resolves against the working directory of the test run. Each file name
        // without .xml is looked up by reflection as a static field of R.layout, so a layout file
        // with no matching id fails with NoSuchFieldException.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            View view = inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false);
            assertNotNull(name, view);
        }
    }
}
