// Stand-in for meetrecycle's OnItemClickListener (not served by any registry): a tap on a
// RecyclerView row reaches onItemClick with the row's adapter position.
package net.soulwolf.meetrecycle;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private GestureDetector mDetector;

    public abstract void onItemClick(RecyclerView recyclerView, View itemView, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e) {
        if (mDetector == null) {
            mDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (child != null && recyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                        onItemClick(recyclerView, child, recyclerView.getChildAdapterPosition(child));
                    }
                    return true;
                }
            });
        }
        mDetector.onTouchEvent(e);
        return false;
    }
}
