/*
 * Extends Glide's RequestManager so that the builders and default options it hands out are this
 * app's subclasses. The as method builds a GlideRequestBuilder directly. load(String) goes through
 * fromString, which casts the base load result and therefore assumes that result came from the
 * overridden as. setRequestOptions wraps foreign options in GlideRequestOptions before storing
 * them.
 */
package de.seltarel.android.apps.argussearch;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestManager extends RequestManager{

    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> transcodeClass) {
        return new GlideRequestBuilder<>(glide, this, transcodeClass, context);
    }

    @Override
    public final RequestBuilder<Drawable> load(String string){
        return fromString(string);
    }

    /**
     * Applies the given options, wrapped in {@link GlideRequestOptions} unless they already are.
     *
     * @param requestOptions The options to apply.
     */
    @Override
    protected final void setRequestOptions(RequestOptions requestOptions){
        if(requestOptions instanceof GlideRequestOptions){
            super.setRequestOptions(requestOptions);
        } else {
            // Copying into a fresh GlideRequestOptions changes only the new object and leaves the
            // caller's options untouched.
            super.setRequestOptions(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context){
        super(glide, lifecycle, treeNode, context);
    }

    public final GlideRequestBuilder<Drawable> fromString(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

}
