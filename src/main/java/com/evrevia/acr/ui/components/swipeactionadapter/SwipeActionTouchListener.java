package com.evrevia.acr.ui.components.swipeactionadapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns horizontal drags on ListView rows into swipe actions. It tracks one row from ACTION_DOWN
 * and moves it while the finger moves. On ACTION_UP it either hands the row to onPreAction or
 * animates it back.
 */
public class SwipeActionTouchListener implements View.OnTouchListener
{
    /**
     * The callback interface used by {@link SwipeActionTouchListener} to inform its client
     * about which view has been dismissed after user swipe it, and the appropriate swipe direction.
     */
    public interface SwipeActionCallback
    {
        /**
         * Returns <code>true</code> if the SwipeActionAdapter is able to perform dismiss and cancellation animations
         * <code>false</code> in all other cases.
         *
         * @param position The adapter position.
         * @param sd       The swipe direction.
         * @return <code>true</code> if dismiss animation for the given {@link SwipeDirection} is defined,
         * <code>false</code> in all other cases.
         */
        boolean hasActions(int position, SwipeDirection sd);

        /**
         * Called after all pending swipe animations have finished.
         *
         * @param listView        The originating {@link ListView}. Useful for obtaining other elements other than the one swiped.
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
         *                               order for convenience.
         * @param reverseSortedDirections An array of directions to perform the dismiss action, sorted in descending
         *                               order for convenience.
         */
        void onSwipe(ListView listView, int[] reverseSortedPositions, SwipeDirection[] reverseSortedDirections);

        /**
         * Called while the user is swiping.
         *
         * @param listView The originating {@link ListView}. Useful for obtaining other elements other than the one swiped.
         * @param position The position of the swiped item.
         * @param sd       The swipe direction.
         */
        void onSwipeStarted(ListView listView, int position, SwipeDirection sd);

        /**
         * Called once the user finishes swiping.
         *
         * @param listView The originating {@link ListView}. Useful for obtaining other elements other than the one swiped.
         * @param position The position of the swiped item.
         * @param sd       The finished swipe direction.
         */
        void onSwipeEnded(ListView listView, int position, SwipeDirection sd);

        /**
         * Called when a swipe action is triggered, before the item is animated.
         *
         * @param listView The originating {@link ListView}. Useful for obtaining other elements other than the one swiped.
         * @param position The position of the swiped item.
         * @param sd       The performed swipe direction.
         * @param async_callback The implementation should pass <code>true</code> to
         *                       perform the dismiss animation, <code>false</code> to animate back the view to its original position.
         */
        void onPreAction(ListView listView, int position, SwipeDirection sd, Callbacks.ResultCallback<Boolean> async_callback);
    }

    // BEGIN_INCLUDE(declarations)
    private SwipeItemLayout swipeLayout;
    private View swipingView;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationDuration;

    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    private boolean disabled;

    private ListView listView;
    private SwipeActionCallback callback;

    private boolean fadeOnSwipe = false;
    private boolean useContentView = false;
    private boolean keepOpenOnSlowSwipe = false;

    private float swipeThreshold = .25f;
    private float farSwipeThreshold = .5f;
    /**
     * Rows whose action or cancel animation has been started; emptied only when pendingCount
     * returns to zero.
     */
    private List pendingAnimations = new ArrayList();
    /**
     * Raised once for each accepted swipe on ACTION_UP and lowered by each action or cancel
     * animation end. onSwipe fires only at zero, so every raise needs exactly one matching end.
     */
    private int pendingCount = 0;
    private SwipeDirection swipeDirection = SwipeDirection.DIRECTION_NEUTRAL;

    /**
     * A swiped row waiting for onSwipe; direction holds the unconverted swipeDirection, not the
     * result of getRealDirection.
     */
    class PendingSwipe implements Comparable {
        public int position;
        public SwipeDirection direction;
        public View view;

        public PendingSwipe(int position, SwipeDirection direction, View v) {
            this.position = position;
            this.direction = direction;
            this.view = v;
        }

        @Override
        public int compareTo(Object o) {
            return comparePosition((PendingSwipe) o);
        }

        /**
         * Subtraction stays in range because only positions other than INVALID_POSITION are
         * recorded, and those are non-negative.
         */
        public int comparePosition(PendingSwipe o) {
            // Intentionally reversed to sort in descending order.
            return o.position - position;
        }
    }

    private int downPosition;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private int swipeOffset;
    private boolean scrolling;
    private boolean farSwipe;
    // END_INCLUDE(declarations)

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView The list view whose items should be dismissable.
     * @param callback The callback to trigger when the user has indicated that she would like to
     *                 dismiss one or more list items.
     */
    public SwipeActionTouchListener(ListView listView, SwipeActionCallback callback)
    {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only clearly fast flings trigger an action without
        // crossing swipeThreshold.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.listView = listView;
        this.callback = callback;
    }

