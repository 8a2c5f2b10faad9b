/*
 * Runs under Robolectric with native graphics, so drawing the decor view yields real pixels. The
 * phone launches the app, phone.vaporizer advertises, and Phone.idle is called before the list is
 * read. Each row of the mList adapter is cast to a BluetoothDevice, which holds as long as that
 * adapter lists devices.
 */
package com.mibetia.vapor;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start harness: does the phone's part (radio on, App created, launcher opened), lets the
 * vaporizer stand-in advertise, prints what the scan screen lists and saves target/scan-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        Activity screen = phone.launch();
        phone.vaporizer.advertise();
        Phone.idle();

        ListView list = screen.findViewById(R.id.mList);
        System.out.println(screen.getClass().getName() + " lists " + list.getAdapter().getCount() + " device(s):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BluetoothDevice device = (BluetoothDevice) list.getAdapter().getItem(i);
            System.out.println("  " + device.getName() + "  " + device.getAddress());
        }

        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working folder, and the target folder must already exist or
        // opening the stream throws.
        File png = new File("target/scan-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
