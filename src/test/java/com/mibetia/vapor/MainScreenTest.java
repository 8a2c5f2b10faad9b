package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mibetia.vapor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void tapOnListedDeviceConnectsAndReadsAll() throws Exception {
        Phone phone = new Phone();
        MainActivity main = phone.connect();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Phone.frame(0x03, 0x14), phone.lastFrame());
    }
}
