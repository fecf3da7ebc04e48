package adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's adapter position,
 * which for a sectioned adapter counts the headers. A touch outside every row, or on a row that
 * has no position yet, reports nothing.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onLongItemClick(View view, int position);
	}

	private final OnItemClickListener listener;
	private final GestureDetector gestureDetector;

	public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
		this.listener = listener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
				if (position != RecyclerView.NO_POSITION) RecyclerItemClickListener.this.listener.onLongItemClick(child, position);
			}
		});
		// Without a double-tap listener every tap ends in onSingleTapUp, also a quick second one.
		gestureDetector.setOnDoubleTapListener(null);
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		// Every event goes to the detector, so that it sees the whole gesture; true means a tap
		// ended with this event.
		if (!gestureDetector.onTouchEvent(e)) return false;
		View child = view.findChildViewUnder(e.getX(), e.getY());
		int position = child == null ? RecyclerView.NO_POSITION : view.getChildAdapterPosition(child);
		if (position == RecyclerView.NO_POSITION) return false;
		listener.onItemClick(child, position);
		return true;
	}

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
