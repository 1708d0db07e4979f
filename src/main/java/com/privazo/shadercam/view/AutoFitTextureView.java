package com.privazo.shadercam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView{

    private static final String TAG = AutoFitTextureView.class.getSimpleName();
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(final Context context)
    {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defaultStyle)
    {
        super(context, attrs, defaultStyle);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(final int width, final int height)
    {
        // Zero is accepted here and switches the ratio off.
        if (width < 0 || height < 0)
        {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;

        // tell system to make layout again
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int newWidth;
        int newHeight;
        // A zero in either term means no ratio was set, so the view takes the whole size offered.
        // This check also keeps the divisions below from dividing by zero.
        if (0 == mRatioWidth || 0 == mRatioHeight)
        {
            setMeasuredDimension(width, height);
        }
        else
        {
            // fit inside the available space while keeping the aspect ratio
            if (width < height * mRatioWidth / mRatioHeight)
            {
                newWidth = width;
                newHeight = width * mRatioHeight / mRatioWidth;
            }
            else
            {
                newWidth = height * mRatioWidth / mRatioHeight;
                newHeight = height;
            }
            setMeasuredDimension(newWidth, newHeight);
        }
    }
}
