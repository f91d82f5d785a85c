/*
 * A numeric PIN field that draws one circle per allowed digit instead of its text: filled in the
 * text colour for typed digits, smaller and grey for the rest. Overrides pin the input type and
 * gravity whatever is passed, a length filter caps input at maxPinLength, and any touch focuses
 * the field and opens the soft keyboard.
 */
package com.belbemex.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class PinEditText extends AppCompatEditText {

	public PinEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private Paint p = new Paint();

	private int maxPinLength = 4;

	private void init() {
		p.setStyle(Paint.Style.FILL);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setMovementMethod(null);
		setCursorVisible(false);
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxPinLength)});
		setGravity(Gravity.NO_GRAVITY);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the text itself is not drawn. With width 400 and 4
		// digits each slot is 100 wide, centres fall at 50, 150, 250 and 350, and the radius is
		// the smaller of the text size and 25, halved for empty slots.
		if (maxPinLength > 0) {
			CharSequence input = getText();
			int pinLength = input.toString().length();
			float x = canvas.getWidth();
			float y = canvas.getHeight();
			for (int i = 0; i < maxPinLength; i++) {
				float scale = Math.min(getTextSize(), x / maxPinLength / 4.0f);
				if (i < pinLength) {
					p.setColor(getCurrentTextColor());
				} else {
					p.setColor(Color.parseColor("#BCBAC1"));
					scale /= 2;
				}
				canvas.drawCircle(x * i / maxPinLength + x / maxPinLength / 2, y / 2, scale, p);
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused)
			showKeyboard();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestFocus();
		showKeyboard();
		// Consuming the touch keeps the base EditText from placing a cursor or starting a
		// selection.
		return true;
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(Gravity.NO_GRAVITY);
	}

	@Override
	public void setInputType(int type) {
		super.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public void setMaxPinLength(int maxPinLength) {
		this.maxPinLength = maxPinLength;
		// Replaces the whole filter array, so any filter set earlier is dropped.
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxPinLength)});
	}
}
