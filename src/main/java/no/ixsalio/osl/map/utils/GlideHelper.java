package no.ixsalio.osl.map.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide helpers.
 */
public class GlideHelper {

    /**
     * A request listener that hears when a load ends, whether it failed or not. Glide still puts
     * the image (or the error drawable) into the target itself.
     */
    public abstract static class Callback implements RequestListener<Drawable> {

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                boolean isFirstResource) {
            onFinished();
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                DataSource dataSource, boolean isFirstResource) {
            onFinished();
            return false;
        }

        protected abstract void onFinished();
    }

}
