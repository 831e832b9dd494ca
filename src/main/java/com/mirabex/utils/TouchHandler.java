/*
 * Follows one touch gesture from its down event to its up event. It adds up the path length of
 * move events and the net horizontal shift. On release, a path of 50 or more runs the touch
 * listener, and a shorter one runs the click listener. getDirection gives the sign of the
 * horizontal shift. A new instance is built from each down event.
 */
package com.mirabex.utils;

import android.view.MotionEvent;

public class TouchHandler {

    private static final float DISTANCE_TO_TOUCH = 50;

    private float startX;
    private float startY;

    /**
     * Total length of the path moved, not the straight distance from start to end.
     */
    private float distance;

    private float dX = 0;

    private Runnable touchListener;
    private Runnable clickListener;

    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = -1;
    public static final int DIRECTION_NONE = 0;

    public TouchHandler(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            distance = 0;
            startX = event.getX();
            startY = event.getY();
        } else {
            // Built only from a down event; any other action throws.
            throw new RuntimeException("can only be build from down Action");
        }
    }

    public void newEventHappens(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each move adds the distance from the previous position, so 30 right then 30 back
            // adds up to 60 and counts as a touch, even though dX is 0.
            distance += Math.sqrt(
                    (startX - event.getX()) * (startX - event.getX()) + (startY - event.getY()) * (startY - event.getY())
            );

            dX += event.getX() - startX;

            // The previous position becomes the reference point for the next move.
            startX = event.getX();
            startY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Actions other than move and up are ignored.
            if(distance >= DISTANCE_TO_TOUCH){
                fireTouchEvent();
            }else{
                fireClickEvent();
            }
        }
    }

    private void fireClickEvent() {
        if(clickListener != null){
            clickListener.run();
        }
    }

    private void fireTouchEvent() {
        if(touchListener != null){
            touchListener.run();
        }
    }

    public int getDirection() {
        if (dX > 0) {
            return DIRECTION_RIGHT;
        } else if (dX < 0) {
            return DIRECTION_LEFT;
        } else {
            return DIRECTION_NONE;
        }
    }

    public void setTouchListener(Runnable touchListener) {
        this.touchListener = touchListener;
    }

    public void setClickListener(Runnable clickListener) {
        this.clickListener = clickListener;
    }
}
