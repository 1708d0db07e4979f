package com.jaldator.betterlaplogger;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.TextureView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.privazo.shadercam.fragments.CameraFragment;
import com.privazo.shadercam.fragments.PermissionsHelper;
import com.privazo.shadercam.gl.CameraRenderer;
import com.privazo.shadercam.utils.ShaderUtils;
import com.jaldator.betterlaplogger.gl.JaldatorRenderer;

import java.util.Arrays;

/**
 * Activity that renders the camera feed through a {@link JaldatorRenderer}
 * and records it to video.
 *
 * This uses butterknife for view injections.
 */
public class VideoOverlayActivity extends FragmentActivity implements CameraRenderer.OnRendererReadyListener, PermissionsHelper.PermissionsListener {

    private static final String TAG = VideoOverlayActivity.class.getSimpleName();

    private static final String TEST_VIDEO_FILE_NAME = "test_video.mp4";

    /** tag for the {@link CameraFragment} we add to the {@link android.app.Activity} */
    private static final String TAG_CAMERA_FRAGMENT = "tag_camera_frag";

    /**
     * permissions helper class that aids in checking necessary permissions for the app
     */
    private PermissionsHelper mPermissionsHelper;

    /**
     * if permissions are okay
     */
    private boolean mPermissionsSatisfied = false;

    /** camera fragment that handles creating user's camera object, sending that data off to a
     * {@link CameraRenderer} to do further work on it */
    private CameraFragment mCameraFragment;

    /** renderer that deals with setting up the camera data in a surface texture,
     * and rendering that surface onto the {@link TextureView} */
    private CameraRenderer mRenderer;



    //region UI Elements

    /**
     * registered with butterknife, a textureview that our camera data will be sent to
     */
    @InjectView(R.id.texture_view) TextureView mTextureView;

    //endregion UI Elements

    public String filePath;

    //region LifeCycle Callbacks

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        ButterKnife.inject(this); // setup butterknife injections

        // setup our camera after view injections
        setupCameraFragment();

