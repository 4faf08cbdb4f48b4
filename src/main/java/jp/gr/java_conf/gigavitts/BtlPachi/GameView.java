/*
 * Forwards touch input from a GL surface to the renderer, and publishes that renderer in
 * GameConfig. Each event becomes a pointer number, a code (1 for down, 0 for up or cancel, -1 for
 * move) and coordinates passed to renderer.onTouch.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class GameView extends GLSurfaceView {

	gvtGLRenderer renderer = new gvtGLRenderer();

	public GameView(Context context) {
		super(context);
		
		GameConfig.renderer = renderer;
		setRenderer(renderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		int evtcode = event.getAction();
		int npts = event.getPointerCount();
		int idx = event.getPointerId(0);
		float x = event.getX();
		float y = event.getY();
	
		if (npts > 1) {
			// For multi-pointer events, the pointer index packed into the action selects which
			// pointer's coordinates are reported; a second finger going down gives index 1.
			int ptr = (evtcode & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			if (ptr < npts) {
				x = event.getX(ptr);
				y = event.getY(ptr);
				idx = ptr;
			}
		}
		
		// treat secondary pointer down/up like the primary ones
		int act = evtcode & MotionEvent.ACTION_MASK;
		if (act == MotionEvent.ACTION_POINTER_DOWN)
			act = MotionEvent.ACTION_DOWN;
		if (act == MotionEvent.ACTION_POINTER_UP)
			act = MotionEvent.ACTION_UP;

		switch (act) {

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			renderer.onTouch(idx, 0, x, y);
			break;

		case MotionEvent.ACTION_DOWN:
			renderer.onTouch(idx, 1, x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			// A move event carries every pointer, so each one is reported by its index.
			for (int i = 0; i < npts; ++i) {
				renderer.onTouch(i, -1, event.getX(i), event.getY(i));
			}
			break;
		}

		// Returning true consumes every event, so the later move and up events for a gesture keep
		// arriving.
		return true;
	}
}
