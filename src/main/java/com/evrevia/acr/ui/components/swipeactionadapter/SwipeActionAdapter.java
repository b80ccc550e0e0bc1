package com.evrevia.acr.ui.components.swipeactionadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a BaseAdapter so each row sits inside a SwipeItemLayout, and forwards the touch listener's
 * callbacks to a SwipeActionListener.
 */
public class SwipeActionAdapter extends BaseSwipeAdapter implements SwipeActionTouchListener.SwipeActionCallback
{
    /**
     * The callback interface used by {@link SwipeActionAdapter} to inform its client
     * about user's interaction with the swipe action listview.
     */
    public static abstract class SwipeActionListener
    {
        /**
         * Returns <code>true</code> if an action is defined for the given item and direction.
         *
         * @param position  The adapter position.
         * @param direction The swipe direction.
         */
        public abstract boolean hasActions(int position, SwipeDirection direction);

        /**
         * Called after all pending swipe animations have finished.
         *
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
         *                               order for convenience.
         * @param reverseSortedDirections An array of directions to perform the dismiss action, sorted in descending
         *                               order for convenience.
         */
        public abstract void onSwipe(int[] reverseSortedPositions, SwipeDirection[] reverseSortedDirections);

        /**
         * Called while the user is swiping.
         *
         * @param listView The originating {@link ListView}. Useful for obtaining other elements other than the one swiped.
         * @param position The position of the swiped item.
         * @param sd       The swipe direction.
         */
        public void onSwipeStarted(ListView listView, int position, SwipeDirection sd) {}

        /**
         * Called once the user finishes swiping.
         *
         * @param listView The originating {@link ListView}. Useful for obtaining other elements other than the one swiped.
         * @param position The position of the swiped item.
         * @param sd       The finished swipe direction.
         */
        public void onSwipeEnded(ListView listView, int position, SwipeDirection sd) {}

        /**
         * Called when a swipe action is triggered, before the item is animated.
         *
         * @param position The position of the swiped item.
         * @param sd       The performed swipe direction.
         * @param callback The implementation should pass <code>true</code> to
         *                 perform the dismiss animation, <code>false</code> to animate back the view to its original position.
         */
        public abstract void onPreAction(int position, SwipeDirection sd, Callbacks.ResultCallback<Boolean> callback);
    }

    private boolean stayOnSwipe;
    private boolean fadeOnSwipe;
    private boolean useContentView;
    private float farSwipeThreshold;
    private float swipeThreshold;
    private ListView listView;
    private SwipeActionTouchListener touchListener;
    protected SwipeActionListener listener;
    protected HashMap<SwipeDirection, Integer> backViewResIds;

    public SwipeActionAdapter(BaseAdapter wrapperAdapter) {
        super(wrapperAdapter);

        // Defaults match SwipeActionTouchListener's own. Only stayOnSwipe has a setter here, so
        // the other values always stay at these defaults.
        stayOnSwipe = false;
        fadeOnSwipe = false;
        useContentView = false;
        farSwipeThreshold = 0.5f;
        swipeThreshold = 0.25f;
        backViewResIds = new HashMap<>();
    }

    @Override
    public boolean hasActions(int position, SwipeDirection direction) {
        // With no listener, no direction has actions, so rows never move or trigger.
        return listener != null ? listener.hasActions(position, direction) : false;
    }

    @Override
    public void onSwipeStarted(ListView listView, int position, SwipeDirection direction) {
        if (listener != null) {
            listener.onSwipeStarted(listView, position, direction);
        }
    }

    @Override
    public void onSwipeEnded(ListView listView, int position, SwipeDirection direction) {
        if (listener != null) {
            listener.onSwipeEnded(listView, position, direction);
        }
    }

    @Override
    public void onPreAction(ListView listView, int position, SwipeDirection direction, Callbacks.ResultCallback<Boolean> callback) {
        if (listener != null) {
            listener.onPreAction(position, direction, callback);
        }
    }

    @Override
    public void onSwipe(ListView listView, int[] reverseSortedPositions, SwipeDirection[] reverseSortedDirections)
    {
        if (listener != null) {
            listener.onSwipe(reverseSortedPositions, reverseSortedDirections);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView must be null or a layout this method created earlier.
        SwipeItemLayout itemLayout = (SwipeItemLayout) convertView;

        // Backgrounds and the touch listener are added only to new layouts, so later addBackground
        // calls reach only rows created afterwards. Call setListView first, or new rows are given
        // a null listener.
        if (itemLayout == null) {
            itemLayout = new SwipeItemLayout(parent.getContext());

            for (Map.Entry<SwipeDirection, Integer> entry : backViewResIds.entrySet()) {
                itemLayout.addBackground(View.inflate(parent.getContext() , entry.getValue(), null), entry.getKey());
            }
            itemLayout.setSwipeTouchListener(touchListener);
        }

        // The previous content view is passed back so the wrapped adapter can reuse it.
        itemLayout.setContentView(super.getView(position, itemLayout.getContentView(), itemLayout));
        return itemLayout;
    }

    public SwipeActionAdapter setSwipeListener(SwipeActionListener listener) {
        this.listener =listener;
        return this;
    }

    /**
     * touchListener exists only after setListView.
     */
    public void setSwipeEnabled(boolean value) {
        touchListener.setSwipeEnabled(value);
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int backViewResId) {
        // Directions outside getAllDirections are ignored; repeating a direction replaces its
        // earlier resource.
        if (SwipeDirection.getAllDirections().contains(direction)) {
            backViewResIds.put(direction, backViewResId);
        }
        return this;
    }

    public SwipeActionAdapter setStayOnSwipe(boolean stayOnSwipe) {
        this.stayOnSwipe = stayOnSwipe;
        // Before setListView, the value is only stored and then applied there.
        if (listView != null) {
            touchListener.setKeepOpenOnSlowSwipe(stayOnSwipe);
        }
        return this;
    }

    /**
     * Replaces the list's touch and scroll listeners; calling this again creates a new touch
     * listener that existing rows do not get.
     */
    public SwipeActionAdapter setListView(ListView listView)
    {
        this.listView = listView;
        touchListener = new SwipeActionTouchListener(listView, this);
        this.listView.setOnTouchListener(touchListener);
        this.listView.setOnScrollListener(touchListener.createScrollListener());
        // Rows are translated sideways while swiped, so children must be allowed to draw outside
        // their bounds.
        this.listView.setClipChildren(false);

        touchListener.setFadeOnSwipe(fadeOnSwipe);
        touchListener.setKeepOpenOnSlowSwipe(stayOnSwipe);
        touchListener.setUseContentView(useContentView);
        touchListener.setSwipeThreshold(swipeThreshold);
        touchListener.setFarSwipeThreshold(farSwipeThreshold);

        return this;
    }
}
