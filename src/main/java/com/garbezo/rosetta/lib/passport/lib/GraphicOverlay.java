/*
 * Keeps a list of graphics and, on each draw, recomputes the scale and crop offsets that map image
 * pixels onto the view before drawing every graphic. A camera pipeline calls setImageSourceInfo,
 * then clear and add, from any thread. One lock guards the list and the image size. onDraw holds
 * that lock while it updates the mapping and runs each Graphic.draw, so translateX and translateY
 * see values computed for the current view size.
 */
package com.garbezo.rosetta.lib.passport.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws graphics given in the analysed image's pixels.
 * setImageSourceInfo tells the image's size, and whether it is mirrored (front camera), so that
 * Graphic.translateX / translateY can scale the image to fill the view (centre-cropped).
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    /**
     * Starts at 1 and keeps its last value while either size is still unknown, since onDraw
     * updates the mapping only when both the image and the view have a size.
     */
    private float scaleFactor = 1.0f;
    private float postScaleWidthOffset;
    private float postScaleHeightOffset;

    /** Something drawn on the overlay, in image coordinates. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        /** overlay may be null for a graphic that is not shown yet. */
        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** An image x to a view x, mirrored when the image is. */
        public float translateX(float x) {
            // Example: a 480 × 640 image in a 1080 × 1920 view gives scale 3 and a width offset of
            // 180, so image x 240 lands at 540, the view's centre; mirrored, it is 1080 − 540 =
            // 540.
            float scaled = x * overlay.scaleFactor - overlay.postScaleWidthOffset;
            return overlay.isImageFlipped ? overlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            return y * overlay.scaleFactor - overlay.postScaleHeightOffset;
        }

        public void postInvalidate() {
            if (overlay != null) {
                overlay.postInvalidate();
            }
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Does not invalidate, so several graphics can be added before a single redraw.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
                float viewAspect = (float) getWidth() / getHeight();
                float imageAspect = (float) imageWidth / imageHeight;
                postScaleWidthOffset = 0;
                postScaleHeightOffset = 0;
                if (viewAspect > imageAspect) {
                    // the image is taller than the view: cut its top and bottom
                    scaleFactor = (float) getWidth() / imageWidth;
                    // Example: a 1920 × 1080 view over a 640 × 480 image scales by 3, which makes
                    // the image 1440 tall, so it is shifted up by (1440 − 1080) / 2 = 180.
                    postScaleHeightOffset = (getWidth() / imageAspect - getHeight()) / 2;
                } else {
                    scaleFactor = (float) getHeight() / imageHeight;
                    postScaleWidthOffset = (getHeight() * imageAspect - getWidth()) / 2;
                }
            }
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
