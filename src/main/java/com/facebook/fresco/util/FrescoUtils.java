/*
 * Builds a Fresco image request for a uri with a postprocessor, and adds resize options when both
 * sizes are positive. It then installs a new controller on the view that reports to the listener.
 * loadUrl parses a string and delegates to load. A request the builder rejects clears the view
 * instead of loading anything.
 */
package com.facebook.fresco.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Loads an image into a SimpleDraweeView decoded at a given size and run through a
 * postprocessor.
 */
public class FrescoUtils {

    public static void loadUrl(String url, SimpleDraweeView view, Postprocessor postprocessor,
                               int width, int height, ControllerListener listener) {
        load(Uri.parse(url), view, postprocessor, width, height, listener);
    }

    public static void load(Uri uri, SimpleDraweeView view, Postprocessor postprocessor,
                            int width, int height, ControllerListener listener) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(postprocessor);
        // Both sides must be positive to resize. A width of 0 or a negative height, for example,
        // leaves the request without resize options.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        com.facebook.imagepipeline.request.ImageRequest image;
        try {
            image = request.build();
        } catch (ImageRequestBuilder.BuilderException e) {
            // a resource address that names no resource: nothing to show
            view.setImageURI((Uri) null);
            return;
        }
        // Passing the view's current controller lets Fresco reuse it instead of creating a new one
        // for every load.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(image)
                .setOldController(view.getController())
                .setControllerListener(listener)
                .build());
    }
}
