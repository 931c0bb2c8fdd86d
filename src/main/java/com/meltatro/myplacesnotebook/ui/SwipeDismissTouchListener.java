/*
 * Tracks one gesture at a time in mDownX, mDownAlpha and mSwiping, plus a VelocityTracker that
 * exists only between a down event and the matching up or cancel. Until the finger passes the
 * touch slop, every event is left to the view. Past it, the listener takes the gesture and moves
 * and fades the view with the finger. On release it either animates the view out and calls
 * onDismiss, or animates it back.
 */
package com.meltatro.myplacesnotebook.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped away sideways. A swipe past half the view's width, or a fast fling,
 * slides it out of sight while fading it and then calls onDismiss(); a shorter swipe slides it
 * back. A tap without a swipe is left to the view, so its click still works.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Told once the view has been swiped out of sight.
     */
    public interface DismissCallbacks {
        void onDismiss();
    }

    private final View mView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownAlpha;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, DismissCallbacks callbacks) {
        mView = view;
        mCallbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum, so only a firm flick
        // dismisses a swipe shorter than half the width.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownAlpha = mView.getAlpha();
                mSwiping = false;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                // Returning false hands the down event on to the view's own handling.
                return false;

            case MotionEvent.ACTION_MOVE: {
                // No tracker means the down event was missed, so the move is ignored.
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                if (!mSwiping && Math.abs(deltaX) > mSlop) {
                    mSwiping = true;
                    // Stops a scrolling parent from taking over the gesture once the swipe has
                    // begun.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);
                    // The view stops seeing a press, so lifting the finger makes no click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls to zero at half the width, e.g. width 400 and deltaX 100 keep
                    // half of mDownAlpha; Math.max(1, ...) avoids a division by zero on a view not
                    // yet laid out.
                    mView.setAlpha(mDownAlpha * Math.max(0f,
                            1f - 2f * Math.abs(deltaX) / Math.max(1, mView.getWidth())));
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    return false;
                }
                boolean swiped = mSwiping;
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // Velocity is in pixels per second, capped at the platform maximum; the tracker is
                // recycled and nulled before any return, so the next gesture starts clean.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mSwiping = false;
                if (!swiped) {
                    return false;
                }
                // A cancel never dismisses. A release does when the drag passed half the width,
                // e.g. more than 200 px on a 401 px view with integer division, or when a fast
                // fling goes the same way as the drag, which the positive product checks.
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(deltaX) > mView.getWidth() / 2
                        || (Math.abs(velocityX) >= mMinFlingVelocity && velocityX * deltaX > 0));
                if (dismiss) {
                    mView.animate()
                            .translationX(deltaX > 0 ? mView.getWidth() : -mView.getWidth())
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The animator keeps its listener across animations, so it is
                                    // cleared here before anything else animates the view.
                                    mView.animate().setListener(null);
                                    mCallbacks.onDismiss();
                                    // Back in place for when the view is shown again; the
                                    // caller restores its alpha.
                                    mView.setTranslationX(0);
                                }
                            });
                } else {
                    // Clearing the listener drops any leftover dismiss listener, so sliding back
                    // never calls onDismiss.
                    mView.animate()
                            .translationX(0)
                            .alpha(mDownAlpha)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                }
                return true;
            }
        }
        return false;
    }
}
