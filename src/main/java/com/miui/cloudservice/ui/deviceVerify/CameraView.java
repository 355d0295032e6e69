/*
 * Shows a live back-camera preview in this SurfaceView, captures a still on request and searches
 * it for a seven-group, dash-separated code using the vision text detector. Surface callbacks
 * drive the camera: surfaceCreated opens it, sets its display orientation, picks picture and
 * preview sizes, scales the view so the preview fills it, starts preview and autofocus and creates
 * the VisionManager, and surfaceDestroyed releases both. takePhoto hands the JPEG to
 * onPictureTaken, which moves rotation, cropping and detection to a new thread and posts the
 * preview restart, text handling and dialog dismissal through MainHandler. The rotation,
 * displayOrientation, previewMatrix and visionManager fields carry state between these steps, so
 * capture relies on surfaceCreated having run first. Results reach the host through
 * CameraCallback.
 */
package com.miui.cloudservice.ui.deviceVerify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import logging.Logger;

import com.miui.cloudservice.R;
import com.xiaomi.aicr.common.AiServiceConnection;
import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.VisionManager;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.appcompat.app.ProgressDialog;

import threading.MainHandler;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {

    private static final String TAG = "CameraView";

    private Camera camera;
    private CameraCallback callback;
    /**
     * Scale built by calculatePreviewMatrix; cropBitmap reads its Y scale to decide which axis of
     * the captured picture to trim.
     */
    private Matrix previewMatrix;
    /**
     * Written by calculatePreviewMatrix as a side effect: true for rotations 0 and 180, false for
     * 90 and 270.
     */
    private boolean swapDimensions;
    /**
     * In the shown code only its nullness matters: when null, cropBitmap returns the picture
     * uncropped.
     */
    private View captureView;
    /**
     * Display rotation constant saved by setCameraDisplayOrientation and read later by
     * calculatePreviewMatrix, so orientation must be set before configureCamera runs.
     */
    private int rotation;
    private ProgressDialog progressDialog;
    private VisionManager visionManager;
    /**
     * Degrees passed to setDisplayOrientation, reused in recognizeText to rotate captured pictures
     * so they match what the preview showed.
     */
    private int displayOrientation;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceCallback();
    }

    private void initSurfaceCallback() {
        // Registering here ties the camera lifecycle to the surface: it is opened in
        // surfaceCreated and released in surfaceDestroyed.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info(TAG, "surfaceChanged !");
        // Relies on the camera opened in surfaceCreated; the preview is stopped before being
        // rebound to the resized holder and restarted, and an IOException leaves it stopped after
        // logging.
        camera.stopPreview();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            startAutoFocus();
        } catch (IOException e) {
            Logger.error(TAG, "surfaceChanged Error:" + e);
        }
    }

    public void startAutoFocus() {
        // Returns quietly once surfaceDestroyed has released the camera.
        if (camera == null) {
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    Logger.info(TAG, "Auto focus successful");
                } else {
                    Logger.info(TAG, "Auto focus failed");
                }
                // The field is read when focus completes, so a callback set after autofocus
                // started still receives the result.
                if (callback != null) {
                    callback.onFocusResult(success);
                }
            }
        });
    }

    private void initVisionManager() {
        // The connection only logs events; recognizeText checks isConnected and waits for the
        // connection itself instead of relying on these callbacks.
        AiServiceConnection connection = new AiServiceConnection() {
            @Override
            public void onServiceConnected(int service) {
                Logger.info(TAG, "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected() {
                Logger.info(TAG, "onServiceDisconnected");
            }

            @Override
            public void onError(int service) {
                Logger.info(TAG, "onError");
            }
        };

        // Created once and reused until surfaceDestroyed releases and clears it.
        if (visionManager == null) {
            visionManager = new VisionManager(getContext(), connection);
            Logger.info(TAG, "VisionManager new done!");
        }
    }

    /**
     * Combines the display rotation with the sensor orientation. Example: back camera with sensor
     * orientation 90 and display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90; front camera with
     * sensor 270 at ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
     */
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // The front camera preview is mirrored, so the summed angle is negated.
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulo, e.g. sensor 0 at 270
            // degrees gives 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        displayOrientation = result;
        camera.setDisplayOrientation(result);
    }

    private void configureCamera(SurfaceHolder holder) {
        // Needs the view measured (getWidth and getHeight) and rotation already set, because both
        // feed the preview size and matrix.
        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        // Keeps the largest supported picture size, by width and then by height. Example:
        // 4000x3000, 4000x2250 and 3264x2448 yield 4000x3000.
        Camera.Size maxPictureSize = pictureSizes.get(0);
        for (int i = 0; i < pictureSizes.size(); i++) {
            if (pictureSizes.get(i).width > maxPictureSize.width) {
                maxPictureSize = pictureSizes.get(i);
            } else if (pictureSizes.get(i).width == maxPictureSize.width
                    && pictureSizes.get(i).height > maxPictureSize.height) {
                maxPictureSize = pictureSizes.get(i);
            }
        }

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        // The chosen picture size is the aspect reference, so the preview has the same shape as
        // the captured still and the crop in cropBitmap lines up with what was visible.
        Camera.Size bestPreviewSize = findBestPreviewSize(parameters.getSupportedPreviewSizes(), getWidth(), getHeight(), maxPictureSize);
        Logger.infoParts(TAG, "setPreviewSize, width: " + bestPreviewSize.width,
                "height: " + bestPreviewSize.height);
        Logger.infoParts(TAG, "setPictureSize, width: " + maxPictureSize.width,
                "height: " + maxPictureSize.height);
        parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        parameters.setPictureSize(maxPictureSize.width, maxPictureSize.height);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            // First fallback uses the first supported preview size for both preview and picture.
            try {
                bestPreviewSize = parameters.getSupportedPreviewSizes().get(0);
                Logger.debug(TAG, "Try to set the parameters again.");
                Logger.infoParts(TAG, "setPreviewSize and setPictureSize, width: " + bestPreviewSize.width,
                        "height: " + bestPreviewSize.height);
                parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                parameters.setPictureSize(bestPreviewSize.width, bestPreviewSize.height);
                camera.setParameters(parameters);
            } catch (Exception e1) {
                Logger.debug(TAG, "set preview size failed again: " + e1);
                Logger.infoParts(TAG, "setPreviewSize, width: " + bestPreviewSize.width,
                        "height: " + bestPreviewSize.height);
                Logger.infoParts(TAG, "setPictureSize, width: " + maxPictureSize.width,
                        "height: " + maxPictureSize.height);
                // Second fallback keeps that preview size but restores the largest picture size;
                // an exception here is not caught and leaves surfaceCreated.
                parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
                parameters.setPictureSize(maxPictureSize.width, maxPictureSize.height);
                camera.setParameters(parameters);
            }
        }

        // Built from whichever preview size was assigned last, so on the fallback path it uses the
        // first supported size.
        previewMatrix = calculatePreviewMatrix(bestPreviewSize);
        applyMatrix(this, previewMatrix);
    }

    /**
     * Keeps sizes whose aspect equals the reference by cross-multiplying integers, which avoids
     * float rounding, and picks the one whose width is closest to w. Example: reference 4000x3000,
     * w 1080, candidates 1920x1080 (skipped), 1440x1080 (diff 360) and 1280x960 (diff 200) gives
     * 1280x960. With no match the reference size itself is returned.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> sizes, int w, int h, Camera.Size nativePreviewSize) {
        int minDiff = Integer.MAX_VALUE;
        Camera.Size bestSize = null;

        for (Camera.Size size : sizes) {
            if (size.width * nativePreviewSize.height == size.height * nativePreviewSize.width) {
                int diff = Math.abs(w - size.width);
                if (diff < minDiff) {
                    bestSize = size;
                    minDiff = diff;
                }
            }
        }

        if (bestSize != null) {
            return bestSize;
        }
        return nativePreviewSize;
    }

    public Matrix calculatePreviewMatrix(Camera.Size previewSize) {
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Width and height are read exchanged, treating the landscape camera size as turned
        // upright.
        int previewHeight = previewSize.width;
        int previewWidth = previewSize.height;
        float previewRatio;
        float viewRatio;
        swapDimensions = true;
        // Aspect ratio of the preview as shown on screen for the current rotation
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            swapDimensions = false;
        }
        if (swapDimensions) {
            previewRatio = (float) previewWidth / previewHeight;
        } else {
            previewRatio = (float) previewHeight / previewWidth;
        }
        viewRatio = (float) viewWidth / viewHeight;
        float scaleY = 1.0f;
        float scaleX = 1.0f;
        // Scales only one axis so the preview fills the view without letterboxing. Example:
        // preview ratio 0.75 and view ratio 0.5 gives scaleX = 1.5 on X and scaleY = 1 on Y.
        if (viewRatio < previewRatio) {
            scaleX = previewRatio / viewRatio;
        } else {
            scaleY = viewRatio / previewRatio;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return matrix;
    }

    /**
     * Copies only the translation and scale entries onto View properties. View scaling defaults to
     * the view's centre as pivot, so the overflow is split evenly on both sides, which is why
     * cropBitmap keeps a centred band.
     */
    private void applyMatrix(View previewView, Matrix matrix) {
        float [] values = new float[9];
        matrix.getValues(values);
        previewView.setTranslationX(values[Matrix.MTRANS_X]);
        previewView.setTranslationY(values[Matrix.MTRANS_Y]);
        previewView.setScaleX(values[Matrix.MSCALE_X]);
        previewView.setScaleY(values[Matrix.MSCALE_Y]);
        previewView.invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceCreated !");
        // Camera.open() with no argument opens the first back-facing camera; the info lookup below
        // passes id 0.
        camera = Camera.open();
        try {
            // Orientation comes before configureCamera because calculatePreviewMatrix reads the
            // rotation it stores; the cast requires this view to live in an Activity. Only
            // IOException is caught here.
            setCameraDisplayOrientation(((Activity) getContext()), 0, camera);
            configureCamera(holder);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            startAutoFocus();
            initVisionManager();
        } catch (IOException e) {
            Logger.error(TAG, "surfaceCreated Error:" + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceDestroyed !");
        // camera is assumed non-null; this runs only after surfaceCreated has opened it.
        // visionManager may be null if surfaceCreated failed before creating it.
        camera.stopPreview();
        camera.release();
        // Clearing the field makes startAutoFocus, takePhoto and the preview restart posted by
        // recognizeText skip their camera calls.
        camera = null;
        if (visionManager != null) {
            visionManager.releaseConnect();
        }
        visionManager = null;
    }

    private ProgressDialog getProgressDialog() {
        // Builds a new indeterminate, non-cancelable dialog on each call; showProgressDialog keeps
        // the reference.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.verify_ocr_loading_progressDialog));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setEnableEnterAnim(false);
        return progressDialog;
    }

    // Crops the picture to the part that is visible in the scaled preview
    private Bitmap cropBitmap(Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int surfaceViewWidth = getWidth();
        int surfaceViewHeight = getHeight();
        float[] values = new float[9];
        previewMatrix.getValues(values);
        // A Y scale above 1 means the preview was stretched vertically, so the screen shows the
        // full width and a centred band of the height. Example: rotated picture 960x1280 in a
        // 1080x1200 view: scale 960/1080 ≈ 0.889, cropHeight (int)(1200 × 0.889) = 1066, y = (1280
        // − 1066) / 2 = 107.
        float fitY = values[Matrix.MSCALE_Y];
        int x = 0;
        int y = 0;
        int cropWidth = bitmapWidth;
        int cropHeight = bitmapHeight;
        if (fitY > 1) {
            float scale = (bitmapWidth * 1.0f) / surfaceViewWidth;
            cropHeight = (int) (surfaceViewHeight * scale);
            y = (bitmapHeight - cropHeight) / 2;
        } else {
            float scale = (bitmapHeight * 1.0f) / surfaceViewHeight;
            cropWidth = (int) (surfaceViewWidth * scale);
            x = (bitmapWidth - cropWidth) / 2;
        }
        Logger.info(TAG, "createBitmap: x:" + x + ",y:" + y + ",cropWidth:" + cropWidth + ",cropHeight:" + cropHeight);
        // Only x is clamped to zero before cropping.
        return captureView != null ? Bitmap.createBitmap(bitmap, x >= 0 ? x : 0, y, cropWidth, cropHeight) : bitmap;
    }

    public void showProgressDialog() {
        // No-op while a dialog is already showing; otherwise any old one is dismissed and
        // replaced.
        if (progressDialog == null || !progressDialog.isShowing()) {
            dismissProgressDialog();
            progressDialog = getProgressDialog();
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.debug(TAG, "activity finished,do not show dialog and ignore exception : " + e);
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void takePhoto() {
        if (camera != null) {
            try {
                // The platform stops the preview after a picture is taken, which is why
                // recognizeText posts startPreview; a RuntimeException from an overlapping capture
                // is only logged.
                camera.takePicture(null, null, this);
                camera.cancelAutoFocus();
                Logger.info(TAG, "Taking pictures");
            } catch (RuntimeException e) {
                Logger.error(TAG, "Taking pictures too fast, insufficient resources.");
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decoding runs in the camera callback; rotation, cropping and detection move to a new
        // thread so this callback returns quickly.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        new Thread(() -> processCapturedBitmap(bitmap)).start();
    }

    private void processCapturedBitmap(Bitmap bitmap) {
        recognizeText(bitmap);
    }

    private void recognizeText(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Rotating by the same angle as the preview makes the text in the picture upright as the
        // user saw it, before cropping to the visible region.
        matrix.postRotate(displayOrientation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        rotatedBitmap = cropBitmap(rotatedBitmap);
        // Restarted before detection so the live view comes back while recognition runs.
        MainHandler.get().post(() -> {
            if (camera != null) {
                camera.startPreview();
            }
        });
        VisionAttribute attribute = new VisionAttribute(16777217);
        // Read once into a local, so surfaceDestroyed clearing the field during detection does not
        // affect this run.
        VisionManager currentVisionManager = visionManager;

        // If not yet connected, waits up to 2000 ms for the service before giving up with only a
        // log entry.
        if (currentVisionManager != null
                && (currentVisionManager.isConnected() || currentVisionManager.waitForConnection(2000L))) {
            Logger.debug(TAG, "onCreate: VisionManager connected");
            List allText = currentVisionManager.detect(rotatedBitmap, attribute).getAllText();
            MainHandler.get().post(() -> handleRecognizedText(allText));
        } else {
            Logger.error(TAG, "onCreate: VisionManager is not connected");
        }
        // Posted on both paths, so the dialog closes whether or not detection ran.
        MainHandler.get().post(() -> dismissProgressDialog());
    }

    /**
     * Scans the pairs in order, using the first element as text; the first serial found is
     * reported once and the scan stops. A null list, or no match in any entry, shows the error
     * toast.
     */
    private void handleRecognizedText(List allText) {
        boolean recognized = false;
        if (allText != null) {
            for (Pair value : (List<Pair>) allText) {
                if (value == null || value.first == null) {
                    continue;
                }
                String serialNumber = extractSerial((String) value.first);
                Logger.info(TAG, "text:" + (String) value.first);
                if (serialNumber != null) {
                    notifyTextRecognized(serialNumber);
                    Logger.debug(TAG, "The recognized characters is :" + serialNumber);
                    recognized = true;
                    break;
                }
            }
        } else {
            Logger.debug(TAG, "VisionManager connected,All Text is null");
        }

        if (!recognized) {
            Toast.makeText(getContext(), getContext().getString(R.string.verify_camera_error_toast), Toast.LENGTH_SHORT).show();
            Logger.info(TAG, "The recognized characters is null");
        }
    }

    // Finds a code of seven dash-separated groups inside the recognized text
    private String extractSerial(String text) {
        // The surrounding .* with matches() turn this into a substring search; the greedy prefix
        // pushes the match toward the end of the text. Middle groups also accept brackets,
        // parentheses and slash. Example: "SN:ABCD-123-4567-89A-BCD-EFG-HIJK end" yields
        // "ABCD-123-4567-89A-BCD-EFG-HIJK".
        Pattern pattern = Pattern.compile(".*([A-Za-z0-9]{4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9]{3,4}).*");
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return null;
    }

    public boolean isSupported(Context context) {
        // Uses the context passed in rather than this view's own.
        return VisionManager.isSupport(context);
    }

    private void notifyTextRecognized(String text) {
        // Results are dropped when no callback is set.
        if (callback != null) {
            callback.onTextRecognized(text);
        }
    }

    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    public void setCaptureView(View captureView) {
        this.captureView = captureView;
    }

    /**
     * onTextRecognized is called from the task posted through MainHandler; onFocusResult from the
     * autofocus callback.
     */
    public interface CameraCallback {
        void onTextRecognized(String text);
        void onFocusResult(boolean success);
    }
}