    /**
     * Enables or disables swiping.
     *
     * @param swipingEnabled whether the user can swipe items.
     */
    public void setSwipeEnabled(boolean swipingEnabled)
    {
        disabled = !swipingEnabled;
    }

    /**
     * Sets whether to fade out the view on swipe. Default is <code>false</code>.
     *
     * @param fadeOnSwipe whether to fade out the view on swipe.
     */
    protected void setFadeOnSwipe(boolean fadeOnSwipe)
    {
        this.fadeOnSwipe = fadeOnSwipe;
    }

    protected void setKeepOpenOnSlowSwipe(boolean keepOpenOnSlowSwipe)
    {
        this.keepOpenOnSlowSwipe = keepOpenOnSlowSwipe;
    }

    /**
     * Sets the fraction of viewWidth beyond which a swipe counts as a far swipe.
     *
     * @param farSwipeThreshold a fraction of viewWidth at which a far swipe starts.
     */
    protected void setFarSwipeThreshold(float farSwipeThreshold)
    {
        this.farSwipeThreshold = farSwipeThreshold;
    }

    /**
     * Specify whether to animate the swipe layout's content view rather than the view itself.
     * Default is <code>false</code>, which animates the whole view.
     *
     * @param useContentView true to animate the content view.
     */
    protected void setUseContentView(boolean useContentView)
    {
        this.useContentView = useContentView;
    }

    /**
     * Sets the fraction of viewWidth at which the swipe operation is triggered (25% per default)
     *
     * @param swipeThreshold a fraction of viewWidth at which the swipe operation is triggered.
     */
    protected void setSwipeThreshold(float swipeThreshold)
    {
        this.swipeThreshold = swipeThreshold;
    }

