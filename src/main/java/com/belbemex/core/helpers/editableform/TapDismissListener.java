/*
 * Intercepts an activity's touch stream to manage focus on editable form components. On every
 * finger lift it tells the manager's current state listener to release its touch. Each event is
 * then fed to a GestureDetector that calls back into this class. A single tap inside the content
 * layout but outside the focused component's global rectangle releases that component's focus.
 */
package com.belbemex.core.helpers.editableform;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belbemex.core.helpers.LogUtil;
import com.belbemex.core.ui.CorePortalBaseActivity;

import unnamed.ComponentController;
import unnamed.EditableFormComponent;
import unnamed.ViewRegistry;

public class TapDismissListener extends GestureDetector.SimpleOnGestureListener implements CorePortalBaseActivity.TouchInterceptor
{
	private final Activity activity;
	private final GestureDetector gestureDetector;
	private final ComponentController rootElement;

	public TapDismissListener(final ComponentController root, final Activity activity)
	{
		super();
		
		this.activity = activity;
		// The detector reports gestures back to this object, so onSingleTapUp runs from inside
		// onInterceptTouchEvent.
		gestureDetector = new GestureDetector(activity, this);
		rootElement = root;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Touch is released on any lift, including ones that end a scroll or fling, before the
		// detector sees the event.
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			// release the touch of the focused component
			ViewRegistry registry = rootElement.getManager();
			if (registry != null)
			{
				EditableFormComponent focusController = registry.getStateListener();
				if (focusController != null)
				{
					focusController.releaseTouch();
				}
			}
		}
		
		// The detector's result is returned as the intercept decision; onSingleTapUp here always
		// reports false.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// check intersection with content layout to avoid the hierarchy of activity from capturing the event
		
		if (activity instanceof CorePortalBaseActivity)
		{
			CorePortalBaseActivity act = (CorePortalBaseActivity) activity;
			FrameLayout contentLayout = act.getContentLayout();
			
			Rect clipRect = new Rect();
			contentLayout.getGlobalVisibleRect(clipRect);
			
			// Taps outside the content layout, for example on bars around it, are ignored and
			// leave focus untouched.
			if (!clipRect.contains((int) e.getRawX(), (int) e.getRawY()))
			{
				return false;
			}
		}
		else
		{
			// Without the content layout to check against, every tap goes on to the focus test
			// below.
			LogUtil.error(this, "activity is not CorePortalBaseActivity");
		}
		
		// a tap outside the focused component releases its focus
		ViewRegistry registry = rootElement.getManager();
		if (registry != null)
		{
			EditableFormComponent focusController = registry.getStateListener();
			if (focusController != null)
			{
				Rect clipRect = new Rect();
				focusController.getGlobalRect(clipRect);
				
				// Raw screen coordinates are tested against the component's global rectangle; a
				// tap inside the focused component keeps its focus.
				if (!clipRect.contains((int) e.getRawX(), (int) e.getRawY()))
				{
					focusController.releaseFocus();
				}
			}
		}
		
		// Returns false so the tap is not reported as consumed by this listener.
		return false;
	}
}
