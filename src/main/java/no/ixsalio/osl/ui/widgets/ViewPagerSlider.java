package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * This class provides functionality to slide the view pager automatically in background.
 */
public class ViewPagerSlider {

    /**
     * The handler to manage slide process.
     */
    private final Handler mHandler;

    /**
     * The ticker runnable.
     */
    private final Runnable mSlideRunnable = new Runnable() {

        @Override
        public void run() {
            if (mPager.getAdapter() != null && mPager.getAdapter().getCount() > 0) {
                // Force our ViewPager animation speed
                if (mScroller != null) {
                    // The fixed duration applies only to this automatic move; it is reset below so
                    // user swipes keep the pager's own durations.
                    mScroller.setFixedDuration(true);
                }

                // Slide
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount());

                if (mScroller != null) {
                    mScroller.setFixedDuration(false);
                }
            }

            // The ticker reposts itself even without an adapter or pages, so it runs until stop()
            // is called.
            mHandler.postDelayed(this, mInterval);
        }
    };

    /**
     * The associated view pager.
     */
    private final ViewPager mPager;
    /**
     * The scroller for associated view pager.
     * It is null if unable to update the {@link ViewPager mPager} scroller.
     */
    private final FixedSpeedScroller mScroller;
    /**
     * The sliding interval in milliseconds.
     */
    private final long mInterval;

    /**
     * Simple constructor to use when creating a view pager object.
     *
     * @param pager The ViewPager to slide
     * @param interval The sliding interval
     * @param scrollDuration The animation duration for pager scrolling
     */
    public ViewPagerSlider(ViewPager pager, long interval, long scrollDuration) {
        if (pager == null) {
            throw new NullPointerException("ViewPager cannot be null");
        }

        // The handler binds to the Looper of the constructing thread, so construct this on a
        // Looper thread, normally the main one.
        mHandler = new Handler();
        mPager = pager;
        mScroller = fixViewPagerAnimationDuration(mPager, scrollDuration);
        mInterval = interval;
    }


    /**
     * Start sliding.
     */
    public void start() {
        // Removing first keeps repeated start() calls from queuing a second ticker.
        stop();
        mHandler.postDelayed(mSlideRunnable, mInterval);
    }

    /**
     * Stop sliding, the counter can be restarted with {@link #start()}
     */
    public void stop() {
        mHandler.removeCallbacks(mSlideRunnable);
    }


    /**
     * Modify the default scroll duration of a ViewPager object by overriding the scroller's
     * duration.
     *
     * @param pager The ViewPager to change duration.
     */
    private FixedSpeedScroller fixViewPagerAnimationDuration(ViewPager pager, long animationDuration) {
        FixedSpeedScroller scroller;
        try {
            // This replaces the pager's private scroller through reflection. If that fails, the
            // method returns null and paging still works with the default duration.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            scroller = new FixedSpeedScroller(pager.getContext(), new DecelerateInterpolator(),
                    animationDuration);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {
            scroller = null;
        }
        return scroller;
    }


    /**
     * This is a Scroller subclass that can toggle
     * the scroller's duration.
     *
     */
    private static class FixedSpeedScroller extends Scroller {

        private final int mDuration;
        private boolean mIsFixedDuration;

        public FixedSpeedScroller(Context context, Interpolator interpolator, long duration) {
            super(context, interpolator);
            // The long duration is narrowed to int.
            mDuration = (int)duration;
        }

        /**
         * @param isFixed True to keep the scroller duration always the same no matter what duration
         *                is passed by the ViewPager animation, false otherwise.
         */
        private void setFixedDuration(boolean isFixed) {
            mIsFixedDuration = isFixed;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            duration = mIsFixedDuration ? mDuration : duration;
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
