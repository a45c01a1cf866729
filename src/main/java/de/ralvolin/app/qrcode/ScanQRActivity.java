/*
 * Scans a QR code with the camera and hands its text back to the calling activity as a result.
 * onCreate wires the back and settings buttons and restores which QR option radio button is
 * checked from the launching intent. onResume builds a QR-only detector and a camera source, then
 * attaches a surface callback that starts the camera once the surface exists and camera permission
 * is granted. The first detection sets a result with the code's raw text and the radio position
 * and finishes; the back button returns only the radio position. onPause releases the camera
 * source, so each resume builds a fresh one.
 */
package de.ralvolin.app.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.app.startpage.StartpageFragment;

import java.io.IOException;

/**
 * The ScanQRActivity uses Androids Vision Libary
 */
public class ScanQRActivity extends AppCompatActivity {
    /**
     * Extra key used both ways: read from the launching intent to preselect a radio button, and
     * written into both kinds of result intent.
     */
    public static final String KEY_SAVED_QR_RADIO_BUTTON_INDEX = "SAVED_QR_RADIO_BUTTON_INDEX";
    /**
     * Extra key for the scanned code's raw text; only the detection result carries it, the
     * back-button result does not.
     */
    public static final String BARCODE_DATA_KEY = "barcodeData";
    /**
     * Request code sent with the camera permission request when the surface appears without the
     * permission.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Rebuilt on every onResume and released in onPause; the surface callback reads this field, so
     * it always acts on the current instance.
     */
    private CameraSource cameraSource;
    private ScrollView qrSettingsScrollView;
    private RadioGroup qrRadioGroup;
    private SurfaceView surfaceView;
    /**
     * Kept so the next onResume can remove this callback before adding its own.
     */
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Set and cleared by the surface callback; lets onResume start the camera when the surface
     * outlived a pause.
     */
    private boolean surfaceExists;
    /**
     * Child position of the checked radio button within the group, not its view id; returned in
     * every result.
     */
    private int savedRadioIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(de.ralvolin.R.layout.qr_code_scanner);
        surfaceView = findViewById(de.ralvolin.R.id.surfaceView);

        FloatingActionButton fab_backSearchActivity = (FloatingActionButton) findViewById(de.ralvolin.R.id.buttonBack);
        IconicsDrawable iconicsDrawable_BackButton = new IconicsDrawable(getApplicationContext(), FontAwesome.Icon.faw_chevron_left).color(Color.BLACK);
        fab_backSearchActivity.setImageDrawable(iconicsDrawable_BackButton);
        fab_backSearchActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activityStartPage = new Intent(ScanQRActivity.this, StartpageFragment.class);
                activityStartPage.putExtra(KEY_SAVED_QR_RADIO_BUTTON_INDEX, savedRadioIndex);
                setResult(RESULT_OK, activityStartPage);
                finish();
            }
        });

        qrSettingsScrollView = (ScrollView) findViewById(de.ralvolin.R.id.qr_settings);
        FloatingActionButton fab_qrSettings = (FloatingActionButton) findViewById(de.ralvolin.R.id.buttonQRSettings);
        IconicsDrawable iconicsDrawable_QRSettings = new IconicsDrawable(getApplicationContext(), FontAwesome.Icon.faw_cog).color(Color.BLACK);
        fab_qrSettings.setImageDrawable(iconicsDrawable_QRSettings);
        fab_qrSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the settings panel; bringing the button to the front keeps it drawn
                // above the panel so it can close the panel again.
                if (qrSettingsScrollView.getVisibility() == View.VISIBLE) {
                    qrSettingsScrollView.setVisibility(View.INVISIBLE);
                } else {
                    qrSettingsScrollView.setVisibility(View.VISIBLE);
                    fab_qrSettings.bringToFront();
                }
            }
        });

        qrRadioGroup = (RadioGroup) findViewById(de.ralvolin.R.id.qr_radiogroup);
        qrRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedIndex) {
                // The listener receives the checked button's view id, so the button is looked up
                // and turned into its position; for example, the third button gives 2.
                RadioButton radio = (RadioButton) qrRadioGroup.findViewById(checkedIndex);
                savedRadioIndex = qrRadioGroup.indexOfChild(radio);
            }
        });

        // Tapping the camera preview closes the settings panel if it is open.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrSettingsScrollView.getVisibility() == View.VISIBLE) {
                    qrSettingsScrollView.setVisibility(View.INVISIBLE);
                }
            }
        });

        Intent intent = getIntent();
        // Defaults to position 0 when the launcher sent no index; the value must be a valid child
        // position, since getChildAt returns null past the group's children.
        savedRadioIndex = intent.getIntExtra(KEY_SAVED_QR_RADIO_BUTTON_INDEX, 0);
        ((RadioButton) qrRadioGroup.getChildAt(savedRadioIndex)).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Startet Kamera Anzeige auf SurfaceView. Callbacks werden aufgerufen wenn sich der Status der Kamera ändert.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // The detector is handed to the camera source, which feeds it preview frames; only QR
        // codes are decoded.
        cameraSource = new CameraSource
                .Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        // The callback of an earlier resume is dropped, so only this one acts on the surface.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceView
                .getHolder()
                .addCallback(surfaceCallback = new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // Marked before the permission check, so a later onResume can start the
                        // camera once permission is granted, even if this call only asked for it.
                        surfaceExists = true;
                        try {
                            //Entweder man hat die benötigen Berechtigungen
                            if (ActivityCompat.checkSelfPermission(ScanQRActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                cameraSource.start(surfaceView.getHolder());
                            }
                            //oder muss sie beantragen
                            else {
                                ActivityCompat.requestPermissions(ScanQRActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // The camera stops with the surface; a newly created surface starts it
                        // again through surfaceCreated.
                        surfaceExists = false;
                        cameraSource.stop();
                    }
                });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                //Liste aus gefundenen QR Codes
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                //Falls die Liste nicht leer  ist
                if (qrCodes.size() != 0) {
                    // Only the first of the detected codes is used, even when several are in view.
                    String text = qrCodes.valueAt(0).rawValue;

                    // The result intent carries the code text and the radio position; finishing
                    // right away ends scanning after the first hit.
                    Intent activityStartPage = new Intent(ScanQRActivity.this, StartpageFragment.class);
                    activityStartPage.putExtra(BARCODE_DATA_KEY, text);
                    activityStartPage.putExtra(KEY_SAVED_QR_RADIO_BUTTON_INDEX, savedRadioIndex);
                    setResult(RESULT_OK, activityStartPage);
                    finish();
                }
            }
        });
        // A pause that keeps the surface, e.g. behind the permission dialog, does not create it
        // again, so the camera is started on it here once it is allowed.
        try {
            if (surfaceExists && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here pairs with onResume building a new detector and camera source each time.
        cameraSource.release();
    }
}