    /**
     * Create an AbsListView.OnScrollListener() that suppresses swiping while the list is being scrolled.
     *
     * @return AbsListView.OnScrollListener
     */
    public AbsListView.OnScrollListener createScrollListener()
    {
        return new AbsListView.OnScrollListener()
        {

            /* (non-Javadoc)
             * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
             */
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
                // Only a finger-driven scroll blocks swipes; a flinging or idle list does not.
                scrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            /* (non-Javadoc)
             * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
             */
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Nothing to do
            }
        };
    }

    /**
     * Cancelled rows are queued too, so onSwipe receives them alongside dismissed ones.
     */
    private void animateCancel(final View v, final int pos, final SwipeDirection sd) {
        pendingAnimations.add(new PendingSwipe(pos, sd, v));
        // Should reset some aspects of the layout (position and alpha)
        v.setTranslationX(v.getTranslationX());
        v.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(animationDuration)
                .setListener(createAnimatorListener(true));
    }

    private AnimatorListenerAdapter createAnimatorListener(boolean tie_with_lifecycle) {
        // Lifecycle pausing applies only when requested and when the list's context is an
        // AppCompatActivity; otherwise activity is null and the animation ignores the lifecycle.
        final AppCompatActivity activity = tie_with_lifecycle && listView.getContext() instanceof AppCompatActivity ?
                (AppCompatActivity) listView.getContext() : null;
        return new AnimatorListenerAdapter() {

            private LifecycleObserver observer = null;

            // A cancel is also followed by onAnimationEnd, so only the observer is released here
            // and the count is lowered there.
            @Override
            public void onAnimationCancel(Animator a) {
                if (observer != null && activity != null) {
                    activity.getLifecycle().removeObserver(observer);
                    observer = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (observer != null && activity != null) {
                    activity.getLifecycle().removeObserver(observer);
                    observer = null;
                }

                --pendingCount;
                // All queued rows are reported in one call once the last running animation ends.
                if (pendingCount == 0) {
                    // No active animations, process all pending dismisses.
                    // Sort by descending position

                    Collections.sort(pendingAnimations);

                    int[] dismissPositions = new int[pendingAnimations.size()];
                    SwipeDirection[] dismissDirections = new SwipeDirection[pendingAnimations.size()];

                    // Each index is filled from the same index of the sorted list, so the arrays
                    // keep descending position order whatever the loop direction.
                    for (int i = pendingAnimations.size() - 1; i >= 0; --i) {
                        dismissPositions[i] = ((PendingSwipe)pendingAnimations.get(i)).position;
                        dismissDirections[i] = ((PendingSwipe)pendingAnimations.get(i)).direction;
                    }
                    callback.onSwipe(listView, dismissPositions, dismissDirections);

                    // Reset downPosition to avoid ACTION_UP starting a second dismiss
                    downPosition = ListView.INVALID_POSITION;

                    // Reset views presentation
                    for (PendingSwipe pendingSwipe : (List<PendingSwipe>) pendingAnimations) {
                        pendingSwipe.view.setAlpha(1f);
                        pendingSwipe.view.setTranslationX(0);
                        pendingSwipe.view.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    }

                    // Send a cancel event
                    long time = SystemClock.uptimeMillis();
                    MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(cancelEvent);
                    // Uses the layout of the most recently touched row, if it has one.
                    if (swipeLayout != null) {
                        swipeLayout.showBackground(SwipeDirection.DIRECTION_NEUTRAL, false);
                    }
                    // Cleared last, after the arrays for onSwipe were built and the views
                    // restored.
                    pendingAnimations.clear();
                }
            }

            @Override
            public void onAnimationStart(final Animator a) {
                if (activity != null) {
                    Lifecycle lc = activity.getLifecycle();
                    // An animation that starts while the activity is below RESUMED is paused at
                    // once. The observer then pauses and resumes it on each ON_PAUSE and ON_RESUME
                    // until it ends or is cancelled.
                    if (!lc.getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                        a.pause();

                    lc.addObserver(observer = new LifecycleObserver() {
                        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                        public void pauseAnimation() {
                            a.pause();
                        }

                        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                        public void resumeAnimation() {
                            a.resume();
                        }
                    });
                }
            }
        };
    }

    private void animateDismiss(final View v, final int pos, final SwipeDirection sd) {
        // Collapse the ListView item.
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        final int originalLineHeight = v.getHeight();
        // Duration 0, so the row goes straight from its measured height to a height of 1.
        ValueAnimator animator = ValueAnimator.ofInt(originalLineHeight, 1).setDuration(0);

        // Not tied to the lifecycle, unlike animateCancel.
        animator.addListener(createAnimatorListener(false));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                v.setLayoutParams(lp);
            }
        });

        // Recorded before start() so the entry is present whenever the end listener runs.
        pendingAnimations.add(new PendingSwipe(pos, sd, v));

        animator.start();
    }

    /**
     * @see View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Lazily obtain the list width
        if (viewWidth < 2)
            viewWidth = listView.getWidth();

        // viewWidth is read above until it exceeds 1, because the list reports 0 before layout.
        // Every branch returns false except an active swipe with actions, so the ListView keeps
        // handling clicks and scrolling.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Find the child view that was touched (perform a hit test)
                if (disabled || scrolling) return false;

                Rect rect = new Rect();
                int childCount = listView.getChildCount();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                // Raw screen coordinates minus the list's screen origin give list-relative
                // coordinates that match the children's hit rectangles.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];

                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        // A child that is not a SwipeItemLayout fails the cast and is swiped as a
                        // plain view.
                        try {
                            // Attempt to swipe using a swipe content layout reference.
                            swipeLayout = (SwipeItemLayout) child;
                            swipingView = useContentView ? swipeLayout.getContentView() : child;
                            // When the whole row is animated, the layout is told so through
                            // enableWholeViewSwipe.
                            if (!useContentView) {
                                swipeLayout.enableWholeViewSwipe();
                            }
                        } catch (Exception e) {
                            // Fail to swipe using a swipe content layout reference. Use the child view instead.
                            swipeLayout = null;
                            swipingView = child;
                        }
                        break;
                    }
                }

                // velocityTracker is created only when a row was hit; its presence is what lets
                // MOVE, UP and CANCEL handle the gesture.
                if (swipingView != null) {
                    // Keep track of the touch down event
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downPosition = listView.getPositionForView(swipingView);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                // Returns false so the ListView still receives the down event for clicks and
                // scrolling.
                return false;

            case MotionEvent.ACTION_UP: {
                // User lifted finger
                if (velocityTracker == null) break;

                SwipeDirection realSwipeDirection = SwipeDirection.getRealDirection(listView.getContext(), swipeDirection);
                // Called for every tracked gesture, even when the finger never moved far enough to
                // start swiping.
                callback.onSwipeEnded(listView, downPosition, realSwipeDirection);
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                if (callback.hasActions(downPosition, realSwipeDirection)) {
                    // A drag counts once it passes swipeThreshold of the list width: with width
                    // 1080 and 0.25, that is more than 270 px.
                    if (Math.abs(deltaX) > viewWidth * swipeThreshold && swiping) {
                        dismiss = true;
                    } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
                        // dismiss only if flinging in the same direction as dragging
                        dismiss = (velocityX < 0) == (deltaX < 0);
                        dismissRight = velocityTracker.getXVelocity() > 0;
                    }
                }

                // Releases with downPosition INVALID_POSITION only snap back.
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    // Dismiss
                    final View downView = swipingView; // swipingView gets null'd before animation ends
                    // Copied because the fields are reset just below, before onPreAction's
                    // callback may run.
                    final int downPosition = this.downPosition;
                    final SwipeDirection savedSwipeDirection = swipeDirection;

                    // Raised before onPreAction, which may answer later; the matching decrement
                    // happens when the chosen animation ends.
                    ++pendingCount;

                    callback.onPreAction(listView, downPosition, realSwipeDirection, new Callbacks.ResultCallback<Boolean>() {
                        @Override
                        public void accept(Boolean dismiss) {
                            if (dismiss) {
                                animateDismiss(downView, downPosition, savedSwipeDirection);
                            } else {
                                animateCancel(downView, downPosition, savedSwipeDirection);
                            }
                        }
                    });
                } else {
                    // Snaps the row back and returns the background to neutral once it arrives.
                    swipingView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (swipeLayout != null) {
                                        swipeLayout.showBackground(SwipeDirection.DIRECTION_NEUTRAL, false);
                                    }
                                }
                            });
                }
                // Per-gesture state is reset here and in ACTION_CANCEL alike; the next gesture
                // starts again from ACTION_DOWN.
                if(velocityTracker != null) velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                swipingView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                swipeDirection = SwipeDirection.DIRECTION_NEUTRAL;
                farSwipe = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || disabled || scrolling) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // Swiping starts once horizontal travel passes touchSlop while vertical travel
                // stays under half of it: with slop 24 and deltaX 40, deltaY must stay below 20.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
                {
                    swiping = true;
                    // Subtracted from later translations so the row starts moving from 0 rather
                    // than jumping by touchSlop.
                    swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);

                    // Cancel ListView's touch (un-highlighting the item)
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // Keeps the pointer index bits of the original move; together with disallowing
                    // interception, this leaves the gesture with the row.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping)
                {
                    // Called on every move while swiping, with the direction from the previous
                    // move (DIRECTION_NEUTRAL on the first).
                    callback.onSwipeStarted(listView, downPosition, SwipeDirection.getRealDirection(listView.getContext(), swipeDirection));
                    // Crossing back past the start point drops a far swipe; otherwise it stays far
                    // even when pulled back under farSwipeThreshold.
                    if (swipeDirection.isLeft() && deltaX > 0 || swipeDirection.isRight() && deltaX < 0) {
                        // Reset if the swiping direction is changed further away from the start event
                        farSwipe = false;
                    }

                    // With width 1080 and 0.5, a far swipe begins beyond 540 px.
                    if (!farSwipe && Math.abs(deltaX) > viewWidth * farSwipeThreshold) {
                        farSwipe = true;
                    }

                    if (!farSwipe) {
                        swipeDirection = deltaX > 0 ? SwipeDirection.DIRECTION_NORMAL_RIGHT : SwipeDirection.DIRECTION_NORMAL_LEFT;
                    } else {
                        swipeDirection = deltaX > 0 ? SwipeDirection.DIRECTION_FAR_RIGHT : SwipeDirection.DIRECTION_FAR_LEFT;
                    }
                    SwipeDirection realSwipeDirection = SwipeDirection.getRealDirection(listView.getContext(), swipeDirection);
                    if (callback.hasActions(downPosition, realSwipeDirection)) {
                        // The second argument is true only with keepOpenOnSlowSwipe and travel
                        // still under swipeThreshold.
                        if (swipeLayout != null) {
                            swipeLayout.showBackground(realSwipeDirection, keepOpenOnSlowSwipe && Math.abs(deltaX) < viewWidth * swipeThreshold);
                        }
                        swipingView.setTranslationX(deltaX - swipeOffset);
                        if (fadeOnSwipe) {
                            // Alpha falls linearly and reaches 0 at half the width: with width
                            // 1000, deltaX 250 gives 0.5.
                            swipingView.setAlpha(Math.max(0f, Math.min(1f,
                                    1f - 2f * Math.abs(deltaX) / viewWidth)));
                        }
                        listView.invalidate();
                        // The move is consumed only when the row has an action for this direction;
                        // otherwise the ListView receives it.
                        return true;
                    } else {
                        return false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) break;

                // Only a started swipe is animated back; no callbacks run and nothing is
                // dismissed.
                if (swipingView != null && swiping) {
                    // Animate the view back to its original position
                    swipingView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationDuration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (swipeLayout != null) {
                                        swipeLayout.showBackground(SwipeDirection.DIRECTION_NEUTRAL, false);
                                    }
                                }
                            });
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                swipingView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                swipeDirection = SwipeDirection.DIRECTION_NEUTRAL;
                farSwipe = false;
                break;
            }
        }
        return false;
    }
}
