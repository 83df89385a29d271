/*
 * Builds fresh Glide request options. errorOptions shows a broken-image drawable when a load
 * fails, and placeholderOptions adds an image drawable that is shown while loading.
 */
package de.seltarel.android.apps.argussearch.ui.widgets;

import com.bumptech.glide.request.RequestOptions;

import de.seltarel.android.apps.argussearch.production.R;

public final class ImageRequestOptions {

  public static RequestOptions placeholderOptions() {
    return errorOptions().placeholder(R.drawable.ic_image_24dp);
  }

  public static RequestOptions errorOptions() {
    return new RequestOptions().error(R.drawable.ic_broken_image_24dp);
  }

}
