package org.brivelor.app.weather;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherApplicationTest {

    @Test
    public void manifestApplicationClassStarts() {
        // Robolectric builds the manifest's application class and runs its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WeatherApplication);
    }
}
