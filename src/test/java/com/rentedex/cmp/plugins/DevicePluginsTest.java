/*
 * Drives the device-facing Cordova plugins under Robolectric. Each test builds its arguments as
 * the JSON array a page would send, calls a plugin action through a PluginCaller, then checks the
 * returned PluginResult or the state of the shadowed Android services: started intents, network,
 * location or contacts. setUp gives every test a fresh activity, so started intents and shadow
 * settings don't carry from one test to the next. Location and contact answers depend on data the
 * test feeds in, so those tests set up the shadows or a provider first and read the answer
 * afterwards.
 */
package com.rentedex.cmp.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plugins that hand a page's request on to the device: e-mail, phone, network, location.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    /**
     * Rebuilt in setUp for each test; its activity is the one whose shadow records started intents
     * and whose system services the tests configure.
     */
    private PluginCaller caller;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle up to resumed, so plugins get a live
        // activity that can start intents.
        caller = new PluginCaller(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void sendEmailOpensAMailChooserForTheReceiver() throws Exception {
        // The argument is a one-element JSON array holding an object; the Chinese subject and body
        // check that non-ASCII text reaches the intent extras unchanged.
        caller.call("EmailPlugin", "sendEmail",
                "[{\"receiver\":\"li@example.com\",\"subject\":\"周报\",\"bodystr\":\"本周工作\"}]");
        // getNextStartedActivity pops the first intent the activity started, here the chooser,
        // whose EXTRA_INTENT holds the actual mail intent.
        Intent chooser = shadowOf(caller.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The receiver travels in the mailto: data URI rather than in an extra.
        assertEquals("mailto:li@example.com", mail.getDataString());
        assertEquals("周报", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("本周工作", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void callOpensTheDialerWithTheNumber() throws Exception {
        PluginResult result = caller.call("CallPhone", "call", "[{\"phonenumber\":\"13800000001\"}]");
        // Statuses are compared by ordinal because PluginResult.getStatus returns an int.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Intent dial = shadowOf(caller.activity).getNextStartedActivity();
        // ACTION_DIAL only fills in the number without placing the call, so the test grants no
        // call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void callWithAnEmptyNumberIsRefused() throws Exception {
        PluginResult result = caller.call("CallPhone", "call", "[{\"phonenumber\":\"\"}]");
        // An empty phonenumber is answered with ERROR, and its message is a JSON object whose code
        // is 30002.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals(30002, new JSONObject(result.getMessage()).getInt("code"));
    }

    @Test
    public void getInfoReportsTheWifiAddresses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) caller.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active, connected network, so the expected addresses below come from
        // the Wi-Fi DHCP info.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x6401A8C0;   // 192.168.1.100, lowest byte first as Android keeps it
        dhcp.gateway = 0x0101A8C0;     // 192.168.1.1
        dhcp.dns1 = 0x08080808;        // 8.8.8.8
        WifiManager wifi = (WifiManager) caller.activity.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);

        PluginResult result = caller.call("NetInfoPlugin", "getInfo", "[]");
        JSONObject info = new JSONObject(result.getMessage());
        assertEquals("192.168.1.100", info.getString("lanip"));
        // The gateway is reported under wanip, so the test ties that key to the DHCP gateway.
        assertEquals("192.168.1.1", info.getString("wanip"));
        assertEquals("8.8.8.8", info.getString("dnsip"));
    }

    @Test
    public void getInfoOnAMobileNetworkReportsAnIpv4AddressOfThisDevice() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) caller.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a mobile network active there is no DHCP info to compare with, so lanip is checked
        // against the real interfaces of the machine running the test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        String lanip = new JSONObject(caller.call("NetInfoPlugin", "getInfo", "[]").getMessage()).getString("lanip");
        InetAddress address = InetAddress.getByName(lanip);
        assertTrue(lanip, address instanceof Inet4Address);
        // getByInetAddress returns null when no local interface holds the address, so the reported
        // IPv4 address must belong to this machine.
        assertNotNull(lanip, NetworkInterface.getByInetAddress(address));
    }

    @Test
    public void getLocationAnswersTheFixOfThePhone() throws Exception {
        // Fine location is granted before the call, because the location request is made during
        // that call.
        shadowOf(caller.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The call returns before any fix exists; its answer arrives later and is read with
        // last().
        caller.call("AMapLocationPlugin", "getLocation", "[]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        // simulateLocation hands the fix to listeners registered with the shadowed
        // LocationManager. Idling the main looper then runs the callbacks posted to it, and only
        // after that does the plugin's answer exist.
        shadowOf((LocationManager) caller.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        JSONObject coordinate = new JSONObject(caller.last().getMessage()).getJSONObject("coordinate");
        // A delta of 0 demands exact doubles, so the coordinates must pass through the JSON
        // unchanged.
        assertEquals(39.9087, coordinate.getDouble("latitude"), 0);
        assertEquals(116.3975, coordinate.getDouble("longitude"), 0);
    }

    @Test
    public void findPhoneNumberAnswersTheNumberOfTheNamedContact() throws Exception {
        // A provider registered for the contacts authority answers every query the plugin makes.
        // The contacts URI gets the list of names, and any other URI gets a phone row.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                    MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                    people.addRow(new Object[]{"1", "张三"});
                    people.addRow(new Object[]{"2", "李四"});
                    return people;
                }
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The number is built from the text after the first '=' in the selection. A
                // selection ending in =2 yields 13800000002, the number expected for the contact
                // with id 2.
                phones.addRow(new Object[]{"1380000000" + selection.substring(selection.indexOf('=') + 1)});
                return phones;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
        PluginResult result = caller.call("CallPhone", "findPhoneNumber", "[{\"phonename\":\"李四\"}]");
        assertEquals("13800000002", new JSONArray(result.getMessage()).getJSONObject(0).getString("phonenumber"));

        // a name that no contact has is answered too
        PluginResult none = caller.call("CallPhone", "findPhoneNumber", "[{\"phonename\":\"王五\"}]");
        // An unknown name gets the same ERROR with code 30002 as an empty phone number.
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.getStatus());
        assertEquals(30002, new JSONObject(none.getMessage()).getInt("code"));
    }
}
