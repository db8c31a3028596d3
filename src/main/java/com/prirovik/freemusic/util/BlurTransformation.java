/*
 * Glide bitmap transformation that tints an image with a color and blurs it with RenderScript's
 * intrinsic blur. The constructor caps the blur radius at 25 and turns any excess into a
 * downsampling factor. transform draws the source into a smaller bitmap through the tint filter,
 * blurs that bitmap in place, then scales it back to the original size.
 */
package com.prirovik.freemusic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.FloatRange;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private float sampleScale = 1;
    private float radius;
    private int color;
    private Context context;

    public BlurTransformation(Context context, @FloatRange(from = 0.0) float radius, int color) {
        super(context);
        this.context = context;
        // The intrinsic blur accepts at most 25, so larger radii blur a shrunken copy instead.
        // Radius 50 gives sampleScale 2 and radius 25, so a 400x300 image is blurred at 200x150
        // and enlarged back.
        if (radius > 25) {
            sampleScale = radius / 25f;
            radius = 25;
        }
        this.radius = radius;
        this.color = color;
    }

    public BlurTransformation(Context context, @FloatRange(from = 0.0) float radius) {
        this(context, radius, 0);
    }

    public BlurTransformation(Context context) {
        this(context, 25);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        boolean noScale = sampleScale == 1;
        int originWidth = toTransform.getWidth();
        int originHeight = toTransform.getHeight();
        int scaledWidth = 0;
        int scaledHeight = 0;

        if (noScale) {
            scaledWidth = originWidth;
            scaledHeight = originHeight;
        } else {
            scaledWidth = (int) (originWidth / sampleScale);
            scaledHeight = (int) (originHeight / sampleScale);
        }

        Bitmap scaledBitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        // When the pool returns null, a new bitmap of the scaled size is allocated instead.
        if (scaledBitmap == null) {
            scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(scaledBitmap);
        // Shrinking through the canvas matrix makes drawBitmap at 0,0 fill the whole smaller
        // bitmap.
        if (sampleScale != 1.0f)
            canvas.scale(1.0f / sampleScale, 1.0f / sampleScale);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_ATOP paints the color only over opaque source pixels. With color 0, which is fully
        // transparent, the image is left unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(toTransform, 0, 0, paint);

        RenderScript renderScript = RenderScript.create(context);
        Allocation allocation = Allocation.createFromBitmap(renderScript, scaledBitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(renderScript, allocation.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4
                (renderScript));

        blurScript.setInput(allocation);
        blurScript.setRadius(radius);
        blurScript.forEach(output);
        // The blur writes into a separate allocation, and its result is copied back over the
        // scaled bitmap before the RenderScript context is destroyed.
        output.copyTo(scaledBitmap);
        renderScript.destroy();

        if (!noScale) {
            Bitmap resultBitmap = Bitmap.createScaledBitmap(scaledBitmap, originWidth, originHeight, true);
            // The small intermediate bitmap is recycled once it has been enlarged; in the unscaled
            // case the blurred bitmap itself is returned.
            scaledBitmap.recycle();
            scaledBitmap = resultBitmap;
        }

        return scaledBitmap;
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, which is built from the capped radius and the
        // color.
        return "org.ligboy.glide.BlurTransformation-" + radius + '-' + color;
    }
}
