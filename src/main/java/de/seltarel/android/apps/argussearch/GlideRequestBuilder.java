/*
 * Extends Glide's RequestBuilder so that chained calls return GlideRequestBuilder, which keeps the
 * extra methods of this class reachable. The base listener and apply methods forward to listen and
 * applyOptions. Those two call the superclass method and cast the result back.
 * withDiskCacheStrategy and dontTransform go further: they make sure the builder's requestOptions
 * field ends up as a GlideRequestOptions, and then change that object. GlideRequestManager.as
 * creates these builders.
 */
package de.seltarel.android.apps.argussearch;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder whose chained calls keep returning this type and whose options stay
 * {@link GlideRequestOptions}.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{
    /**
     * Sends the base listener call through listen, so code calling the base signature still gets
     * back a GlideRequestBuilder at runtime.
     */
    @Override
    public final RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener){
        return listen(listener);
    }

    @Override
    public final RequestBuilder<TranscodeType> apply(RequestOptions requestOptions){
        return applyOptions(requestOptions);
    }

    /**
     * The cast succeeds only if super.clone() yields a GlideRequestBuilder; otherwise it throws
     * ClassCastException.
     */
    @Override
    public final GlideRequestBuilder<TranscodeType> clone(){
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * This constructor is package-private; GlideRequestManager.as calls it with the manager's own
     * glide and context.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context){
        super(glide, requestManager, transcodeClass, context);
    }

    public final GlideRequestBuilder<TranscodeType> withDiskCacheStrategy(DiskCacheStrategy strategy) {
        // Existing GlideRequestOptions are updated directly. Any other options are first copied
        // into a new GlideRequestOptions, so afterwards requestOptions always holds that type.
        if(getMutableOptions() instanceof GlideRequestOptions){
            // The result of the options call is stored back into requestOptions, so the builder
            // keeps whatever object that call returns.
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).withDiskCacheStrategy(strategy);
        } else {
            this.requestOptions = new GlideRequestOptions().applyOptions(this.requestOptions).withDiskCacheStrategy(strategy);
        }
        return this;
    }

    public final GlideRequestBuilder<TranscodeType> dontTransform() {
        // Same wrapping rule as withDiskCacheStrategy, so requestOptions holds GlideRequestOptions after this call too.
        if(getMutableOptions() instanceof GlideRequestOptions){
            this.requestOptions = ((GlideRequestOptions) getMutableOptions()).dontTransform();
        } else {
            this.requestOptions = new GlideRequestOptions().applyOptions(this.requestOptions).dontTransform();
        }
        return this;
    }

    /**
     * The casts here and in listen and thumbnail assume that the base methods return this builder
     * rather than some other RequestBuilder.
     */
    public final GlideRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public final GlideRequestBuilder<TranscodeType> listen(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    /**
     * The thumbnail request must have the same transcode type as this builder.
     */
    public final GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

}
