// Stand-in for the camera fragment of the outside shadercam camera library (com.privazo.shadercam),
// which is not available here; only the members the app calls.
package com.privazo.shadercam.fragments;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.TextureView;

import java.io.IOException;

/**
 * Fragment without a view that owns the camera: it opens the chosen camera through
 * {@link android.hardware.Camera} and streams its preview into the renderer's preview texture.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends Fragment
{
    private static final String TAG = CameraFragment.class.getSimpleName();

    /** facing of the camera to open, one of Camera.CameraInfo.CAMERA_FACING_* */
    private int mCameraToUse = Camera.CameraInfo.CAMERA_FACING_BACK;

    private TextureView mTextureView;

    /** the texture the camera preview is sent to */
    private SurfaceTexture mPreviewTexture;

    private Camera mCamera;

    public static CameraFragment getInstance()
    {
        return new CameraFragment();
    }

    public void setCameraToUse(int cameraToUse)
    {
        mCameraToUse = cameraToUse;
    }

    public void setTextureView(TextureView textureView)
    {
        mTextureView = textureView;
    }

    public void setPreviewTexture(SurfaceTexture previewTexture)
    {
        mPreviewTexture = previewTexture;
    }

    /**
     * Fits a preview of previewWidth x previewHeight inside the texture view, keeping its aspect
     * ratio. A zero view size means the texture view's current size; before layout nothing changes.
     */
    public void configureTransform(int previewWidth, int previewHeight, int viewWidth, int viewHeight)
    {
        if (viewWidth == 0 || viewHeight == 0)
        {
            viewWidth = mTextureView.getWidth();
            viewHeight = mTextureView.getHeight();
        }
        if (viewWidth == 0 || viewHeight == 0)
            return;

        // the view stretches the preview over its bounds, so scale it back to its own aspect
        float scale = Math.min((float) viewWidth / previewWidth, (float) viewHeight / previewHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(previewWidth * scale / viewWidth, previewHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        mTextureView.setTransform(matrix);
    }

    /** opens the first camera with the chosen facing and starts its preview into the preview texture */
    public void openCamera()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++)
        {
            Camera.getCameraInfo(id, info);
            if (info.facing == mCameraToUse)
                mCamera = Camera.open(id);
        }
        if (mCamera == null)
        {
            Log.e(TAG, "openCamera() no camera facing " + mCameraToUse);
            return;
        }
        try
        {
            mCamera.setPreviewTexture(mPreviewTexture);
            mCamera.startPreview();
        }
        catch (IOException e)
        {
            Log.e(TAG, "openCamera()", e);
        }
    }

    /** stops the preview and releases the camera */
    public void closeCamera()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
