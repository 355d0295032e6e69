/*
 * Shows a live camera preview, captures a still photo, reads text from it and reports the first
 * string that matches a dash-separated key pattern. When the surface is created, the camera is
 * opened, its display rotation and picture and preview sizes are set, and a scale-only matrix is
 * applied so that the preview fills the view. takePicture hands the JPEG to onPictureTaken, which
 * moves to a new thread that rotates and crops the image, runs blocking text recognition, and
 * posts the results back to the main thread. rotationDegrees and previewMatrix are set in
 * surfaceCreated and read during capture processing, so a capture only makes sense after the
 * surface exists.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import logging.Logger;

import threading.MainHandler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.miui.cloudservice.CloudServiceResources;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vision.VisionManager;

import miuix.appcompat.app.ProgressDialog;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = "CameraView";
    private View captureView;
    private ProgressDialog progressDialog;
    private CaptureCallback callback;
    private Camera camera;
    private VisionManager visionManager;
    /**
     * Clockwise degrees from configureCameraOrientation, used both for the preview orientation and
     * to rotate the captured JPEG so that it matches what the user saw.
     */
    private int rotationDegrees;
    /**
     * Holds a Surface.ROTATION_* constant, not degrees; calculatePreviewMatrix compares it against
     * those constants.
     */
    private int displayRotation;
    /**
     * Scale-only matrix in which one axis is 1 and the other is at least 1; cropBitmap reads its Y
     * scale to decide which axis to crop.
     */
    private Matrix previewMatrix;
    private boolean portrait;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering here means that surfaceCreated, which opens the camera, runs as soon as the
        // view's surface exists.
        addSurfaceCallback();
    }

    /**
     * Picks the largest picture size, then a preview size with the same aspect ratio. If the
     * camera rejects them, it retries with the first supported preview size for both. If that also
     * fails, the matrix is built from whatever preview size the local parameters object now holds.
     */
    private void setupPictureAndPreviewSize(SurfaceHolder surfaceHolder) {
        boolean set = true;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size maxPictureSize = pictureSizes.get(0);
        // Compares by width, with height breaking ties, e.g. 4000x3000, 4000x2250 and 3264x2448
        // yield 4000x3000.
        for (int i = 0; i < pictureSizes.size(); i++) {
            if (pictureSizes.get(i).width > maxPictureSize.width) {
                maxPictureSize = pictureSizes.get(i);
            } else if (pictureSizes.get(i).width == maxPictureSize.width) {
                if (pictureSizes.get(i).height > maxPictureSize.height) {
                    maxPictureSize = pictureSizes.get(i);
                }
            }
        }

        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // Only the view width takes part in the choice; the view height is passed but unused by
        // the chooser.
        Camera.Size previewSize = chooseOptimalPreviewSize(previewSizes, getWidth(), getHeight(), maxPictureSize);
        Logger.debug(TAG, "setPreviewSize, width: " + previewSize.width, "height: " + previewSize.height);
        Logger.debug(TAG, "setPictureSize, width: " + maxPictureSize.width, "height: " + maxPictureSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(maxPictureSize.width, maxPictureSize.height);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            // The fallback uses one size for both preview and picture, so the aspect ratios still
            // agree.
            try {
                previewSize = parameters.getSupportedPreviewSizes().get(0);
                Logger.warn(TAG, "Try to set the parameters again.");
                Logger.debug(TAG, "setPreviewSize and setPictureSize, width: " + previewSize.width,
                        "height: " + previewSize.height);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);
            } catch (Exception ex) {
                Logger.warn(TAG, "set preview size failed again: " + ex);
                set = false;
            }
        }
        if (!set) {
            previewSize = parameters.getPreviewSize();
            Logger.debug(TAG, "use original size, width: " + previewSize.width, "height: " + previewSize.height);
        }
        // The matrix must come from the size actually in use, or the crop in cropBitmap would not
        // match the visible area.
        previewMatrix = calculatePreviewMatrix(previewSize);
        applyMatrix(this, previewMatrix);
    }

    /**
     * Copies only translation and scale into view properties; any rotation or skew in the matrix
     * is dropped. Scaling happens around the view's pivot, by default its centre, so any overflow
     * is split evenly between opposite edges.
     */
    private void applyMatrix(View view, Matrix matrix) {
        float[] value = new float[9];
        matrix.getValues(value);

        view.setTranslationX(value[Matrix.MTRANS_X]);
        view.setTranslationY(value[Matrix.MTRANS_Y]);
        view.setScaleX(value[Matrix.MSCALE_X]);
        view.setScaleY(value[Matrix.MSCALE_Y]);

        view.invalidate();
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getContext().getString(CloudServiceResources.cs_processing_captured_image));
        dialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while recognition is still running.
        dialog.setCancelable(false);
        dialog.setEnableEnterAnim(false);
        return dialog;
    }

    /**
     * Keeps the part of the rotated photo that was visible in the scaled preview. For example, a
     * 3000x4000 bitmap in a 1080x1920 view with X overflow keeps the full height, uses scale
     * 4000/1920, gives a width of about 2250 and x of about 375.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int x = 0, y = 0, dstWidth, dstHeight;

        float[] value = new float[9];
        previewMatrix.getValues(value);
        float scaleY = value[Matrix.MSCALE_Y];
        if (scaleY > 1.0f) {
            // crop top and bottom
            dstWidth = bitmapWidth;
            float scale = (bitmapWidth * 1.0f) / viewWidth;
            dstHeight = (int) (viewHeight * scale);
            y = (bitmapHeight - dstHeight) / 2;
        } else {
            // crop left and right
            dstHeight = bitmapHeight;
            float scale = (bitmapHeight * 1.0f) / viewHeight;
            dstWidth = (int) (viewWidth * scale);
            x = (bitmapWidth - dstWidth) / 2;
        }
        Logger.info(TAG, "createBitmap: x:" + x + ",y:" + y
            + ",cropWidth:" + dstWidth + ",cropHeight:" + dstHeight);
        // Only x is clamped; y is used as computed.
        x = x < 0 ? 0 : x;
        Bitmap result;
        // Cropping happens only once setCaptureView has supplied a view; otherwise the whole
        // rotated bitmap is recognized.
        if (captureView != null) {
            result = Bitmap.createBitmap(bitmap, x, y, dstWidth, dstHeight);
        } else {
            result = bitmap;
        }
        return result;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps only sizes whose aspect ratio exactly equals the picture's, using cross-multiplication
     * to avoid float error: 1440x1080 matches 4000x3000 because 1440*3000 == 1080*4000. It then
     * picks the width closest to the view width, with the first size winning ties, and falls back
     * to the picture size itself.
     */
    private Camera.Size chooseOptimalPreviewSize(List<Camera.Size> sizes, int textureViewWidth,
                                         int textureViewHeight, Camera.Size pictureSize) {
        int minDiff = Integer.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            if (size.width * pictureSize.height != size.height * pictureSize.width) {
                continue;
            }
            int diff = Math.abs(textureViewWidth - size.width);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }

        if (optimalSize != null) {
            return optimalSize;
        } else {
            return pictureSize;
        }
    }

    private void addSurfaceCallback() {
        getHolder().addCallback(this);
    }

    private void initVisionManager() {
        visionManager = VisionManager.getInstance(getContext());
        // Connected on every surface creation and disconnected in surfaceDestroyed.
        visionManager.connect(getContext());
    }

    private String extractKey(String text) {
        // The whole text must match, and by default the dot does not match line breaks, so text
        // containing a newline never yields a key. The greedy leading .* pushes the captured group
        // as far right as possible, so with "ABCDE-..." the group starts at B.
        String keyRegex = ".*([A-Za-z0-9]{4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-" +
            "[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-[A-Za-z0-9\\[\\]\\(\\)\\/]{3,4}-" +
            "[A-Za-z0-9]{3,4}).*";
        Pattern keyPattern = Pattern.compile(keyRegex);
        Matcher matcher = keyPattern.matcher(text);
        String result = null;
        if (matcher.matches()) {
            result = matcher.group(1);
        }
        return result;
    }

    private void processCapturedBitmap(Bitmap bitmap) {
        processBitmap(bitmap);
    }

    /**
     * Runs on the main thread, stops at the first text that contains a key, and shows the failure
     * toast when none is found, including when the list is null.
     */
    private void onTextsRecognized(List<String> texts) {
        boolean show = false;
        if (texts != null) {
            for (String text : texts) {
                if (!TextUtils.isEmpty(text)) {
                    String key = extractKey(text);
                    Logger.debug(TAG, "text:" + text);
                    if (key != null) {
                        show = true;
                        notifyKey(key);
                        Logger.warn(TAG, "The recognized characters is :" + key);
                        break;
                    }
                }
            }
        } else  {
            Logger.warn(TAG, "VisionManager connected,All Text is null");
        }
        if (!show) {
            Toast.makeText(getContext(), getContext().getString(CloudServiceResources.cs_capture_key_failed_text),
                Toast.LENGTH_SHORT).show();
            Logger.info(TAG, "The recognized characters is null");
        }
    }

    private void notifyKey(String key) {
        if (callback != null) {
            callback.onKeyRecognized(key);
        }
    }

    /**
     * Runs on the worker thread started in onPictureTaken. takePicture stops the preview, so a
     * restart is posted to the main thread. Recognition blocks this thread, and the results are
     * posted before the dismissal, so the callback runs before the dialog closes.
     */
    private void processBitmap(Bitmap origin) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);

        Bitmap rotateBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        Bitmap cropBitmap = cropBitmap(rotateBitmap);
        MainHandler.getHandler().post(() -> {
            // The camera may already have been released and nulled by surfaceDestroyed by the time
            // this runs.
            if (camera != null) {
                camera.startPreview();
            }
        });
        // When the manager is not connected, no toast or key is produced; only the dialog is
        // dismissed.
        if (visionManager.isConnected()) {
            Logger.warn(TAG, "onCreate: VisionManager connected");
            List<String> texts = visionManager.recognizeText(cropBitmap);
            MainHandler.getHandler().post(() -> onTextsRecognized(texts));
        } else {
            Logger.error(TAG, "onCreate: VisionManager is not connected");
        }
        MainHandler.getHandler().post(() -> dismissProgressDialog());
    }

    /**
     * Combines the sensor's mounting angle with the display rotation. For example, a back sensor
     * at 90 with ROTATION_0 gives (90-0+360)%360 = 90. A front sensor at 270 gives 270, then
     * (360-270)%360 = 90 to undo the mirroring.
     */
    private void configureCameraOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        displayRotation = rotation;
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degree + 360) % 360;
        }
        rotationDegrees = result;
        camera.setDisplayOrientation(result);
    }

    public void autoFocus() {
        if (camera != null) {
            // The focus result arrives asynchronously and is passed to the callback, if one is
            // set, whether or not focusing succeeded.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        Logger.info(TAG, "Auto focus successful");
                    } else {
                        Logger.info(TAG, "Auto focus failed");
                    }
                    if (callback != null) {
                        callback.onFocusResult(success);
                    }
                }
            });
        }
    }

    /**
     * In portrait the camera's landscape size is inverted, as height over width. For example,
     * 1440x1080 gives 0.75, while a 1080x1920 view gives 0.5625. Since 0.5625 < 0.75, scaleX =
     * 0.75/0.5625 ≈ 1.333 restores the preview's proportions and lets the sides overflow the view.
     * The portrait field is also set as a side effect.
     */
    public Matrix calculatePreviewMatrix(Camera.Size previewSize) {
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        int previewWidth = previewSize.width;
        int previewHeight = previewSize.height;
        portrait = true;
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            portrait = false;
        }
        float previewAspectRatio;
        if (portrait) {
            previewAspectRatio = previewHeight / (float) previewWidth;
        } else {
            previewAspectRatio = previewWidth / (float) previewHeight;
        }
        float surfaceAspectRatio = viewWidth / (float) viewHeight;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (surfaceAspectRatio < previewAspectRatio) {
            // crop left and right
            scaleX = previewAspectRatio / surfaceAspectRatio;
        } else {
            // crop top and bottom
            scaleY = surfaceAspectRatio / previewAspectRatio;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return matrix;
    }

    public boolean isVisionAvailable(Context context) {
        return VisionManager.getInstance(context).isSupported(context);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Decoding happens on the camera callback thread; the processing moves to a new thread
        // because recognition blocks.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        new Thread(() -> processCapturedBitmap(bitmap)).start();
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setCaptureView(View captureView) {
        this.captureView = captureView;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.info(TAG, "surfaceChanged !");
        // Assumes surfaceCreated has opened the camera; it only reattaches the surface, and sizes
        // and the matrix are not recomputed for the new width and height.
        camera.stopPreview();
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            autoFocus();
        } catch (IOException e) {
            Logger.error(TAG, "surfaceChanged Error:" + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.info(TAG, "surfaceCreated !");
        camera = Camera.open();
        try {
            // The cast requires the view to be hosted directly in an Activity context; camera id 0
            // is queried for its orientation info.
            configureCameraOrientation((Activity) getContext(), 0, camera);
            setupPictureAndPreviewSize(surfaceHolder);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            autoFocus();
            initVisionManager();
        } catch (IOException e) {
            Logger.error(TAG, "surfaceCreated Error:" + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.info(TAG, "surfaceDestroyed !");
        camera.stopPreview();
        // Nulling the field makes the posted startPreview, autoFocus and takePicture skip the
        // released camera.
        camera.release();
        camera = null;
        if (visionManager != null) {
            visionManager.disconnect();
        }
    }

    public void showProgressDialog() {
        // A dialog that is already showing is reused; show can throw once the activity is
        // finishing, so that exception is only logged.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        dismissProgressDialog();
        progressDialog = getProgressDialog();
        try {
            progressDialog.show();
        } catch (Exception e) {
            Logger.warn(TAG, "activity finished,do not show dialog and ignore exception : " + e);
        }
    }

    public void takePicture() {
        if (camera != null) {
            try {
                // Only the JPEG callback is given, so onPictureTaken receives compressed bytes.
                // Calling this again before the previous capture finishes throws a
                // RuntimeException, which is caught below.
                camera.takePicture(null, null, this);
                camera.cancelAutoFocus();
                Logger.info(TAG, "Taking pictures");
            } catch (RuntimeException e) {
                Logger.error(TAG, "Taking pictures too fast, insufficient resources.");
            }
        }
    }

    /**
     * onFocusResult comes from autoFocus; onKeyRecognized is delivered on the main thread.
     */
    public interface CaptureCallback {
        void onFocusResult(boolean success);
        void onKeyRecognized(String key);
    }
}
