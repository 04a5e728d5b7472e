package ru.cynetro.tvfood.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Set as the list's touch listener. A row dragged sideways further than a third of the list's
 * width is dismissed on release and its list position (headers counted) is reported; a shorter
 * drag puts the row back. Header and footer rows are not swiped.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;

    private float downX;
    private float downY;
    private int downPosition = AdapterView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                downX = event.getX();
                downY = event.getY();
                int position = listView.pointToPosition((int) downX, (int) downY);
                if (position >= listView.getHeaderViewsCount()
                        && position < listView.getCount() - listView.getFooterViewsCount()
                        && callbacks.canDismiss(position)) {
                    downPosition = position;
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downView == null) {
                    return false;
                }
                float deltaX = event.getX() - downX;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list drops its own press and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (downView == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                boolean dismiss = swiping && Math.abs(event.getX() - downX) > listView.getWidth() / 3;
                int position = downPosition;
                downView.setTranslationX(0);
                reset();
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[]{position});
                }
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null) {
                    downView.setTranslationX(0);
                }
                reset();
                return false;
            }
        }
        return false;
    }

    private void reset() {
        downView = null;
        downPosition = AdapterView.INVALID_POSITION;
        swiping = false;
    }
}
