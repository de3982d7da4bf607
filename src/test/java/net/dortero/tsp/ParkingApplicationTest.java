/*
 * Checks under Robolectric that the manifest's application class has done its process setup before
 * any test code runs: the singleton instance, the database version, the image loader and the
 * connection options it fills in.
 */
package net.dortero.tsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.duohuo.dhroid.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the host starts the process through the manifest's application class. */
@RunWith(RobolectricTestRunner.class)
public class ParkingApplicationTest {

    @Test
    public void hostRunsTheProcessSetup() {
        // getInstance must return the very Application object Robolectric created, which shows the
        // setup ran in that object and not in a second instance.
        assertSame(RuntimeEnvironment.getApplication(), ParkingApplication.getInstance());
        assertEquals(2, Const.DATABASE_VERSION);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("admin", ParkingApplication.options.getUserName());
        assertFalse(ParkingApplication.options.isCleanSession());
        assertEquals(10, ParkingApplication.options.getConnectionTimeout());
        assertEquals(20, ParkingApplication.options.getKeepAliveInterval());
    }
}
