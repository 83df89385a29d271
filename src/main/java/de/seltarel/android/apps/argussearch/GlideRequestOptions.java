/*
 * Extends Glide's RequestOptions so that chained calls keep the GlideRequestOptions type. The base
 * apply and diskCacheStrategy overrides forward to applyOptions and withDiskCacheStrategy. Each of
 * those calls the base method and casts the result.
 */
package de.seltarel.android.apps.argussearch;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final RequestOptions apply(RequestOptions other) {
        return applyOptions(other);
    }

    @Override
    public final RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return withDiskCacheStrategy(strategy);
    }

    @Override
    public final RequestOptions clone(){
        // The cast throws ClassCastException unless super.clone() returns a GlideRequestOptions.
        return (GlideRequestOptions) super.clone();
    }

    /**
     * These casts assume that the base methods return a GlideRequestOptions, normally this same
     * object; any other result throws ClassCastException.
     */
    public final GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    public final GlideRequestOptions applyOptions(RequestOptions other) {
        return (GlideRequestOptions) super.apply(other);
    }
}
