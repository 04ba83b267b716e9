/*
 * Lights the torch with the android.hardware.Camera API. TurnOnTask opens the default camera once,
 * sets torch flash mode and starts the preview. TurnOffTask stops the preview, releases the camera
 * and clears the field, so the next turn-on opens it again. Both tasks share the camera field.
 */
package unnamed;

import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * The torch through android.hardware.Camera, for releases below M.
 */
public class LegacyFlashController {
    public boolean flashOn;
    private Camera camera;

    public class TurnOnTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reusing the camera that is already open avoids a second Camera.open(), which
                // fails while the first one is held.
                if (camera == null) {
                    camera = Camera.open();
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Throwable ignored) {
            }
            return null;
        }
    }

    public class TurnOffTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Throwable ignored) {
            }
            return null;
        }
    }
}