        if(PermissionsHelper.isMorHigher())
        {
            // setup permissions after fragment setup (fragment must be attached to call permissions)
            setupPermissions();

        }
    }

    /** setup the permissions for this activity */
    private void setupPermissions()
    {
        mPermissionsHelper = PermissionsHelper.attach(this);
        mPermissionsHelper.setRequestedPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** setup the camera fragment our surface will be attached to */
    private void setupCameraFragment()
    {
        // Avoids adding a second camera fragment while one is already attached.
        if(mCameraFragment == null || !mCameraFragment.isAdded())
        {
            mCameraFragment = CameraFragment.getInstance();
            // set the camera id
            mCameraFragment.setCameraToUse(Camera.CameraInfo.CAMERA_FACING_BACK);
            // set our texture view so the fragment can configure it
            mCameraFragment.setTextureView(mTextureView);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mCameraFragment, TAG_CAMERA_FRAGMENT);
            transaction.commit();
        }
    }

    @Override
    public void onPermissionsSatisfied()
    {
        // permissions complete
        mPermissionsSatisfied = true;
    }

    @Override
    public void onPermissionsFailed(String[] failedPermissions)
    {
        Log.e(TAG, "onPermissionsFailed()" + Arrays.toString(failedPermissions));
        mPermissionsSatisfied = false;
        Toast.makeText(this, "shadercam needs all permissions to function, please try again.", Toast.LENGTH_LONG).show();
        // close the activity here
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // go fullscreen
        ShaderUtils.goFullscreen(getWindow());

        // check permissions after resume
        if(PermissionsHelper.isMorHigher() && !mPermissionsSatisfied)
        {
            // mPermissionsHelper is only created when isMorHigher() is true, so this call must
            // stay behind that check.
            if (mPermissionsHelper.checkPermissions())
            {
                mPermissionsSatisfied = true;
            }
        }

    }

    public void start(String path)
    {
        // Setup waits for mTextureListener until the surface exists; otherwise it runs now with
        // path.
        if(!mTextureView.isAvailable())
        {
            mTextureView.setSurfaceTextureListener(mTextureListener);
        }
        else
        {
            setReady(mTextureView.getSurfaceTexture(),path);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        shutdownCamera();
        // Detaching the listener keeps a surface that becomes available while paused from starting
        // a renderer.
        mTextureView.setSurfaceTextureListener(null);
    }

    //endregion LifeCycle Callbacks

    /** listens for when our surface texture is ready, do initial setup within this callback
     * as well */
    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            // Uses the filePath field, not the path given to start(), so filePath must be assigned
            // before start() whenever the texture is not yet available.
            setReady(surface,filePath);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
        {
            // if we transform the textureview without
            // altering its bounds, we get skewing on some devices
            // so we need to set it again here, because GL surfaces can be funny that way
            mCameraFragment.configureTransform(width, height, 0, 0);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            // Returning true lets TextureView release the SurfaceTexture after this callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {

        }
    };

    protected void setReady(SurfaceTexture surface, String path)
    {
        int width = 0, height = 0;
        // resolution is stored as "width*height"
        String res = Utilities.LoadValue(getApplicationContext(),"VideoResolution");
        // Resolution is split on a literal '*' (escaped because split takes a regex), so
        // "1280*720" gives width 1280 and height 720. A value without '*' throws
        // ArrayIndexOutOfBoundsException on the next line, and a non-numeric part throws
        // NumberFormatException.
        width=Integer.parseInt(res.split("\\*")[0]);
        height=Integer.parseInt(res.split("\\*")[1]);

        mRenderer = getRenderer(surface,width,height);
        mRenderer.setCameraFragment(mCameraFragment);
        // The ready listener is registered before start() so it is in place whenever the renderer
        // reports ready.
        mRenderer.setOnRendererReadyListener(this);

        mRenderer.initialize(width, height, path);
        mRenderer.start();

        // now that we know our size, lets use it to configure our textureview transform
        mCameraFragment.configureTransform(width, height, 0,0);
    }

    protected CameraRenderer getRenderer(SurfaceTexture st, int startWidth, int startHeight)
    {
        return new JaldatorRenderer(this, st, startWidth, startHeight);
    }

    /** once the renderer is ready, we send its preview texture to the {@link CameraFragment}
     * for use as a data source, open the camera and start recording */
    @Override
    public void onRendererReady()
    {
        // The camera fragment is opened and recording started on the UI thread, whatever thread
        // reports readiness.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // shutdownCamera() may have set mRenderer to null between the ready callback and
                // this runnable; then the camera is not opened and recording does not start.
                if (mRenderer != null)
                {
                    // now that surfacetexture is ready, lets send it to our camera fragment
                    // so it can start taking in data
                    mCameraFragment.setPreviewTexture(mRenderer.getPreviewTexture());
                    mCameraFragment.openCamera();
                    // finally, we have everything we need to start rendering, lets get going
                    startRecording();
                }
            }
        });
    }

    @Override
    public void onRendererFinished()
    {

    }

    /** start recording a video **/
    private void startRecording()
    {
        mRenderer.startRecording();
    }

    /** stop recording video and shut down the camera **/
    public void stopRecording() {
        // Must run before shutdownCamera(), which sets mRenderer to null.
        mRenderer.stopRecording();
        shutdownCamera();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public void shutdownCamera()
    {
        // On M or higher, nothing is torn down until permissions are satisfied, so the camera
        // fragment stays attached.
        if(!PermissionsHelper.isMorHigher() || mPermissionsSatisfied)
        {
            if (mCameraFragment != null && mRenderer != null)
            {
                mCameraFragment.closeCamera();

                if (mRenderer != null && mRenderer.getRenderHandler() != null)
                    mRenderer.getRenderHandler().sendShutdown();
                // Clearing mRenderer makes a repeat shutdownCamera() do nothing and keeps a
                // pending onRendererReady runnable from opening the camera.
                mRenderer = null;

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(mCameraFragment);
                transaction.commit();

            }
        }
    }

}
