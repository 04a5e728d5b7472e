/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe), not the real library: a
 * FrameLayout whose last child is the surface and whose first child is the bottom view (e.g. a
 * delete button at one side). Dragging the surface sideways past the touch slop slides it away
 * from that side to show the bottom view, which is hidden while the row is closed so taps never
 * reach it through the surface. A tap on a closed row clicks the list item, on an open row it
 * closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    /**
     * Only this inflation constructor exists here; the library's SwipeLayout also has a
     * Context-only constructor and one taking a style attribute.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(INVISIBLE);
    }

    /**
     * Moves the surface only: the library's close also tells registered SwipeListeners, which this
     * stub has no way to hold.
     */
    public void close(boolean smooth) {
        View surface = getChildAt(getChildCount() - 1);
        final View bottom = getChildAt(0);
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bottom.setVisibility(INVISIBLE);
                }
            });
        } else {
            surface.setTranslationX(0);
            bottom.setVisibility(INVISIBLE);
        }
    }

    /** The surface's translation when open: away from the side the bottom view sits on. */
    private float openTranslation() {
        View bottom = getChildAt(0);
        return bottom.getLeft() + bottom.getRight() > getWidth() ? -bottom.getWidth() : bottom.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            startGesture(ev);
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
            checkDragStart(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getChildAt(getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    float open = openTranslation();
                    float x = downTranslation + ev.getX() - downX;
                    surface.setTranslationX(Math.max(Math.min(open, 0), Math.min(Math.max(open, 0), x)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float open = openTranslation();
                    // Open or closed is chosen by drag distance alone here; the library also
                    // weighs the release velocity.
                    if (Math.abs(surface.getTranslationX()) > Math.abs(open) / 2)
                        surface.animate().translationX(open);
                    else
                        close(true);
                } else if (surface.getTranslationX() != 0) {
                    close(true);
                } else {
                    clickListItem();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    close(true);
                dragging = false;
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downTranslation = getChildAt(getChildCount() - 1).getTranslationX();
        dragging = false;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getChildAt(0).setVisibility(VISIBLE);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Taking the touch stream from the list, the row passes a plain tap on as its item click. */
    private void clickListItem() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION)
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }
}
