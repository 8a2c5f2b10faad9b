package com.mibetia.vapor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mibetia.vapor.stub.VaporizerStandIn;
import com.mibetia.vapor.ui.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's part for the tests: radio on, App created with its BLE service bound, the launcher
 * opened and the vaporizer stand-in nearby. Screens open the way the app starts them.
 */
public final class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public final VaporizerStandIn vaporizer;

    /** A fresh app process: App's device store and the live main screen start unset. */
    public Phone() {
        try {
            Field kv = App.class.getDeclaredField("mKV");
            kv.setAccessible(true);
            kv.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity.inst = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        idle();
        vaporizer = new VaporizerStandIn("00:11:22:33:44:55", "Vapor-01", 0x5301);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One finger event of the given MotionEvent action at x, y on the view. */
    public static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Opens the launcher activity and lets its first scan start. */
    public Activity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        idle(600);
        return screen;
    }

    /** Launches, lets the vaporizer advertise, taps it and waits until READ_ALL has gone out. */
    public MainActivity connect() throws ClassNotFoundException {
        Activity scan = launch();
        vaporizer.advertise();
        idle();
        ListView list = scan.findViewById(R.id.mList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MainActivity main = next(scan);
        idle(300);
        return main;
    }

    /** Creates and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T screen = (T) Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return screen;
    }

    /** The frame the device received last. */
    public byte[] lastFrame() {
        List<byte[]> frames = vaporizer.written();
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** A 20-byte frame that starts with the given bytes. */
    public static byte[] frame(int... head) {
        byte[] f = new byte[20];
        for (int i = 0; i < head.length; i++) {
            f[i] = (byte) head[i];
        }
        return f;
    }

    /** Sends a frame from the device and lets the app handle it. */
    public void receive(int... head) {
        vaporizer.send(frame(head));
        idle();
    }
}
