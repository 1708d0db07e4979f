/*
 * Binds the activity's texture view field by looking up the required view with id texture_view and
 * casting it, then clears that field again on reset.
 */
package com.jaldator.betterlaplogger;

import android.view.TextureView;
import android.view.View;

import butterknife.ButterKnife;

public class VideoOverlayActivity$$ViewInjector<T extends VideoOverlayActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.texture_view, "field 'mTextureView'");
    target.mTextureView = finder.castView(view, R.id.texture_view, "field 'mTextureView'");
  }

  /**
   * Undoes inject by dropping the one reference this injector set on the target.
   */
  @Override public void reset(T target) {
    target.mTextureView = null;
  }
}
