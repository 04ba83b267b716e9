/*
 * Runs a control panel: it inflates a layout of toggle tiles, brightness and volume sliders, a
 * music panel and expandable detail views, and acts as the one listener for their clicks, long
 * presses, touches, slider moves and start requests, switching on the source view's id. Sliders
 * work on a 0–255 scale; brightness is written straight through, while volume is rescaled to the
 * music stream's maximum index. Opening a detail view hides the main layout, and closing it brings
 * the main layout back; a full close plays an exit animation whose end calls hideAllPanels, which
 * hands the close to the OnBackKeyPressListener. A Handler timer hides everything after a minute
 * without interaction (five minutes after the flash detail view is closed), and a screen-state
 * receiver, held only while attached, dismisses on screen on or off. Preference changes swap the
 * music stub's layout or the exit animation type.
 */
package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welveno.activity.ChooseCalculatorSettings;
import com.welveno.activity.ChooseCameraSettings;
import com.welveno.activity.ChooseClockSettings;
import com.welveno.activity.LightActivity;
import com.welveno.activity.RequestPermissionActivity;
import com.welveno.customui.ConstraintLayoutAnimation;
import com.welveno.customui.ConstraintLayoutClickAnimation;
import com.welveno.customui.ConstraintLayoutCollapseExpand;
import com.welveno.customui.ImageViewClickAnimation;
import com.welveno.customui.RelativeLayoutClickAnimation;
import com.welveno.customui.VerticalSeekBar;
import com.welveno.view.AirplaneActionView;
import com.welveno.view.BluetoothActionView;
import com.welveno.view.BrightnessLayoutExpanded;
import com.welveno.view.CalculatorActionView;
import com.welveno.view.CameraActionView;
import com.welveno.view.ClockActionView;
import com.welveno.view.CustomActionView1;
import com.welveno.view.CustomActionView2;
import com.welveno.view.CustomActionView3;
import com.welveno.view.CustomActionView4;
import com.welveno.view.FlashActionView;
import com.welveno.view.FlashLayoutExpanded;
import com.welveno.view.MusicLayoutExpanded;
import com.welveno.view.MusicPanelLayout;
import com.welveno.view.RotateActionView;
import com.welveno.view.ScreenTimeOutLayout;
import com.welveno.view.SilentActionView;
import com.welveno.view.SoundModeLayoutExpanded;
import com.welveno.view.SyncActionView;
import com.welveno.view.TileFadeListener;
import com.welveno.view.WifiActionView;
import com.aybiphonex.ios.control.center.R;

/**
 * One instance is wired as the listener for every child view set up in setupViews, so each
 * callback switches on the source view's id; ids with no case fall through, and in onClick and
 * onLongClick that leaves only the hide timer restart.
 */
