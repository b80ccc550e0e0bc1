/*
 * Checks that AppInitializer.initialize picks the recording mode on the first start only. A first
 * run leaves Overlay in the preferences and stores 204 as settingsVersionCode, and a second run
 * keeps a mode that was chosen in between.
 */
package startup;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.RecordingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void choosesTheRecordingModeOnTheFirstStartOnly() {
        Application app = RuntimeEnvironment.getApplication();
        CommonPreferences prefs = new CommonPreferences(app);
        AppInitializer.initialize(app, false);
        assertEquals(RecordingMode.Overlay, RecordingMode.fromPreferences(prefs));
        assertEquals(204, prefs.getLong("settingsVersionCode", 0));

        // Notification is written between the two runs, so a second initialize that reset the mode
        // would show up as Overlay and fail the check.
        RecordingMode.Notification.applyTo(prefs);
        AppInitializer.initialize(app, false);
        assertEquals(RecordingMode.Notification, RecordingMode.fromPreferences(prefs));
    }
}
