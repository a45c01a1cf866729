package de.ralvolin.app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.elreno.shared.InitializationKt;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScanQRTest {

    private static final String ROOM = "https://rooms.example/ws/raumURL?standort=UHG&bauteil=C&etage=1&raumnr=201";
    private static final String ROUTE = "https://rooms.example/ws/raumURL?&share=true&standort=UHG&bauteil=C"
            + "&etage=0&raumnr=110/fromto/standort=UHG&bauteil=C&etage=1&raumnr=201";

    /** The start page's camera opens the scanner; a scanned route fills start and destination. */
    @Test
    public void scannedRouteFillsTheStartPage() {
        MainActivity main = AppHost.startMain();
        IntentForResult request = openScanner(main, R.id.startpage_cd_qr);
        assertEquals(ScanQRActivity.class.getName(), request.intent.getComponent().getClassName());

        // the scanner shows the stored choice; its back button returns the choice made there
        ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class, request.intent).setup().get();
        RadioGroup choice = scanner.findViewById(R.id.qr_radiogroup);
        assertEquals(choice.getChildAt(0).getId(), choice.getCheckedRadioButtonId());
        choice.check(choice.getChildAt(1).getId());
        scanner.findViewById(R.id.buttonBack).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(1, shadowOf(scanner).getResultIntent().getIntExtra("SAVED_QR_RADIO_BUTTON_INDEX", 0));

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result(ROUTE + "\n", 0));
        AppHost.settle();
        assertEquals("C0-110", text(main, R.id.startpage_edit_from));
        assertEquals("C1-201", text(main, R.id.startpage_edit_to));
    }

    /** On first use the scanner asks for the camera; granted in the dialog, the back camera starts. */
    @Test
    public void cameraStartsOnceItIsGranted() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        ActivityController<ScanQRActivity> scanner = Robolectric.buildActivity(ScanQRActivity.class).setup();
        // the screen creates the preview's surface
        SurfaceView preview = scanner.get().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        assertNotNull(shadowOf(scanner.get()).getLastRequestedPermission());

        // the dialog pauses the scanner and keeps its surface
        shadowOf(scanner.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.pause().resume();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** On the map a scanned room is searched; a wrong format and the browser choice. */
    @Test
    public void scannedRoomOpensOnTheMapOrInTheBrowser() {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 2);
        scan(main, ROOM, 0);
        assertEquals("C1-201", text(main, R.id.map_editText));
        assertEquals("1st floor", text(main, R.id.map_floorcounter));

        // a room number with a dash does not fit the link format
        scan(main, ROOM.replace("etage=1", "etage=-1"), 0);
        assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.qr_code_wrong_format)));

        // "open in browser": the link goes to the default browser
        addBrowser(main);
        scan(main, ROOM, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ROOM, opened.getDataString());
        assertEquals("org.example.browser", opened.getPackage());
    }

    /** A code scanned while the backend loads (as on each start of the main page) is handled once it is ready, and only once. */
    @Test
    public void codeScannedWhileTheBackendLoadsIsHandledOnce() {
        MainActivity main = AppHost.startMain();
        addBrowser(main);
        InitializationKt.initializeAndroid(main, main.getApplication());
        main.openFragmentAndForceReload(1);
        main.getSupportFragmentManager().executePendingTransactions();
        IntentForResult request = openScanner(main, R.id.startpage_cd_qr);
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result(ROOM, 1));
        AppHost.waitFor(() -> Backend.navigation.isReady() && Backend.inputMapper.isReady());
        AppHost.settle();
        assertEquals(ROOM, shadowOf(main).getNextStartedActivity().getDataString());

        // page 12 and back: the start page does not handle the old code again
        main.findViewById(R.id.startpage_edit_from).performClick();
        AppHost.settle();
        main.onBackPressed();
        AppHost.settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The default browser, which "open in browser" asks for. */
    private static void addBrowser(MainActivity main) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")), browser);
    }

    /** Taps a page's camera button with the camera allowed and returns the scanner request. */
    private static IntentForResult openScanner(MainActivity main, int button) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Scans a code from the map page: the camera button, then the scanner's result. */
    private static void scan(MainActivity main, String code, int choice) {
        shadowOf(main).receiveResult(openScanner(main, R.id.map_qr_code).intent, Activity.RESULT_OK, result(code, choice));
        AppHost.settle();
    }

    /** The result the scanner returns for a code and the choice made in it. */
    private static Intent result(String code, int choice) {
        return new Intent().putExtra("barcodeData", code).putExtra("SAVED_QR_RADIO_BUTTON_INDEX", choice);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
