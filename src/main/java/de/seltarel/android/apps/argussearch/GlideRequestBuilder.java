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
     * These overrides route the inherited entry points through the typed methods below, so callers
     * holding the base type get identical behaviour.
     */
    @Override
    public final RequestBuilder<TranscodeType> a(RequestBuilder<TranscodeType> thumbnailRequest) {
        return thumbnail(thumbnailRequest);
    }

    @Override
    public final RequestBuilder<TranscodeType> a(RequestListener<TranscodeType> listener){
        return listen(listener);
    }

    @Override
    public final RequestBuilder<TranscodeType> a(RequestOptions requestOptions){
        return applyOptions(requestOptions);
    }

    @Override
    public final Object clone(){
        return (GlideRequestBuilder) super.b();
    }

    /**
     * Package-private, so instances come from GlideRequestManager.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context){
        super(glide, requestManager, transcodeClass, context);
    }

    public final GlideRequestBuilder<TranscodeType> transform(DiskCacheStrategy strategy) {
        // Existing GlideRequestOptions are updated directly. Any other options are first copied
        // into a new GlideRequestOptions, so afterwards b always holds that type.
        if(a() instanceof GlideRequestOptions){
            this.b = ((GlideRequestOptions) a()).withTransformation(strategy);
        } else {
            this.b = new GlideRequestOptions().applyOptions(this.b).withTransformation(strategy);
        }
        return this;
    }

    public final GlideRequestBuilder<TranscodeType> dontTransform() {
        // Same wrapping rule as transform, so b holds GlideRequestOptions after this call too.
        if(a() instanceof GlideRequestOptions){
            this.b = ((GlideRequestOptions) a()).dontTransform();
        } else {
            this.b = new GlideRequestOptions().applyOptions(this.b).dontTransform();
        }
        return this;
    }

    public final GlideRequestBuilder<TranscodeType> applyOptions(RequestOptions requestOptions) {
        // These casts require the inherited method to return a GlideRequestBuilder, or they throw
        // ClassCastException.
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public final GlideRequestBuilder<TranscodeType> listen(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(listener);
    }

    public final GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

}
