package com.mibetia.vapor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mibetia.vapor.stub.VaporizerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(Looper.getMainLooper()).idle();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();

        VaporizerStandIn vaporizer = new VaporizerStandIn("00:11:22:33:44:55", "Vapor-01", 0x5301);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        vaporizer.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.mList);
        System.out.println("Scan screen (" + name + ") lists " + list.getAdapter().getCount() + " device(s):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BluetoothDevice device = (BluetoothDevice) list.getAdapter().getItem(i);
            System.out.println("  " + device.getName() + "  " + device.getAddress());
        }

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/scan-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
