// Stand-in for the shader utilities of the outside shadercam camera library (com.privazo.shadercam),
// which is not available here; only the member the app calls.
package com.privazo.shadercam.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ShaderUtils
{
    /** full screen: status and navigation bars hidden until the user swipes them in */
    @SuppressWarnings("deprecation")
    public static void goFullscreen(Window window)
    {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
