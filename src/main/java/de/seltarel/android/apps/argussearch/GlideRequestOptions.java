package de.seltarel.android.apps.argussearch;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Routes the inherited entry point through the typed method, so calls through either one give
     * the same result.
     */
    @Override
    public final RequestOptions a(RequestOptions other) {
        return applyOptions(other);
    }

    @Override
    public final RequestOptions b(DiskCacheStrategy strategy) {
        return withTransformation(strategy);
    }

    @Override
    public final Object clone(){
        // The cast throws ClassCastException unless super.a() returns a GlideRequestOptions.
        return (GlideRequestOptions) super.a();
    }

    public final GlideRequestOptions withTransformation(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.c();
    }

    public final GlideRequestOptions applyOptions(RequestOptions other) {
        return (GlideRequestOptions) super.a(other);
    }
}