public final class ControlCenterLayout extends RelativeLayout
implements View.OnClickListener,
View.OnLongClickListener,
View.OnTouchListener,
Animation.AnimationListener,
PreferenceStore.PreferenceChangeListener,
ConstraintLayoutAnimation.OnSwipeListener,
ConstraintLayoutClickAnimation.OnSwipeListener,
ImageViewClickAnimation.OnSwipeListener,
RelativeLayoutClickAnimation.OnSwipeListener,
VerticalSeekBar.OnSeekBarChangeListener,
BrightnessLayoutExpanded.OnStartPermissionBrightnessListener,
CalculatorActionView.OnStartActivityListener,
CameraActionView.OnStartActivityListener,
ClockActionView.OnStartActivityListener,
CustomActionView1.OnStartActivityListener,
CustomActionView2.OnStartActivityListener,
CustomActionView3.OnStartActivityListener,
CustomActionView4.OnStartActivityListener,
FlashActionView.OnStartActivityListener,
MusicLayoutExpanded.OnStartActivityListener,
MusicLayoutExpanded.OnControlMusicListener,
MusicPanelLayout.OnStartActivityListener,
MusicPanelLayout.OnControlMusicListener,
ScreenTimeOutLayout.OnFinishedSetTimeoutListener {

    // Views cotains the values
    private VerticalSeekBar volumeSeekBar;
    /**
     * Both sliders report positions from 0 to seekBarMax; the brightness value goes to the
     * controller unchanged, while the volume value is rescaled to volumeMax steps in both
     * directions.
     */
    private VerticalSeekBar brightnessSeekBar;

    // Actions Views
    private AirplaneActionView airplaneAction;
    private SyncActionView syncAction;
    private WifiActionView wifiAction;
    private BluetoothActionView bluetoothAction;
    private RotateActionView rotateAction;
    private SilentActionView silentAction;
    /**
     * This tile is a plain click-animated layout rather than an action view: a click toggles
     * timeOutExpanded and hides the main layout, and a click on the expanded view toggles it and
     * restores the main layout.
     */
    private RelativeLayoutClickAnimation timeOutAction;
    private FlashActionView flashAction;
    private ClockActionView clockAction;
    private CalculatorActionView calculatorAction;
    private CameraActionView cameraAction;

    /**
     * Custom Actions.
     */
    private CustomActionView1 customAction1;
    private CustomActionView2 customAction2;
    private CustomActionView3 customAction3;
    private CustomActionView4 customAction4;

    // Timeout expanded
    private ConstraintLayoutCollapseExpand timeOutExpanded;
    /**
     * Lives inside timeOutExpanded and reports back to this class through the
     * OnFinishedSetTimeoutListener set in setupViews.
     */
    private ScreenTimeOutLayout screenTimeOutLayout;

    // Expanded layouts
    private BrightnessLayoutExpanded brightnessExpanded;
    /**
     * Each expanded view is shown in place of mainLayout, which is hidden when it opens and shown
     * again, with animation type 3, when it is closed by a click.
     */
    private SoundModeLayoutExpanded soundModeExpanded;
    /**
     * Opened by a long press on the flash tile, and only on devices reporting a camera flash;
     * closing it by a click arms the hide timer with flashHideDelay instead of hideDelay.
     */
    private FlashLayoutExpanded flashExpanded;

    // Music panel
    private MusicPanelLayout musicPanel;

    // Layouts contains the views
    private ConstraintLayoutAnimation mainLayout;
    /**
     * These two layouts serve as press feedback targets: onTouch scales them to 1.1 while their
     * slider is pressed and back to 1.0 on release.
     */
    private RelativeLayout brightnessLayout;
    private RelativeLayout volumeLayout;

    // Music expanded ViewStub
    private ViewStub musicExpandedStub;

    // Connection layout
    private ConstraintLayoutClickAnimation connectionsLayout;

    // Icons
    private AppCompatImageView volumeIcon;
    /**
     * The images shown are picked from slider progress by setIconBrightness and setIconVolume,
     * using fixed thresholds on the 0–255 scale.
     */
    private AppCompatImageView brightnessIcon;

    // Preferences
    private PreferenceStore preferences;

    // Controller
    private BrightnessController brightnessController;
    /**
     * Created in setupViews; if construction throws they stay null, and the slider change handlers
     * then skip writing any value.
     */
    private RingerController volumeController;

    // Log
    private String logTag = "RelativeLayoutEvent";

    // Animations
    private Animation slideLeftOutAnim;
    /**
     * Reloaded on every setupViews call and all given this class as AnimationListener, so the end
     * of any exit animation lands in onAnimationEnd and completes the close.
     */
    private Animation slideRightOutAnim;
    private Animation slideDownAnim;
    private Animation fadeOutAnim;

    // AnimateOnAttach
    private boolean animateOnAttach = true;

    // Animation type
    private int animationType = 3;

    // Volume max
    private int volumeMax = 10;
    /**
     * Shared scale for both sliders. The volume mapping divides first in integers, so with
     * volumeMax 15 each volume step is 255 / 15 = 17 progress units, and with the default 10 it is
     * 25.
     */
    private int seekBarMax = 255;

    // Hide delay
    private int hideDelay = 60000;
    /**
     * 60000 ms is one minute; the flash delay is 60000 * 5 = 300000 ms, five minutes, used only
     * when the flash expanded view is closed by a click.
     */
    private int flashHideDelay = 60000 * 5;

    // Context
    private Context context;

    // Orientation
    private int orientation = 1;

    /**
     * Keep a reference for the callback
     */
    private OnBackKeyPressListener backKeyListener;

    /**
     * Hide delay Handler
     */
    private Handler handler = new Handler();

    /**
     * Screen on and off dismiss the panel; its receiver is registered only while the panel is
     * attached.
     */
    private ScreenStateMonitor screenStateMonitor;

    /**
     * Hide delay Runnable
     */
    private Runnable hideRunnable = new Runnable() {
        // Fires only if no interaction restarted the timer within the delay, and then closes the
        // whole panel through hideAllPanels.
        @Override
        public void run() {
            hideAllPanels();
        }
    };

    /**
     * Order matters here: the preference listener and hide timer are set first, setupViews then
     * inflates and wires the children, and only after that is the screen receiver registered, so
     * screen events reach dismissPanel once the views exist. The animationType argument picks the
     * exit animation until a "position" preference change replaces it.
     */
    public ControlCenterLayout(final Context context, int animationType) {
        super(context);

        // Stored before setupViews runs, since setupViews passes this field to
        // mainLayout.setAnimationType when the main layout starts out hidden.
        this.animationType = animationType;
        this.context = context;

        // Get preference value
        preferences = PreferenceStoreFactory.create(this.context);

        // Register preference listener
        preferences.addPreferenceChangeListener(this);

        // Remove callbacks
        handler.removeCallbacks(hideRunnable);

        // Reset the hide timer
        handler.postDelayed(hideRunnable, hideDelay);

        // Setup everything
        setupViews();

        // Register a new screen state monitor
        screenStateMonitor = new ScreenStateMonitor(context);
        // Screen on and screen off both go to dismissPanel, so either change closes an open
        // expanded view or plays the exit animation.
        screenStateMonitor.listener = new ScreenStateMonitor.ScreenStateListener() {
            @Override public void onScreenOn() {
                dismissPanel();
            }

            @Override public void onScreenOff() {
                dismissPanel();
            }
        };
        // The receiver is an inner instance bound to this monitor and is registered with the
        // monitor's own context and filter. onDetachedFromWindow unregisters it and nulls the
        // field, and onAttachedToWindow treats that null as the signal to register a new one.
        screenStateMonitor.receiver = screenStateMonitor.new ScreenReceiver();
        if (screenStateMonitor.receiver != null) {
            screenStateMonitor.context.registerReceiver(screenStateMonitor.receiver,
                    screenStateMonitor.filter);
        }
    }

    /**
     * Starts the activity for manage a permission
     *
     * @param action Action permission flag
     */
    private void launchPermissionSettings(String action) {
        // FLAG_ACTIVITY_NEW_TASK is required because the stored context need not be an Activity.
        // The action string tells RequestPermissionActivity what to ask for; callers here pass
        // EXTRA_SETTINGS_PERMISSION or EXTRA_CAMERA_PERMISSION.
        hideAllPanels();
        Intent mIntent = new Intent(context, RequestPermissionActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(action);
        context.startActivity(mIntent);
    }

    /**
     * Returns 2 both when the key is absent and when reading throws; for the "position" key, 2
     * selects the slide-down exit animation.
     */
    private int readIntPreference(String key) {
        int value = 2;

        try {
            value = preferences.getInt(key, 2);
        } catch (Throwable ignored) {
        }

        return value;
    }

    /**
     * Returns false when the key is absent or reading throws, so a failing preference store leaves
     * the music expanded view set to the empty layout.
     */
    private boolean readBooleanPreference(String key) {
        boolean value = false;

        try {
            value = preferences.getBoolean(key, false);
        } catch (Throwable ignored) {
        }

        return value;
    }

    /**
     * Runs from the constructor, from onConfigurationChanged and from onAttachedToWindow after an
     * orientation change, so it begins with removeAllViews and rebinds every field and listener.
     * Inflation, lookups and controller creation sit in separate try blocks so one failing does
     * not skip the next, while the outer try stops the listener wiring at the first view that is
     * null.
     */
    private void setupViews() {
        // Throws an exception
        try {
            // Get the orientation
            orientation = getResources().getConfiguration().orientation;

            // Throws an exception if inflate fails
            try {
                // Remove views when is called the 2nd time (when orientation change preferences changes)
                removeAllViews();

                // Inflate the control panel
                LayoutInflater.from(context).inflate(R.layout.control_layout, this, true);
            } catch (Throwable ignored) {
            }

            // Throws an exception if findViewById fails
            try {
                // Get this view id's
                setId(R.id.root_layout);

                // Fade in the background and content
                if (animateOnAttach) setAlpha(0.0f);

                // If the background clicked dismiss the panel
                setOnClickListener(this);

                // Get the slider
                mainLayout = (ConstraintLayoutAnimation) findViewById(R.id.main_layout_control);

                // Get music panel layout
                musicPanel = (MusicPanelLayout) findViewById(R.id.music_control_panel);

                // Get the action buttons layout
                airplaneAction = (AirplaneActionView) findViewById(R.id.airplane_action);
                // Each lookup is an unchecked cast; a view of another type throws
                // ClassCastException, which the enclosing catch swallows, leaving this and every
                // later field in the block as it was.
                syncAction = (SyncActionView) findViewById(R.id.sync_action);
                wifiAction = (WifiActionView) findViewById(R.id.wifi_action);
                bluetoothAction = (BluetoothActionView) findViewById(R.id.bluetooth_action);
                rotateAction = (RotateActionView) findViewById(R.id.action_rotate);
                silentAction = (SilentActionView) findViewById(R.id.action_silent);
                timeOutAction = (RelativeLayoutClickAnimation) findViewById(R.id.action_time_out);
                timeOutExpanded = (ConstraintLayoutCollapseExpand) findViewById(R.id.layout_timeout_expanded);
                screenTimeOutLayout = (ScreenTimeOutLayout) findViewById(R.id.screen_timeout_layout);
                flashAction = (FlashActionView) findViewById(R.id.action_flash);
                clockAction = (ClockActionView) findViewById(R.id.action_clock);
                calculatorAction = (CalculatorActionView) findViewById(R.id.action_calculator);
                cameraAction = (CameraActionView) findViewById(R.id.action_camera);

                // Brightness layout
                brightnessLayout = (RelativeLayout) findViewById(R.id.layout_brightness);
                brightnessExpanded = (BrightnessLayoutExpanded) findViewById(
                        R.id.layout_brightness_expanded);

                // Get the brightness seekbar
                brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_brightness);

                // Get the connections layout
                connectionsLayout = (ConstraintLayoutClickAnimation) findViewById(
                        R.id.connections_control_layout);

                // Get the volume layout
                volumeLayout = (RelativeLayout) findViewById(R.id.layout_volume);

                // Get the volume seekbar
                volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seekbar_volume);

                // Get the expanded layouts
                soundModeExpanded = (SoundModeLayoutExpanded) findViewById(
                        R.id.layout_sound_mode_expanded);

                // Get the flash expanded
                flashExpanded = (FlashLayoutExpanded) findViewById(R.id.layout_flash_expanded);

                // Get the views of icon seek bar
                brightnessIcon = (AppCompatImageView) findViewById(R.id.icon_brightness);
                volumeIcon = (AppCompatImageView) findViewById(R.id.icon_volume);

                // Custom actions
                customAction1 = (CustomActionView1) findViewById(R.id.action_custom_1);
                customAction2 = (CustomActionView2) findViewById(R.id.action_custom_2);
                customAction3 = (CustomActionView3) findViewById(R.id.action_custom_3);
                customAction4 = (CustomActionView4) findViewById(R.id.action_custom_4);

                // Get the view stub
                musicExpandedStub = (ViewStub) findViewById(R.id.layout_music_expanded);
                // The stub's layout is decided before it is ever made visible: the music expanded
                // layout only when the preference is on and this package is an enabled
                // notification listener, otherwise the empty layout, which onLongClick treats as
                // the feature being off.
                if (readBooleanPreference("music_layout_expand") && canWriteSettingsMusic()) {
                    musicExpandedStub.setLayoutResource(R.layout.music_layout_expanded_view_stub);
                } else {
                    musicExpandedStub.setLayoutResource(R.layout.empty_view_stub);
                }

                // Load the animations
                slideLeftOutAnim = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_left_out);
                // Which of the four plays is chosen from animationType in dismissPanel, or from
                // the argument in playAnimation.
                slideRightOutAnim = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_right_out);
                slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_down);
                fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);

                // Show layouts
                if (mainLayout != null && mainLayout.getVisibility() == GONE) {
                    // Set the animation type
                    mainLayout.setAnimationType(animationType);

                    // Show the main layout
                    mainLayout.setVisibility(VISIBLE);
                }
            } catch (Throwable ignored) {
            }

            // Throws an exception if new BrightnessController fails
            try {
                // Create controllers
                brightnessController = new BrightnessController(context);
                // volumeMax becomes the music stream's maximum index, replacing the default of 10;
                // refreshVolume and onSeekBarProgressChanged both scale by it.
                volumeController = new RingerController(context);

                // Get the volume max
                volumeMax = volumeController.getMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Throwable ignored) {
            }

            // Set swipe listener to the main layout
            mainLayout.setOnSwipeListener(this);

            // Set swipe listener to the connection layout
            connectionsLayout.setOnSwipeListener(this);

            // Set touch events to the seekbars
            brightnessSeekBar.setOnTouchListener(this);
            // Only the brightness slider gets a long-click listener; onLongClick has no case for
            // its id, so a long press there is consumed and only restarts the hide timer.
            brightnessSeekBar.setOnLongClickListener(this);
            brightnessSeekBar.setOnSeekBarChangeListener(this);
            brightnessExpanded.setOnStartPermissionBrightnessListener(this);

            // Set touch events to the seekbars
            volumeSeekBar.setOnTouchListener(this);
            volumeSeekBar.setOnSeekBarChangeListener(this);

            // Listen clicks on rotate button
            rotateAction.setOnClickListener(this);
            rotateAction.setOnSwipeListener(this);

            // Listen clicks on silent button
            silentAction.setOnClickListener(this);
            silentAction.setOnSwipeListener(this);

            // Listen clicks on time out button
            timeOutAction.setOnClickListener(this);
            timeOutAction.setOnSwipeListener(this);

            // Listen clicks on time out expanded
            timeOutExpanded.setOnClickListener(this);

            // Set on finished set timeout listener
            screenTimeOutLayout.setOnFinishedSetTimeoutListener(this);

            // Listen clicks on airplane button
            airplaneAction.setOnClickListener(this);
            // The four connection tiles also get this touch listener, so pressing any of them
            // scales the whole connections group in onTouch.
            airplaneAction.setOnTouchListener(this);
            airplaneAction.setOnSwipeListener(this);

            // Listen clicks on sync button
            syncAction.setOnClickListener(this);
            syncAction.setOnTouchListener(this);
            syncAction.setOnSwipeListener(this);

            // Listen clicks on wifi button
            wifiAction.setOnClickListener(this);
            wifiAction.setOnTouchListener(this);
            wifiAction.setOnSwipeListener(this);

            // Listen clicks on bluetooth button
            bluetoothAction.setOnClickListener(this);
            bluetoothAction.setOnTouchListener(this);
            bluetoothAction.setOnSwipeListener(this);

            // Listen clicks on flash button
            flashAction.setOnClickListener(this);
            // Flash, clock, calculator and camera tiles get long-click listeners that open an
            // expanded view or a choosing activity, and report start and cancel requests back here
            // through OnStartActivityListener.
            flashAction.setOnLongClickListener(this);
            flashAction.setOnStartActivityListener(this);

            // Listen clicks on clock button
            clockAction.setOnClickListener(this);
            clockAction.setOnLongClickListener(this);
            clockAction.setOnStartActivityListener(this);

            // Listen clicks on calculator button
            calculatorAction.setOnClickListener(this);
            calculatorAction.setOnLongClickListener(this);
            calculatorAction.setOnStartActivityListener(this);

            // Listen clicks on camera button
            cameraAction.setOnClickListener(this);
            cameraAction.setOnLongClickListener(this);
            cameraAction.setOnStartActivityListener(this);

            // Listen clicks on music panel
            musicPanel.setOnStartActivityListener(this);
            // The music panel's long press opens the expanded music view, but only when the stub
            // holds the music layout.
            musicPanel.setOnTouchListener(this);
            musicPanel.setOnControlMusicListener(this);
            musicPanel.setOnLongClickListener(this);
            musicPanel.setOnSwipeListener(this);

            // The custom tiles get only start-activity listeners; no click or long-click listener
            // is set on them here.
            customAction1.setOnStartActivityListener(this);
            customAction2.setOnStartActivityListener(this);
            customAction3.setOnStartActivityListener(this);
            customAction4.setOnStartActivityListener(this);

            // Listen for animation
            slideLeftOutAnim.setAnimationListener(this);
            // setupViews loads new Animation objects on each call, so the listener must be set
            // again every time.
            slideRightOutAnim.setAnimationListener(this);
            slideDownAnim.setAnimationListener(this);
            fadeOutAnim.setAnimationListener(this);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Refresh the values (brightness and volume).
     */
    private void refreshValues() {
        // Pulls the current system values into the main sliders; it runs on attach and after
        // configuration changes, when the sliders may have just been inflated.
        refreshBrightness();
        refreshVolume();
    }

    /**
     * Refresh brightness value.
     */
    private void refreshBrightness() {
        // The controller's brightness is used directly as slider progress since both use the 0–255
        // scale; for example 150 selects the third icon, the 130 to 179 band.
        int brightness = brightnessController.getBrightness();

        setIconBrightness(brightness);
        brightnessSeekBar.setProgress(brightness);
    }

    /**
     * Refresh volume value.
     */
    private void refreshVolume() {
        // The stream volume is multiplied by seekBarMax / volumeMax, which is computed in integers
        // first: with volumeMax 15 the factor is 17, so volume 7 gives progress 119, and with
        // volumeMax 10 the factor is 25, so volume 10 gives 250 rather than 255.
        int progress = volumeController
                .getVolume(AudioManager.STREAM_MUSIC) * (seekBarMax / volumeMax);

        setIconVolume(progress);
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Checks if the settings system app write can be written.
     *
     * @return Boolean.
     */
    private boolean canWriteSettings() {
        // Below API 23 there is no write-settings grant to check and true is returned; from API 23
        // on, Settings.System.canWrite decides.
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
    }

    /**
     * Checks if the notification policy is granted.
     *
     * @return Boolean
     */
    private boolean isNotificationPolicyGranted() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Returns true below API 23, where isNotificationPolicyAccessGranted is not available; the
        // silent tile uses this to choose between changing the ringer mode and opening the policy
        // access screen.
        return Build.VERSION.SDK_INT < 23 || notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * Dismiss all panels and the background.
     */
    private void hideAllPanels() {
        // Remove callback
        if (handler != null && hideRunnable != null) {
            // Cancelling the pending hide stops a second hide firing after this one. The method
            // ends by calling the OnBackKeyPressListener, which is how a full close reaches the
            // owner of this view; with no listener set, only the expanded views are hidden.
            handler.removeCallbacks(hideRunnable);
        }

        // Hide time out expanded
        if (timeOutExpanded != null && timeOutExpanded.getVisibility() == VISIBLE) {
            // Each expanded view is hidden only if visible, and mainLayout is left untouched here;
            // onDetachedFromWindow hides it and attach or visibility changes show it again.
            timeOutExpanded.setVisibility(GONE);
        }

        // Hide brightness expanded
        if (brightnessExpanded != null && brightnessExpanded.getVisibility() == VISIBLE) {
            brightnessExpanded.setVisibility(GONE);
        }

        // Hide volume expanded
        if (soundModeExpanded != null && soundModeExpanded.getVisibility() == VISIBLE) {
            soundModeExpanded.setVisibility(GONE);
        }

        // Hide flash expanded
        if (flashExpanded != null && flashExpanded.getVisibility() == VISIBLE) {
            flashExpanded.setVisibility(GONE);
        }

        // Music layout expanded
        if (musicExpandedStub != null && musicExpandedStub.getVisibility() == VISIBLE) {
            // Setting an uninflated ViewStub to GONE does not inflate it; only VISIBLE does.
            musicExpandedStub.setVisibility(GONE);
        }

        // Call the back pressed callback
        if (backKeyListener != null) backKeyListener.onBackKeyPressed();
    }

    /**
     * Dismiss only the active panel.
     */
    private void dismissPanel() {
        // A close in two stages: with any expanded view open, everything is hidden at once with no
        // animation; otherwise the main layout plays its exit animation and onAnimationEnd
        // finishes the close. Back, background clicks while the main layout shows and screen on or
        // off events all come here, and any exception turns the call into a no-op.
        try {
            if (timeOutExpanded.getVisibility() == VISIBLE ||
                    brightnessExpanded.getVisibility() == VISIBLE ||
                    soundModeExpanded.getVisibility() == VISIBLE ||
                    flashExpanded.getVisibility() == VISIBLE ||
                    musicExpandedStub.getVisibility() == VISIBLE) {
                hideAllPanels();
            } else if (mainLayout != null) {
                // animationType is read at call time, so a "position" change takes effect on the
                // next dismissal; 3 and any unknown value, such as 7, both fade out.
                switch (animationType) {
                    case 0:
                        mainLayout.startAnimation(slideLeftOutAnim);
                        break;
                    case 1:
                        mainLayout.startAnimation(slideRightOutAnim);
                        break;
                    case 2:
                        mainLayout.startAnimation(slideDownAnim);
                        break;
                    case 3:
                        mainLayout.startAnimation(fadeOutAnim);
                        break;
                    default:
                        mainLayout.startAnimation(fadeOutAnim);
                        break;
                }
            } else {
                // With no main layout there is no animation to wait for, so the close happens at
                // once.
                hideAllPanels();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks for notification access permissions.
     *
     * @return boolean True if the music layout expanded can be loaded
     */
    private boolean canWriteSettingsMusic() {
        // It checks notification listener access: the secure setting holds a colon-separated list
        // of flattened component names, and true is returned as soon as one entry belongs to this
        // app's package. A null or empty setting, entries that cannot be parsed, or any exception
        // give false.
        try {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");

            if (!TextUtils.isEmpty(flat)) {
                // For "p.a/.S1:p.b/.S2" the split yields two entries; each is parsed with
                // ComponentName.unflattenFromString and compared by package name only, so any
                // component of this package counts.
                final String[] names = flat.split(":");

                for (String name : names) {
                    final ComponentName cn = ComponentName.unflattenFromString(name);

                    if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Updates the icon of brightness progress
     *
     * @param progress New progress value
     */
    private void setIconBrightness(int progress) {
        // Four bands on the 0–255 scale: below 60, 60 to 129, 130 to 179, and 180 and up; for
        // example 59 shows the lowest icon and 255 the full one.
        if (progress < 60) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_0);
        } else if (progress >= 60 && progress < 130) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_1);
        } else if (progress >= 130 && progress < 180) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_2);
        } else {
            brightnessIcon.setImageResource(R.drawable.ic_brightness);
        }
    }

    /**
     * Updates the icon of volume progress
     *
     * @param progress New progress value
     */
    private void setIconVolume(int progress) {
        // Nothing changes when the volume controller was never created. Five bands: below 20 is
        // mute, then 20 to 59, 60 to 129, 130 to 179, and 180 and up; with volumeMax 15, volume 2
        // maps to 34 and the second icon.
        if (volumeController != null) {
            if (progress < 20) {
                volumeIcon.setImageResource(R.drawable.ic_volume_mute);
            } else if (progress >= 20 && progress < 60) {
                volumeIcon.setImageResource(R.drawable.ic_volume_0);
            } else if (progress >= 60 && progress < 130) {
                volumeIcon.setImageResource(R.drawable.ic_volume_1);
            } else if (progress >= 130 && progress < 180) {
                volumeIcon.setImageResource(R.drawable.ic_volume_2);
            } else {
                volumeIcon.setImageResource(R.drawable.ic_volume);
            }
        }
    }

    // Interface implementations

    /**
     * Reset the Handler timer.
     */
    @Override public void resetHideTimer() {
        // Remove callback
        handler.removeCallbacks(hideRunnable);

        // Reset the hide timer
        handler.postDelayed(hideRunnable, hideDelay);
    }

    /**
     * Plays the exit animation of the main layout.
     *
     * @param animationType 0 -> Slide out to left
     *                      1 -> Slide out to right
     *                      2 -> Slide down
     *                      Other -> Fade out
     */
    @Override public void playAnimation(int animationType) {
        // Uses the same mapping as dismissPanel but takes the type as an argument, and it does not
        // look for open expanded views first.
        if (mainLayout != null) {
            // Play animation
            switch (animationType) {
                case 0:
                    mainLayout.startAnimation(slideLeftOutAnim);
                    break;
                case 1:
                    mainLayout.startAnimation(slideRightOutAnim);
                    break;
                case 2:
                    mainLayout.startAnimation(slideDownAnim);
                    break;
                default:
                    mainLayout.startAnimation(fadeOutAnim);
                    break;
            }
        } else {
            // Hide all panels
            hideAllPanels();
        }
    }

    /**
     * SeekBar stopped tracking touch
     */
    @Override public void onSeekBarStopTracking(VerticalSeekBar seekBar) {
        // Only the brightness slider has anything to finish: the controller's tracking flag is
        // cleared; the volume slider has no case here.
        if (seekBar != null) {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:

                    // Update brightness controller state
                    if (brightnessController != null) {
                        brightnessController.setTracking(false);
                    }

                    break;
            }
        }
    }

    /**
     * SeekBar of brightness and volumen progress changed.
     *
     * @param seekBar SeekBar instance
     * @param progress In range of 0 to seekBarMax
     * @param isUser Set to true when the progress changed by user
     */
    @Override public void onSeekBarProgressChanged(VerticalSeekBar seekBar, int progress,
            boolean isUser) {

        if (seekBar != null) {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:

                    // The isUser test comes first, as for the volume, so the refresh's setProgress
                    // asks for nothing. Without write access a drag closes the panels and opens the
                    // permission screen, and the brightness is left unchanged.
                    if (!isUser) break;
                    if (canWriteSettings()) {
                        // Set brightness
                        if (brightnessController != null) {
                            // Progress goes to the controller unchanged because brightness and
                            // slider share the 0–255 scale; the icon is updated before the value
                            // is written.
                            setIconBrightness(progress);

                            brightnessController.setBrightness(progress);
                            // The expanded slider shown by the drag shows the value set
                            ((VerticalSeekBar) brightnessExpanded.findViewById(R.id.seekbar_brightness_expanded)).setProgress(progress);
                        }
                    } else {
                        // Request the permission to write settings
                        launchPermissionSettings("EXTRA_SETTINGS_PERMISSION");
                    }

                    break;
                case R.id.seekbar_volume:

                    // Set volume
                    if (volumeController != null && isUser) {
                        // Multiplying before dividing keeps precision: with volumeMax 15, progress
                        // 200 gives 15 * 200 / 255 = 3000 / 255 = 11, where dividing 200 / 255
                        // first would give 0. The expanded volume slider is set to the same raw
                        // progress.
                        volumeController.setVolume(volumeMax * progress / seekBarMax);
                        ((VerticalSeekBar) soundModeExpanded.findViewById(R.id.seekbar_volume_expanded)).setProgress(progress);

                        setIconVolume(progress);
                    }

                    break;
            }
        }
    }

    /**
     * SeekBar start tracking touch.
     *
     * @param seekBar SeekBar view.
     */
    @Override public void onSeekBarStartTracking(VerticalSeekBar seekBar) {
        // Starting to drag a main slider replaces the main layout with the matching expanded view;
        // animation type 3 is set on mainLayout before hiding it, as in every place an expanded
        // view is opened or closed.
        if (seekBar != null) {
            switch (seekBar.getId()) {
                case R.id.seekbar_brightness:
                    brightnessExpanded.setVisibility(VISIBLE);
                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(GONE);
                    break;
                case R.id.seekbar_volume:
                    soundModeExpanded.setVisibility(VISIBLE);
                    mainLayout.setAnimationType(3);
                    mainLayout.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Change in preferences.
     */
    @Override public void onPreferenceChanged(String key) {
        // A null key is ignored, and keys other than the two handled here fall through with no
        // effect.
        if (key == null) return;

        switch (key) {
            case "music_layout_expand":
                // Turning the feature on replaces only an empty or unset layout, so an existing
                // music layout is not set again; turning it off always selects the empty layout,
                // which onLongClick then treats as disabled.
                if (readBooleanPreference(key) && canWriteSettingsMusic()) {
                    if (musicExpandedStub != null) {
                        int currentId = musicExpandedStub.getLayoutResource();
                        if (currentId == R.layout.empty_view_stub ||
                                currentId == 0
                        ) {
                            musicExpandedStub.setLayoutResource(R.layout.music_layout_expanded_view_stub);
                        }
                    }
                } else {
                    if (musicExpandedStub != null) {
                        musicExpandedStub.setLayoutResource(R.layout.empty_view_stub);
                    }
                }
                break;
            case "position":
                // The new exit type is only stored; mainLayout receives it on the next attach or
                // visibility change, and dismissPanel reads it on the next close.
                animationType = readIntPreference(key);
                break;
        }
    }

    /**
     * Performs the same steps onClick takes when the timeout expanded view itself is clicked.
     */
    @Override public void showTimeOutPanel() {
        timeOutExpanded.toggle();

        mainLayout.setAnimationType(3);
        mainLayout.setVisibility(VISIBLE);
    }

    /**
     * A call to this method hidden the background.
     */
    @Override public void onHideRequested() {
        // Hide and cancel requests from child views, such as the flash tile's cancel after it
        // opens the screen light, close the whole panel at once with no exit animation.
        hideAllPanels();
    }

    /**
     * A call to this method hidden the background.
     */
    @Override public void onCancelRequested() {
        hideAllPanels();
    }

    /**
     * Pressed the back button.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of Back is handled and reported as handled with true; the release and all
        // other keys go to the superclass.
        if (event != null &&
                event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // With an expanded view open, Back hides everything at once; otherwise the exit
            // animation plays first.
            dismissPanel();
        } else {
            // Otherwise allow the super class to handle it.
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    // Animation implementation
    @Override public void onAnimationEnd(Animation animation) {
        // All four exit animations share this listener, so the close completes here once the slide
        // or fade ends.
        hideAllPanels();
    }
    @Override public void onAnimationRepeat(Animation animation) {}
    @Override public void onAnimationStart(Animation animation) {}

    /**
     * Called when the view is attached to the window.
     */
    @Override protected void onAttachedToWindow() {
        // The try covers the whole attach sequence, so a failure in one step skips the steps after
        // it, including the timer and receiver.
        super.onAttachedToWindow();

        // Runs each time the panel is added to a window. It fades in over 400 ms, shows the main
        // layout again with the stored animationType, reads brightness and volume, restarts the
        // one-minute timer and listens to the screen again.
        try {
            // Reset animateOnAttach
            animateOnAttach = true;

            // Fade in
            animate().alpha(1.0f).setDuration(400).start();

            // Shows layouts
            if (mainLayout != null && mainLayout.getVisibility() == GONE) {
                // The stored type is applied before the layout becomes visible, so the current
                // "position" setting is used.
                mainLayout.setAnimationType(animationType);
                mainLayout.setVisibility(VISIBLE);
            }

            // Refresh brightness and volume
            refreshValues();

            // Remove callback
            handler.removeCallbacks(hideRunnable);

            // Reset the hide timer
            handler.postDelayed(hideRunnable, hideDelay);

            // Register the screen receiver that onDetachedFromWindow dropped
            if (screenStateMonitor.receiver == null) {
                // A null receiver means onDetachedFromWindow unregistered it. The first attach
                // after construction finds the constructor's receiver and registers nothing, so
                // one receiver is never registered twice.
                screenStateMonitor.receiver = screenStateMonitor.new ScreenReceiver();
                screenStateMonitor.context.registerReceiver(screenStateMonitor.receiver,
                        screenStateMonitor.filter);
            }

            // Setup views again if orientation was changed
            if (orientation != getResources().getConfiguration().orientation) {
                // The orientation saved by the last setupViews or onConfigurationChanged is
                // compared with the current one, so views inflated for the other orientation are
                // rebuilt on attach.
                setupViews();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clicked this view
     *
     * @param view Clicked view.
     */
    @Override public void onClick(View view) {
        // Each case acts on one view id; afterwards the hide timer restarts at hideDelay, except
        // for the flash expanded view and the flash tile with camera permission, whose cases
        // return early. The single try means an exception in a case also skips that restart.
        try {
            if (view != null) {
                switch (view.getId()) {
                    // A background click with the main layout showing closes the panel; with it
                    // hidden, the click closes each expanded view that is open and brings the main
                    // layout back.
                    case R.id.root_layout:

                        // Hide panels
                        if (mainLayout.getVisibility() == VISIBLE) {
                            dismissPanel();
                        } else {
                            if (timeOutExpanded.getVisibility() == VISIBLE) {
                                timeOutExpanded.toggle();

                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(VISIBLE);
                            }

                            if (brightnessExpanded.getVisibility() == VISIBLE) {
                                // The main slider is read again from the system before the
                                // expanded view closes, so it shows the brightness current at that
                                // moment.
                                refreshBrightness();

                                brightnessExpanded.setVisibility(GONE);

                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(VISIBLE);
                            }

                            if (soundModeExpanded.getVisibility() == VISIBLE) {
                                refreshVolume();

                                soundModeExpanded.setVisibility(GONE);

                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(VISIBLE);
                            }

                            if (flashExpanded.getVisibility() == VISIBLE) {
                                flashExpanded.setVisibility(GONE);

                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(VISIBLE);
                            }

                            if (musicExpandedStub.getVisibility() == VISIBLE) {
                                musicExpandedStub.setVisibility(GONE);

                                mainLayout.setAnimationType(3);
                                mainLayout.setVisibility(VISIBLE);

                            }
                        }
                        break;
                    case R.id.layout_timeout_expanded:
                        // Clicking the expanded timeout view toggles it, as the time-out tile
                        // does, and brings the main layout back.
                        timeOutExpanded.toggle();

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                        break;
                    case R.id.layout_brightness_expanded:
                        refreshBrightness();

                        brightnessExpanded.setVisibility(GONE);

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                        break;
                    case R.id.layout_sound_mode_expanded:
                        refreshVolume();

                        soundModeExpanded.setVisibility(GONE);

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                        break;
                    case R.id.layout_flash_expanded:
                        flashExpanded.setVisibility(GONE);

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);

                        // The flash expanded view closes with the five-minute delay, and the
                        // return skips the one-minute restart at the end of onClick that would
                        // replace it.
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, flashHideDelay);

                        return;
                    case R.id.layout_music_expanded:
                        musicExpandedStub.setVisibility(GONE);

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(VISIBLE);
                        break;
                    case R.id.airplane_action: {
                        // The tile's enabled flag and alpha flip at once, to 1.0 when on and 0.3
                        // when off over 300 ms. The mode itself is not written: the system
                        // airplane settings screen opens, with a toast if no activity handles it,
                        // and the panel is hidden.
                        airplaneAction.enabled = !airplaneAction.enabled;
                        if (airplaneAction.enabled) {
                            airplaneAction.animate().setDuration(300L).alpha(1.0f).start();
                        } else {
                            airplaneAction.animate().setDuration(300L).alpha(0.3f).start();
                        }

                        // Open the airplane mode settings
                        if (airplaneAction.controller != null) {
                            try {
                                Intent airplaneIntent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                                airplaneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                airplaneAction.controller.context.startActivity(airplaneIntent);
                            } catch (ActivityNotFoundException exception) {
                                Toast.makeText(airplaneAction.controller.context, R.string.application_not_found,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        hideAllPanels();
                        break;
                    }
                    case R.id.sync_action: {
                        syncAction.enabled = !syncAction.enabled;
                        if (syncAction.enabled) {
                            syncAction.animate().setDuration(300L).alpha(1.0f).start();
                        } else {
                            syncAction.animate().setDuration(300L).alpha(0.3f).start();
                        }

                        // Toggle the master sync
                        if (syncAction.controller != null) {
                            try {
                                // The tile's new flag is passed straight to
                                // setMasterSyncAutomatically; it is not checked against the
                                // system's current setting first.
                                ContentResolver.setMasterSyncAutomatically(syncAction.enabled);
                            } catch (ActivityNotFoundException exception) {
                                Toast.makeText(syncAction.controller.context, R.string.application_not_found,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                    case R.id.wifi_action: {
                        wifiAction.enabled = !wifiAction.enabled;
                        if (wifiAction.enabled) {
                            wifiAction.animate().setDuration(300L).alpha(1.0f).start();
                        } else {
                            wifiAction.animate().setDuration(300L).alpha(0.3f).start();
                        }

                        // Toggle the wifi
                        if (wifiAction.controller != null) {
                            // Wi-Fi is switched from the manager's current state rather than from
                            // the tile flag, so each click inverts the actual radio state.
                            if (wifiAction.controller.wifiManager.isWifiEnabled()) {
                                wifiAction.controller.wifiManager.setWifiEnabled(false);
                            } else {
                                wifiAction.controller.wifiManager.setWifiEnabled(true);
                            }
                        }
                        break;
                    }
                    case R.id.bluetooth_action: {
                        bluetoothAction.enabled = !bluetoothAction.enabled;
                        if (bluetoothAction.enabled) {
                            bluetoothAction.animate().setDuration(300L).alpha(1.0f).start();
                        } else {
                            bluetoothAction.animate().setDuration(300L).alpha(0.3f).start();
                        }

                        // Toggle the bluetooth
                        if (bluetoothAction.controller != null) {
                            try {
                                // The adapter is fetched the first time it is needed and kept on
                                // the controller; on a device without Bluetooth it stays null and
                                // the enable or disable call throws, which the catch prints.
                                if (bluetoothAction.controller.adapter == null) {
                                    bluetoothAction.controller.adapter = BluetoothAdapter.getDefaultAdapter();
                                }
                                if (bluetoothAction.enabled) {
                                    bluetoothAction.controller.adapter.enable();
                                } else {
                                    bluetoothAction.controller.adapter.disable();
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        break;
                    }
                    case R.id.action_rotate:
                        // Rotation needs write-settings access: with it the flag flips and
                        // accelerometer_rotation is written as 1 or 0; without it the flag stays
                        // and the permission screen opens.
                        if (canWriteSettings()) {
                            rotateAction.enabled = !rotateAction.enabled;

                            // Toggle the auto rotation
                            if (rotateAction.controller != null) {
                                Settings.System.putInt(rotateAction.controller.context.getContentResolver(),
                                        "accelerometer_rotation", rotateAction.enabled ? 1 : 0);
                            }

                            // Each toggle tile loads a fresh fade-out and fade-in pair, gives both
                            // to a TileFadeListener and starts the fade-out.
                            Animation fadeOut = AnimationUtils.loadAnimation(rotateAction.context, R.anim.fade_out);
                            Animation fadeIn = AnimationUtils.loadAnimation(rotateAction.context, R.anim.fade_in);
                            fadeOut.setAnimationListener(new TileFadeListener(rotateAction, fadeIn));
                            rotateAction.startAnimation(fadeOut);
                        } else {
                            launchPermissionSettings("EXTRA_SETTINGS_PERMISSION");
                        }
                        break;
                    case R.id.action_silent:
                        if (isNotificationPolicyGranted()) {
                            // With the grant, the flag flips; turning silent on goes through the
                            // controller's own grant check before setting RINGER_MODE_SILENT,
                            // while turning it off sets RINGER_MODE_NORMAL directly.
                            silentAction.enabled = !silentAction.enabled;

                            // Toggle the ringer mode
                            if (silentAction.controller != null) {
                                if (silentAction.enabled) {
                                    if (silentAction.controller.isNotificationPolicyGranted()) {
                                        if (silentAction.controller.audioManager != null) {
                                            silentAction.controller.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                        }
                                    } else {
                                        try {
                                            if (!silentAction.controller.isNotificationPolicyGranted()) {
                                                Intent policyIntent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                                                policyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                silentAction.controller.context.startActivity(policyIntent);
                                            }
                                        } catch (Throwable throwable) {
                                            Toast.makeText(silentAction.controller.context, R.string.application_not_found,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    if (silentAction.controller.audioManager != null) {
                                        silentAction.controller.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                    }
                                }
                            }

                            Animation fadeOut = AnimationUtils.loadAnimation(silentAction.context, R.anim.fade_out);
                            Animation fadeIn = AnimationUtils.loadAnimation(silentAction.context, R.anim.fade_in);
                            fadeOut.setAnimationListener(new TileFadeListener(silentAction, fadeIn));
                            silentAction.startAnimation(fadeOut);
                        } else {
                            // Without the grant the panel is hidden and, on API 23 and up, the
                            // notification policy access screen opens; if starting it throws, a
                            // toast is shown instead.
                            hideAllPanels();

                            try {
                                if (!isNotificationPolicyGranted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Intent settingsIntent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(settingsIntent);
                                }
                            } catch (Throwable throwable) {
                                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.action_time_out:
                        // The time-out tile swaps the main layout for the timeout expanded view.
                        timeOutExpanded.toggle();

                        mainLayout.setAnimationType(3);
                        mainLayout.setVisibility(GONE);
                        break;
                    case R.id.action_flash:

                        // Below API 23 the camera permission is granted at install time, so
                        // granted stays true there.
                        boolean granted = true;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            granted = context.checkSelfPermission(
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        }

                        if (granted) {
                            // Devices without a camera flash get the screen-light activity
                            // instead; onCancelRequested reaches this class through the listener
                            // set in setupViews and closes the panel, and the return skips the
                            // timer restart.
                            if (!context.getPackageManager().hasSystemFeature(
                                    PackageManager.FEATURE_CAMERA_FLASH)) {
                                // No flash, use the screen light instead
                                Intent mIntent = new Intent(context, LightActivity.class);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent);

                                if (flashAction.startActivityListener != null) {
                                    flashAction.startActivityListener.onCancelRequested();
                                }
                                return;
                            }

                            // API 23 and up drive the flash through the controller's tasks; older
                            // releases use legacyController, whose flashOn flag is set before its
                            // task runs.
                            flashAction.enabled = !flashAction.enabled;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (flashAction.controller != null) {
                                    if (flashAction.enabled) {
                                        flashAction.controller.new TurnOnTask().execute();
                                    } else {
                                        flashAction.controller.new TurnOffTask().execute();
                                    }
                                }
                            } else if (flashAction.legacyController != null) {
                                if (flashAction.enabled) {
                                    flashAction.legacyController.flashOn = true;
                                    flashAction.legacyController.new TurnOnTask().execute();
                                } else {
                                    flashAction.legacyController.flashOn = false;
                                    flashAction.legacyController.new TurnOffTask().execute();
                                }
                            }
                            // The tap animation gets a TileFadeListener with no follow-up
                            // animation, and the return skips the timer restart at the end of
                            // onClick.
                            flashAction.clickAnimation.setAnimationListener(new TileFadeListener(flashAction, null));
                            flashAction.startAnimation(flashAction.clickAnimation);
                            return;
                        } else {
                            // Without camera permission the permission activity is asked for
                            // camera access, after all panels are hidden.
                            launchPermissionSettings("EXTRA_CAMERA_PERMISSION");
                        }
                        break;
                    case R.id.action_calculator: {
                        // Calculator, clock and camera taps only play the fade animation here;
                        // their long press opens a choosing activity in onLongClick.
                        Animation fadeOut = AnimationUtils.loadAnimation(calculatorAction.context, R.anim.fade_out);
                        Animation fadeIn = AnimationUtils.loadAnimation(calculatorAction.context, R.anim.fade_in);
                        fadeOut.setAnimationListener(new TileFadeListener(calculatorAction, fadeIn));
                        calculatorAction.startAnimation(fadeOut);
                        break;
                    }
                    case R.id.action_clock: {
                        Animation fadeOut = AnimationUtils.loadAnimation(clockAction.context, R.anim.fade_out);
                        Animation fadeIn = AnimationUtils.loadAnimation(clockAction.context, R.anim.fade_in);
                        fadeOut.setAnimationListener(new TileFadeListener(clockAction, fadeIn));
                        clockAction.startAnimation(fadeOut);
                        break;
                    }
                    case R.id.action_camera: {
                        Animation fadeOut = AnimationUtils.loadAnimation(cameraAction.context, R.anim.fade_out);
                        Animation fadeIn = AnimationUtils.loadAnimation(cameraAction.context, R.anim.fade_in);
                        fadeOut.setAnimationListener(new TileFadeListener(cameraAction, fadeIn));
                        cameraAction.startAnimation(fadeOut);
                        break;
                    }
                }
            }

            // Reset the hide timer
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, hideDelay);
        } catch (Throwable ignored) {
        }
    }

    /**
     * animateOnAttach is cleared first so setupViews does not set alpha to 0 while the panel is
     * showing; the new orientation is saved so onAttachedToWindow sees no mismatch, and
     * refreshValues fills the newly inflated sliders.
     */
    @Override protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Reset animateOnAttach
            animateOnAttach = false;

            // Save orientation
            orientation = newConfig.orientation;

            // Recreate the views
            setupViews();

            // Force to call the views refresh
            refreshValues();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Fades to transparent over 200 ms and hides the main layout, so the next attach or visibility
     * change shows it again with the current animation type.
     */
    @Override protected void onDetachedFromWindow() {
        try {
            // Reset animateOnAttach
            animateOnAttach = false;

            // Fade out
            animate().alpha(0.0f).setDuration(200).start();

            // Force to hide the main layout
            mainLayout.setVisibility(GONE);

            // Remove background
            setBackgroundResource(0);
        } catch (Throwable throwable) {
            // Runs only if a step above threw; the timer and receiver cleanup below runs either
            // way.
            setBackgroundColor(0);
        }

        // A closed panel neither hides on a timer nor hears the screen until it is attached again
        handler.removeCallbacks(hideRunnable);
        // Nulling the field pairs with the check in onAttachedToWindow, so each registration is
        // unregistered once.
        if (screenStateMonitor.receiver != null) {
            screenStateMonitor.context.unregisterReceiver(screenStateMonitor.receiver);
            screenStateMonitor.receiver = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Long click on views.
     */
    @Override public boolean onLongClick(View view) {

        // Always returns true, so the long press is consumed and no click follows on the same
        // view; the hide timer restarts after every long press, including on ids with no case
        // here.
        if (view != null) {
            switch (view.getId()) {
                case R.id.music_control_panel:
                    if (musicExpandedStub != null) {
                        int id = musicExpandedStub.getLayoutResource();

                        // A layout id of 0 or the empty layout means the feature is off. Making
                        // the stub visible inflates it the first time, and the inflated music view
                        // is then found by its own id to attach its listeners.
                        if (id != R.layout.empty_view_stub && id != 0) {
                            // Show the view
                            musicExpandedStub.setVisibility(VISIBLE);

                            mainLayout.setAnimationType(3);
                            mainLayout.setVisibility(GONE);

                            try {
                                MusicLayoutExpanded expanded = (MusicLayoutExpanded) findViewById(R.id.music_layout_expanded_on_view_stub);
                                expanded.setOnStartActivityListener(this);
                                expanded.setOnControlMusicListener(this);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                    break;
                case R.id.action_flash:
                    try {
                        // The flash expanded view opens only on devices reporting a camera flash;
                        // elsewhere the long press only restarts the timer.
                        if (context.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH)) {
                            flashExpanded.setVisibility(VISIBLE);

                            mainLayout.setAnimationType(3);
                            mainLayout.setVisibility(GONE);
                        }
                    } catch (Throwable ignored) {
                    }
                    break;
                case R.id.action_calculator:
                    // Calculator, clock and camera long presses each open their choosing activity
                    // in a new task and close the panel.
                    Intent mIntent = new Intent(context, ChooseCalculatorSettings.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);

                    hideAllPanels();
                    break;
                case R.id.action_clock:
                    Intent mIntentClock = new Intent(context, ChooseClockSettings.class);
                    mIntentClock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntentClock);

                    hideAllPanels();
                    break;
                case R.id.action_camera:
                    Intent mIntentCamera = new Intent(context, ChooseCameraSettings.class);
                    mIntentCamera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntentCamera);

                    hideAllPanels();
                    break;
            }
        }

        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);

        return true;
    }

    /**
     * Pressing a connection tile or a slider scales its group to 1.1 over 150 ms and releasing
     * scales it back; a press also restarts the hide timer. Returning false leaves the event to
     * the view's own handling, so clicks and slider drags still happen.
     */
    @Override public boolean onTouch(View view, MotionEvent event) {
        if (event != null && view != null) switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.wifi_action:
                    case R.id.airplane_action:
                    case R.id.sync_action:
                    case R.id.bluetooth_action:
                        connectionsLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                    case R.id.seekbar_brightness:
                        brightnessLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                    case R.id.seekbar_volume:
                        volumeLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                        break;
                }

                // Reset the hide timer
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
                break;
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    case R.id.airplane_action:
                    case R.id.sync_action:
                    case R.id.wifi_action:
                    case R.id.bluetooth_action:
                        connectionsLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                    case R.id.seekbar_brightness:
                        brightnessLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                    case R.id.seekbar_volume:
                        volumeLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                        break;
                }
                break;
        }

        return false;
    }

    @Override public void onViewAdded(View v) {
        super.onViewAdded(v);
    }

    /**
     * Runs when this view or an ancestor changes visibility; on becoming visible the main layout
     * is shown with the stored animationType. The null check covers calls made before setupViews
     * has found the main layout.
     */
    @Override protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Shows layouts
        if (mainLayout != null && visibility == VISIBLE) {
            mainLayout.setAnimationType(animationType);
            mainLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Interface for listen when the user press on back key.
     */
    public interface OnBackKeyPressListener {
        /**
         * hideAllPanels calls this at the end of every full close, whether it came from Back, the
         * timer, an exit animation or a hide request.
         */
        void onBackKeyPressed();
    }

    /**
     * Set a listener that will be called when the back key is pressed.
     *
     * @param eventListener The callback that will be run.
     */
    public void setOnBackKeyPressListener(OnBackKeyPressListener eventListener) {
        // Only one listener is kept: a second call replaces the first, and null means
        // hideAllPanels notifies no one.
        backKeyListener = eventListener;
    }
}
