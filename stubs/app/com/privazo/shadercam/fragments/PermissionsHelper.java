// Stand-in for the permissions helper of the outside shadercam camera library
// (com.privazo.shadercam), which is not available here; only the members the app calls.
package com.privazo.shadercam.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment without a view that checks and requests runtime permissions for its activity, which
 * implements {@link PermissionsListener} to get the answer.
 */
public class PermissionsHelper extends Fragment
{
    private static final String TAG_PERMISSIONS_HELPER = "tag_permissions_helper";

    private static final int REQUEST_PERMISSIONS = 1;

    public interface PermissionsListener
    {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] failedPermissions);
    }

    private String[] mRequestedPermissions = new String[0];

    private PermissionsListener mListener;

    /** runtime permissions exist from Android M on */
    public static boolean isMorHigher()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** adds the helper to the activity unless it is already there, and returns it */
    public static PermissionsHelper attach(FragmentActivity activity)
    {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsHelper helper = (PermissionsHelper) fm.findFragmentByTag(TAG_PERMISSIONS_HELPER);
        if (helper == null)
        {
            helper = new PermissionsHelper();
            // attached right away, so it can request permissions from the activity's onResume
            fm.beginTransaction().add(helper, TAG_PERMISSIONS_HELPER).commitNow();
        }
        return helper;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mListener = (PermissionsListener) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public void setRequestedPermissions(String... permissions)
    {
        mRequestedPermissions = permissions;
    }

    /**
     * Returns true when every requested permission is granted. Otherwise asks for the missing
     * ones and returns false; the answer goes to the listener.
     */
    public boolean checkPermissions()
    {
        List<String> missing = new ArrayList<>();
        for (String permission : mRequestedPermissions)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;

        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode != REQUEST_PERMISSIONS || mListener == null)
            return;

        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++)
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        if (denied.isEmpty())
            mListener.onPermissionsSatisfied();
        else
            mListener.onPermissionsFailed(denied.toArray(new String[0]));
    }
}
