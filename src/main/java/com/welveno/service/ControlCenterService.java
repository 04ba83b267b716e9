/*
 * Long-running overlay service. onCreate adds a thin handle window and, when enabled, a foreground
 * notification. Touching the handle builds a full-screen ControlCenterLayout once and adds it to
 * the window each time. Its background is a dim, or a blurred capture of the screen when
 * onStartCommand has stored a projection grant. Preference changes redraw the handle or toggle the
 * notification, and onDestroy removes every window and stops the projection.
 */
package com.welveno.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welveno.intro.SplashActivity;
import com.aybiphonex.ios.control.center.R;

import unnamed.ControlCenterLayout;

/**
 * Draws the handle over other apps, on the edge, in the size and colour the settings store, and
 * opens the control panel over the whole screen when the handle is touched.
 */
public class ControlCenterService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Written by ProjectionActivity and read back in onStartCommand.
     */
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_PROJECTION_DATA = "projection_data";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "control_center";
    /**
     * The handle's length along its edge; size sets only its thickness.
     */
    private static final int HANDLE_LENGTH_DP = 160;
    // Scale of the captured frame that, scaled back up, makes the blur
    private static final int BLUR_FACTOR = 16;

    private WindowManager windowManager;
    private SharedPreferences preferences;
    private View handle;
    private MediaProjection projection;
    private ControlCenterLayout panel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only later changes fire it, and onDestroy unregisters it first.
        preferences.registerOnSharedPreferenceChangeListener(this);
        handle = new View(this);
        // Only ACTION_DOWN opens the panel. Returning true consumes the rest of the gesture, so
        // nothing beneath sees it.
        handle.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                openPanel();
            }
            return true;
        });
        try {
            // This fails without draw-over-apps access, and the service then carries on to the
            // notification with no handle shown.
            windowManager.addView(handle, handleParams());
        } catch (Throwable ignored) {
        }
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A screen capture grant from ProjectionActivity
        if (intent != null && intent.hasExtra(EXTRA_PROJECTION_DATA)) {
            try {
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The result code comes from ProjectionActivity, which only forwards RESULT_OK.
                projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0),
                        (Intent) intent.getParcelableExtra(EXTRA_PROJECTION_DATA));
            } catch (Throwable ignored) {
            }
        }
        // START_STICKY lets the system restart the service after it is killed, with a null intent,
        // hence the null check.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        try {
            windowManager.removeView(handle);
        } catch (Throwable ignored) {
        }
        // The panel may be built but not attached, since the back listener removes it after use.
        if (panel != null && panel.isAttachedToWindow()) {
            windowManager.removeView(panel);
        }
        if (projection != null) {
            projection.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // These are the keys HandleSettingsActivity writes; handleParams both repaints and re-lays
        // out the handle.
        if ("position".equals(key) || "size".equals(key) || "color".equals(key)) {
            try {
                windowManager.updateViewLayout(handle, handleParams());
            } catch (Throwable ignored) {
            }
        } else if ("show_notification".equals(key)) {
            showNotification();
        }
    }

    /**
     * The handle's place: size dp thick along the edge given by position (0 left, 1 right,
     * 2 bottom). Also paints the handle in its colour.
     */
    private WindowManager.LayoutParams handleParams() {
        int position = preferences.getInt("position", 2);
        float density = getResources().getDisplayMetrics().density;
        // Example: size 10 at density 3 gives 30 px thick and 480 px long. For position 2 that is
        // 480 wide by 30 high at the bottom centre; for 0 or 1 it is 30 wide by 480 high.
        int thickness = (int) (preferences.getInt("size", getResources().getInteger(R.integer.handle_size_default)) * density);
        int length = (int) (HANDLE_LENGTH_DP * density);
        // FLAG_NOT_FOCUSABLE also makes the window not touch-modal, so touches outside the handle
        // reach the apps below and key events are not taken.
        WindowManager.LayoutParams params = overlayParams(position == 2 ? length : thickness,
                position == 2 ? thickness : length, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        params.gravity = position == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : position == 1 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Painting here lets a colour change take the same updateViewLayout path as position and
        // size.
        handle.setBackgroundColor(preferences.getInt("color", getResources().getColor(R.color.handle_color_default)));
        return params;
    }

    private static WindowManager.LayoutParams overlayParams(int width, int height, int flags) {
        // From O on, overlay windows must use TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        return new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
    }

    /**
     * Opens the panel over the whole screen with the background chosen under preference_background:
     * "0" none, "1" light dim, "2" dark dim, "3" blurred screen while a capture grant is held.
     */
    private void openPanel() {
        // One panel, built at the first touch, is added again on each touch
        if (panel == null) {
            // Takes the handle position from the same key and default that handleParams uses.
            panel = new ControlCenterLayout(this, preferences.getInt("position", 2));
            panel.setOnBackKeyPressListener(() -> {
                try {
                    // Removing the panel keeps the object, so the next touch re-adds the same
                    // panel.
                    windowManager.removeView(panel);
                } catch (Throwable ignored) {
                }
            });
        }
        String background = preferences.getString("preference_background", "2");
        // "3" without a grant, or a capture that throws, falls through to the dim path and gets
        // the dark dim.
        if ("3".equals(background) && projection != null) {
            try {
                captureBlur(panel);
                // captureBlur shows the panel itself once a frame arrives, so returning here keeps
                // it from being shown twice.
                return;
            } catch (Throwable ignored) {
            }
        }
        // "0" keeps none: the panel drops its background when it leaves the window
        if (!"0".equals(background)) {
            // Black with alpha 0x40 for "1", and with alpha 0x99 for any other value except "0".
            panel.setBackgroundColor("1".equals(background) ? 0x40000000 : 0x99000000);
        }
        showPanel(panel);
    }

    private void showPanel(ControlCenterLayout panel) {
        try {
            // Without FLAG_NOT_FOCUSABLE the panel takes focus, which lets it receive the back
            // key.
            windowManager.addView(panel, overlayParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN));
        } catch (Throwable ignored) {
            // Already shown
        }
    }

    /**
     * Captures one frame of the screen, scales it down and back up as the panel's background, then
     * shows the panel.
     */
    private void captureBlur(ControlCenterLayout panel) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The reader holds at most one image; the virtual display mirrors the screen into its
        // surface.
        ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        VirtualDisplay display = projection.createVirtualDisplay("blur", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        // A null handler delivers the callback on the calling thread's looper, here the main
        // thread that handled the touch.
        reader.setOnImageAvailableListener(imageReader -> {
            try (Image image = imageReader.acquireLatestImage()) {
                Image.Plane plane = image.getPlanes()[0];
                // Rows can be padded past the width, so the bitmap width is rowStride /
                // pixelStride to match the buffer. A stride of 4352 bytes at 4 bytes per pixel,
                // for example, gives 1088 pixels.
                Bitmap frame = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                frame.copyPixelsFromBuffer(plane.getBuffer());
                // On a 1080 by 2340 screen the frame shrinks to 67 by 146 and is stretched back,
                // which blurs it.
                Bitmap small = Bitmap.createScaledBitmap(frame, width / BLUR_FACTOR, height / BLUR_FACTOR, true);
                panel.setBackground(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(small, width, height, true)));
            } catch (Throwable ignored) {
            }
            // Reached even when the image is null or the copy throws, so the display and reader
            // are freed and the panel is shown either way.
            display.release();
            imageReader.close();
            showPanel(panel);
        }, null);
    }

    /**
     * While show_notification is on the service runs in the foreground with a notification that
     * opens the settings.
     */
    private void showNotification() {
        // Off by default. stopForeground(true) also removes the notification and does nothing when
        // the service is not in the foreground.
        if (!preferences.getBoolean("show_notification", false)) {
            stopForeground(true);
            return;
        }
        Notification.Builder builder;
        // Notification channels exist from O on; creating the same id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // FLAG_IMMUTABLE exists from M on; older versions pass no flags.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The same NOTIFICATION_ID is used each time, so a repeat call replaces the notification
        // instead of adding one.
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_brightness)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_text))
                .setContentIntent(open)
                .build());
    }
}
