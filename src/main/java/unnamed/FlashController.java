/*
 * Turns the torch on or off through CameraManager, on the first camera that reports a flash, off
 * the main thread. Callers run TurnOnTask or TurnOffTask. Both are inner classes that call the
 * outer setTorch, so each needs an enclosing instance, as in controller.new
 * TurnOnTask().execute().
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;

/**
 * The torch through CameraManager, on the first camera with a flash (API 23 and up).
 */
public class FlashController {
    private final CameraManager cameraManager;

    public FlashController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    private void setTorch(boolean on) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // FLASH_INFO_AVAILABLE may come back null, and Boolean.TRUE.equals counts null as
                // no flash; only the first matching camera is switched, then the loop returns.
                if (Boolean.TRUE.equals(flash)) {
                    cameraManager.setTorchMode(id, on);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public class TurnOnTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            setTorch(true);
            return null;
        }
    }

    public class TurnOffTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            setTorch(false);
            return null;
        }
    }
}
