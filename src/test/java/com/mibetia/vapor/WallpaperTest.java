/*
 * Drives the wallpaper flow end to end under Robolectric with native graphics: from the connected
 * main screen through settings to the background screen, it picks slot M2, answers the camera and
 * crop requests with generated bitmaps and checks the crop is stored as a PNG. It then confirms,
 * acknowledges the first frame on the device's behalf and checks that the image leaves as three
 * data frames, that a success dialog shows, and that leaving the screen releases its wake lock and
 * receivers.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mibetia.vapor.stub.MediaStoreStandIn;
import com.mibetia.vapor.ui.MainActivity;
import com.mibetia.vapor.ui.SetDeviceBackgroundActivity;
import com.mibetia.vapor.ui.SettingActivity;
import com.mibetia.vapor.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Each pixel gets a colour from its position (red base+4y+x, green 0x40+y, blue 0x80+x), so a
     * moved pixel or swapped byte changes the expected data; with size 4 and base 0x10, red runs
     * 0x10 to 0x1F.
     */
    private static Bitmap picture(int size, int base) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                b.setPixel(x, y, Color.rgb(base + 4 * y + x, 0x40 + y, 0x80 + x));
            }
        }
        return b;
    }

    /**
     * Plays the outside app for the next pending request: checks its action, returns RESULT_OK
     * with the bitmap in the "data" extra, then idles so the screen handles it before the next
     * step.
     */
    private static void answer(Activity screen, String action, Bitmap bitmap) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        Phone.idle();
    }

    @Test
    public void croppedPhotoIsSavedAndSentInChunksAfterTheDeviceAcks() throws Exception {
        new File("/sdcard").mkdirs();
        File png = new File("/sdcard/laisimo/M2.png");
        // Deleted first so the later read can only see a file written during this run.
        png.delete();
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(media);
        Phone phone = new Phone();
        MainActivity main = phone.connect();
        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = Phone.next(main);
        settings.findViewById(R.id.setWallPaper_LinearLayout).performClick();
        ActivityController<SetDeviceBackgroundActivity> screen = Robolectric.buildActivity(
                SetDeviceBackgroundActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        SetDeviceBackgroundActivity wall = screen.get();
        TextView slot = wall.findViewById(R.id.select_image);
        // At most four clicks on next, stopping once the label reads M2; the assert below fails if
        // it never does.
        for (int i = 0; i < 4 && !"M2".contentEquals(slot.getText()); i++) {
            wall.findViewById(R.id.next_relativelayout).performClick();
        }
        assertEquals("M2", slot.getText().toString());

        wall.findViewById(R.id.display_select_image).performClick();
        Phone.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_linear).performClick();
        Phone.idle();
        answer(wall, "android.media.action.IMAGE_CAPTURE", picture(8, 0));
        Bitmap crop = picture(4, 0x10);
        answer(wall, "com.android.camera.action.CROP", crop);
        // sameAs compares size, config and pixels, so the PNG must hold the crop exactly.
        try (FileInputStream in = new FileInputStream(png)) {
            assertTrue(crop.sameAs(BitmapFactory.decodeStream(in)));
        }

        wall.findViewById(R.id.photos_confirm).performClick();
        Phone.idle(50);
        assertArrayEquals(Phone.frame(0x02, 0x24, 0x01, 0x01, 0x02), phone.lastFrame());
        // Writes before this index are left out, so only the frames sent after the ack are
        // checked.
        int start = phone.vaporizer.written().size();
        phone.receive(0x02, 0x24, 0x00, 0x03, 'A', 'C', 'K');
        // Polls for up to five seconds, sleeping and running queued work in turns, until the
        // completion dialog exists.
        for (long end = System.currentTimeMillis() + 5000; Utils.myDialog == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
            Phone.idle(30);
        }

        List<byte[]> sent = phone.vaporizer.written();
        sent = sent.subList(start, sent.size());
        assertEquals(3, sent.size());
        // The 48 image bytes (4×4 pixels × 3) go out 16 per chunk, pixels row by row, each as
        // blue, green, red; index 0 stays 0, 1 is the chunk number and 2 is 2. For byteNo 17
        // (chunk 2, i 1): pixel (1,1), 17 % 3 = 2 picks red, 0x10 + 4 + 1 = 0x15.
        for (int n = 1; n <= 3; n++) {
            int[] head = new int[19];
            head[1] = n;
            head[2] = 2;
            for (int i = 0; i < 16; i++) {
                int byteNo = (n - 1) * 16 + i;
                int pixel = crop.getPixel(byteNo / 3 % 4, byteNo / 12);
                head[3 + i] = new int[] { Color.blue(pixel), Color.green(pixel), Color.red(pixel) }[byteNo % 3];
            }
            assertArrayEquals("chunk " + n, Phone.frame(head), sent.get(n - 1));
        }
        Dialog done = Utils.myDialog;
        assertTrue(done.isShowing());
        ArrayList<View> text = new ArrayList<View>();
        done.getWindow().getDecorView().findViewsWithText(text, wall.getString(R.string.transfer_image_success), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.pause().stop().destroy(); // left before the result is closed
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Receivers declared inside the screen's class have it as their enclosing class, so none
        // of them may still be registered after destroy.
        for (ShadowApplication.Wrapper w : shadowOf(phone.app).getRegisteredReceivers()) {
            assertNotSame(SetDeviceBackgroundActivity.class, w.getBroadcastReceiver().getClass().getEnclosingClass());
        }
    }
}
