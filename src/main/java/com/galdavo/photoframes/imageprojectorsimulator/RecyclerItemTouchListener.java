/*
 * Turns single taps on a RecyclerView's rows into onItemClick calls, passing the tapped child view
 * and its adapter position, while leaving the touch stream to the list itself.
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener itemClickListener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public RecyclerItemTouchListener(Context context, OnItemClickListener listener) {
        itemClickListener = listener;
        // The detector reports true only for a single tap's up event, which is what
        // onInterceptTouchEvent tests.
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {
                        return true;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // Each event is fed to the detector, and a click fires only when the detector marks a
        // tap's up over a child. Returning false never takes over the gesture, so scrolling still
        // works.
        View child = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child != null && itemClickListener != null && gestureDetector.onTouchEvent(motionEvent))
            itemClickListener.onItemClick(child, view.getChildAdapterPosition(child));
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

}
