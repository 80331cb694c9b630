package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A subclass of View that scales its background image to the width of the screen and draws it.
 */
public class ParkingMapView extends View {

    /**
     * The resized background image.
     */
    private Bitmap image;
    /**
     * The original width of the background image.
     */
    private int origWidth;
    /**
     * The original height of the background image.
     */
    private int origHeight;
    /**
     * The width of the background image after resizing.
     */
    private int resizedWidth;
    /**
     * The height of the background image after resizing.
     */
    private int resizedHeight;

    public ParkingMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParkingMapView(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Only a BitmapDrawable is accepted; any other drawable fails the cast, and a null one
        // fails inside resizeImage. The superclass is never called, so the view has no real
        // background and the bitmap is drawn in onDraw instead.
        image = resizeImage((BitmapDrawable) d);
        requestLayout();
        invalidate();
    }


    @Override
    public void setBackgroundResource(int resid) {
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), resid));
    }


    /**
     * Resize image so that its width matches the width of the display screen.
     *
     * @param d the image
     * @return the resized image
     */
    private Bitmap resizeImage(BitmapDrawable d) {
        // The target width is always the full display width, not this view's measured width.
        int scrWidth = getResources().getDisplayMetrics().widthPixels;
        int dstWidth = scrWidth;
        origHeight = d.getIntrinsicHeight();
        origWidth = d.getIntrinsicWidth();

        int dstHeight;

        // Both branches give origHeight * screenWidth / origWidth, truncated. For example,
        // 2160x1000 on a 1080 px screen gives div 2.0 and a height of 500, and 540x300 gives div
        // 2.0 and a height of 600.
        if (origWidth > dstWidth) {
            float div = (float) origWidth / dstWidth;
            dstHeight = (int) (origHeight / div);
        } else {
            float div = (float) dstWidth / origWidth;
            dstHeight = (int) (origHeight * div);
        }

        // These are stored before the bitmap is created, so the getters report the last requested
        // size.
        resizedWidth = dstWidth;
        resizedHeight = dstHeight;

        return Bitmap.createScaledBitmap(d.getBitmap(), dstWidth, dstHeight, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, null);
        }
    }




    /**
     * The size comes from the scaled bitmap, or 0 before any background is set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width and height cannot be calculated dynamically because
        // the proportion of this view depends on the background image

        int mHeight = measureParam(heightMeasureSpec, image != null ? image.getHeight() : 0);
        int mWidth = measureParam(widthMeasureSpec, image != null ? image.getWidth() : 0);

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * This is used for both width and height. AT_MOST clamps the image size to the parent's limit,
     * and UNSPECIFIED takes it as is.
     */
    private int measureParam(int measureSpec, int dynamicVariable) {
        int size;

        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
                size = MeasureSpec.getSize(measureSpec);
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(dynamicVariable, MeasureSpec.getSize(measureSpec));
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                size = dynamicVariable;
                break;
        }

        return size;
    }

    /**
     * Get the width of the background image after resizing.
     *
     * @return the width
     */
    public int getResizedWidth() {
        return resizedWidth;
    }

    /**
     * Get the height of the background image after resizing.
     *
     * @return the height
     */
    public int getResizedHeight() {
        return resizedHeight;
    }

    /**
     * Get the original width of the background image.
     *
     * @return the width
     */
    public int getOrigWidth() {
        return origWidth;
    }

    /**
     * Get the original height of the background image.
     *
     * @return the height
     */
    public int getOrigHeight() {
        return origHeight;
    }

}
