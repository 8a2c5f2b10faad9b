/*
 * Checks the scan screen that the launcher opens: its logo and animation, its tabs and the Timer
 * behind a scan, which advertisements it lists, what it stores for a vaporizer, the logo download
 * started from a stored company id, and the parser for the manufacturer part of a scan record.
 * Each test builds its own Phone, and one runs a local HTTP server as the logo host.
 */
package com.mibetia.vapor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.mibetia.vapor.service.LogoService;
import com.mibetia.vapor.stub.VaporizerStandIn;
import com.mibetia.vapor.ui.ScanActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private static int logoOf(Activity screen) {
        // Reads, through the Robolectric shadow, which drawable resource the title logo was
        // created from.
        return shadowOf(((ImageView) screen.findViewById(R.id.title_logo)).getDrawable()).getCreatedFromResId();
    }

    private static Timer clock(Activity scan) throws ReflectiveOperationException {
        // Reads the private timer field by reflection to reach the Timer of the current scan.
        Field timer = ScanActivity.class.getDeclaredField("timer");
        timer.setAccessible(true);
        return (Timer) timer.get(scan);
    }

    @Test
    public void launcherShowsTheScanScreen() throws Exception {
        Activity scan = new Phone().launch();
        assertTrue(scan instanceof ScanActivity);
        assertEquals(R.drawable.scan_activity_logo, logoOf(scan));
        assertTrue(scan.findViewById(R.id.scan).getAnimation().hasStarted());
        ViewFlipper flipper = scan.findViewById(R.id.mFlipper);
        scan.findViewById(R.id.about).performClick();
        // The about tab shows the flipper's third child.
        assertEquals(2, flipper.getDisplayedChild());
        // Taken before the tab switch so the test can check this Timer afterwards.
        Timer first = clock(scan);
        scan.findViewById(R.id.tab1).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so this passes
        // only if going back to the scan tab cancelled the first Timer; the message is shown when
        // it still runs.
        assertThrows("the first scan's ring clock still runs", IllegalStateException.class,
                () -> first.schedule(new TimerTask() {
                    public void run() {
                    }
                }, 60000));
    }

    @Test
    public void onlyVaporizersAreListedAndTheirCharacteristicsStored() throws Exception {
        Phone phone = new Phone();
        Activity scan = phone.launch();
        // A second advertiser with another company id and a changed byte 11 in its record; it must
        // not be listed.
        VaporizerStandIn band = new VaporizerStandIn("66:55:44:33:22:11", "Band", 0x5401);
        byte[] record = band.scanRecord();
        record[11] = 0x12;
        band.advertise(record);
        phone.vaporizer.advertise();
        Phone.idle();

        ListView list = scan.findViewById(R.id.mList);
        assertEquals(1, list.getAdapter().getCount());
        // Only phone.vaporizer is listed, and the list item is its BluetoothDevice.
        assertEquals(phone.vaporizer.device, list.getAdapter().getItem(0));
        // Finding a vaporizer flips to the list page, child 1.
        assertEquals(1, ((ViewFlipper) scan.findViewById(R.id.mFlipper)).getDisplayedChild());
        // The characteristic UUIDs and the company id, as hex text, are kept in preferences named
        // after the advertised name.
        SharedPreferences kv = scan.getSharedPreferences("Vapor-01", 0);
        assertEquals("FFE9", kv.getString("uuid_write", ""));
        assertEquals("FFE4", kv.getString("uuid_read", ""));
        assertEquals("5301", kv.getString("company_id", ""));
    }

    @Test
    public void storedCompanyIdFetchesItsLogoAndUpdatesOpenScreens() throws Exception {
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        List<String> asked = new ArrayList<String>();
        // Port 0 lets the system pick a free port; the handler records each path requested and
        // answers 200 with the four bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Phone phone = new Phone();
            // The logo base URL comes from the default preferences; the company id and .png are
            // appended to it, as the requested path below shows.
            PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                    .putString("logo_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/logo/").commit();
            Activity scan = phone.launch();
            phone.vaporizer.advertise();
            Phone.idle();

            Intent started = null;
            // Takes the last started intent aimed at LogoService and runs it on this thread with
            // handleIntent, because Robolectric does not run started services by itself.
            for (Intent i : shadowOf(phone.app).getAllStartedServices()) {
                if (LogoService.class.getName().equals(i.getComponent().getClassName())) {
                    started = i;
                }
            }
            assertNotNull(started);
            Robolectric.buildIntentService(LogoService.class, started).create().handleIntent();
            assertEquals("[/logo/5301.png]", asked.toString());
            // The response is written unchanged to logo_<id>.png in the app's files directory.
            assertArrayEquals(png, Files.readAllBytes(new File(phone.app.getFilesDir(), "logo_5301.png").toPath()));
            Phone.idle();
            // Once the main looper runs, the open scan screen shows R.drawable.dzy.
            assertEquals(R.drawable.dzy, logoOf(scan));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void manufacturerPayloadIsParsedFromTheAdvertisement() throws Exception {
        Phone phone = new Phone();
        byte[] payload = ScanActivity.getManufacturerData(phone.vaporizer.scanRecord());
        // The payload parsed from the vaporizer's own record is 18 bytes long.
        assertEquals(18, payload.length);
        assertEquals((byte) 0xE9, payload[7]);
        assertEquals(0x01, payload[11]);
        // A length that runs past the record, or a record too short to hold a type byte, gives
        // null.
        assertNull(ScanActivity.getManufacturerData(new byte[] { 5, (byte) 0xFF, 1, 2 }));
        assertNull(ScanActivity.getManufacturerData(new byte[] { 2 }));
        // The last case runs on its own thread with a five-second bound, so a parse that never
        // ends fails the test instead of hanging it.
        ExecutorService parser = Executors.newSingleThreadExecutor(job -> {
            Thread t = new Thread(job);
            t.setDaemon(true); // left behind should the parse never end
            return t;
        });
        // A leading length byte of 0xFF gives null and a toast whose text contains "parse error".
        assertNull(parser.submit(() -> ScanActivity.getManufacturerData(new byte[] { (byte) 0xFF, 0x09, 1, 2 })).get(5, TimeUnit.SECONDS));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("parse error"));
    }
}
