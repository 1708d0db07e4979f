// Stand-in for the GL camera renderer of the outside shadercam camera library
// (com.privazo.shadercam). The real one draws the camera preview and overlay textures with OpenGL
// and encodes the result to video; this plain stand-in draws nothing on a GPU. It runs the render
// thread, makes the preview texture, keeps the overlay bitmaps and the recording state, and creates
// the output file when recording starts. Only the members the app calls.
package com.privazo.shadercam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.privazo.shadercam.fragments.CameraFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CameraRenderer extends Thread implements SurfaceTexture.OnFrameAvailableListener
{
    private static final String TAG = CameraRenderer.class.getSimpleName();

    public interface OnRendererReadyListener
    {
        /** the preview texture exists and the textures are set up */
        void onRendererReady();

        /** the render thread has ended */
        void onRendererFinished();
    }

    protected Context mContext;

    /** the texture view's surface the real renderer draws to */
    protected SurfaceTexture mSurfaceTexture;

    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    /** shader assets the real renderer compiles */
    protected String mFragmentShaderPath;
    protected String mVertexShaderPath;

    private CameraFragment mCameraFragment;
    private OnRendererReadyListener mOnRendererReadyListener;

    /** size and file of the recording */
    private int mRecordWidth;
    private int mRecordHeight;
    private String mOutputPath;
    private boolean mIsRecording = false;

    /** the camera's frames arrive here */
    private SurfaceTexture mPreviewTexture;

    /** texture bitmaps by index; index 0 is the camera preview, which has no bitmap */
    private final ArrayList<Bitmap> mTextures = new ArrayList<>();
    private final ArrayList<String> mTextureNames = new ArrayList<>();

    private volatile RenderHandler mRenderHandler;

    public CameraRenderer(Context context, SurfaceTexture texture, int width, int height, String fragPath, String vertPath)
    {
        super(TAG);
        mContext = context;
        mSurfaceTexture = texture;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mFragmentShaderPath = fragPath;
        mVertexShaderPath = vertPath;

        mTextures.add(null);
        mTextureNames.add("camTexture");
    }

    public void setCameraFragment(CameraFragment cameraFragment)
    {
        mCameraFragment = cameraFragment;
    }

    public void setOnRendererReadyListener(OnRendererReadyListener listener)
    {
        mOnRendererReadyListener = listener;
    }

    /** sets the recording size and the file it goes to */
    public void initialize(int width, int height, String outputPath)
    {
        mRecordWidth = width;
        mRecordHeight = height;
        mOutputPath = outputPath;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        mRenderHandler = new RenderHandler();

        // made on this thread, so its frames are reported here
        mPreviewTexture = new SurfaceTexture(0);
        mPreviewTexture.setOnFrameAvailableListener(this);

        onSetupComplete();
        if (mOnRendererReadyListener != null)
            mOnRendererReadyListener.onRendererReady();

        Looper.loop();

        mPreviewTexture.release();
        if (mOnRendererReadyListener != null)
            mOnRendererReadyListener.onRendererFinished();
    }

    /** called on the render thread once the preview texture exists; subclasses add their textures */
    protected void onSetupComplete()
    {
    }

    public SurfaceTexture getPreviewTexture()
    {
        return mPreviewTexture;
    }

    /** adds an overlay texture bound to the shader uniform uniformName */
    public void addTexture(Bitmap bitmap, String uniformName)
    {
        mTextures.add(bitmap);
        mTextureNames.add(uniformName);
    }

    public void addTexture(int drawableId, String uniformName)
    {
        addTexture(BitmapFactory.decodeResource(mContext.getResources(), drawableId), uniformName);
    }

    /** replaces the bitmap of the texture at index */
    public void updateTexture(int index, Bitmap bitmap)
    {
        mTextures.set(index, bitmap);
    }

    /** a camera frame; the real renderer draws it with the textures and records it */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
    }

    public void startRecording()
    {
        File file = new File(mOutputPath);
        file.getParentFile().mkdirs();
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            Log.e(TAG, "startRecording() " + mOutputPath, e);
        }
        mIsRecording = true;
    }

    public void stopRecording()
    {
        mIsRecording = false;
    }

    /** null until the render thread runs */
    public RenderHandler getRenderHandler()
    {
        return mRenderHandler;
    }

    /** handler on the render thread */
    public static class RenderHandler extends Handler
    {
        private static final int MSG_SHUTDOWN = 0;

        /** made on the render thread, so it runs there */
        RenderHandler()
        {
            super(Looper.myLooper());
        }

        /** ends the render thread, which then reports onRendererFinished() */
        public void sendShutdown()
        {
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_SHUTDOWN)
                Looper.myLooper().quit();
        }
    }
}
