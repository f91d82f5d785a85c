/*
 * Keeps the full string in textValue and shows a copy cut to fit the view's measured size, drawing
 * a shared indicator bitmap in the bottom-right corner whenever text was cut. onMeasure fixes an
 * exact size from the full text and then calls refreshTruncation(false), which reruns only when
 * that size changed, while invalidate and setTextValue force a rerun. The updating flag brackets
 * each internal setText so that onTextChanged does not overwrite textValue with the cut copy. Cut
 * text becomes clickable (or long-clickable) to show the full value through PopupHelper, and
 * disableTruncation hands over to ordinary ellipsizing.
 */
package com.belbemex.core.views.text;


import com.belbemex.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.belbemex.core.helpers.TouchInterceptor;
import com.belbemex.core.helpers.ui.PopupHelper;

import java.lang.ref.SoftReference;

public class TruncatableTextView extends AppCompatTextView {
	private Bitmap indicatorBitmap;
	private String textValue;
	private CharSequence displayedText;
	private boolean updating;
	private int lastWidth;
	private int lastHeight;
	/**
	 * Static sizes of the indicator, written only when the bitmap is decoded and read by both
	 * truncation methods to reserve room for it.
	 */
	private static int bitmapWidth;
	private static int bitmapHeight;
	private int measuredTextWidth;
	private int measuredTextHeight;
	/**
	 * A soft reference lets the shared bitmap be reclaimed under memory pressure; each instance
	 * keeps its own strong reference once it has one.
	 */
	private static SoftReference<Bitmap> cachedBitmapRef;
	/**
	 * When true and the text would be cut, the whole text is replaced by a gray placeholder
	 * instead of a partial string.
	 */
	protected boolean doNotTruncate;
	private boolean truncated;
	private View.OnClickListener userClickListener;
	private TouchInterceptor touchInterceptor;
	private boolean disableTruncation;

	public TruncatableTextView(Context context, AttributeSet attrs) {
		super( context, attrs );

		// The indicator bitmap is shared between instances through a soft reference
		if( null != cachedBitmapRef ) {
			indicatorBitmap = cachedBitmapRef.get();
		}
		if( null == indicatorBitmap ) {
			// Reached on first use or after the soft reference was cleared; decoding again also
			// refreshes the static sizes.
			indicatorBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.truncated_indicator );
			bitmapWidth = indicatorBitmap.getWidth();
			bitmapHeight = indicatorBitmap.getHeight();
			cachedBitmapRef = new SoftReference<Bitmap>( indicatorBitmap );
		}

		// Goes through the override below, which passes null while truncation is enabled.
		setEllipsize( null );
	}

	/**
	 * Keeps whole lines that end above the indicator's band, then adds as much of the next line as
	 * fits beside the indicator.
	 */
	private String truncateMultiLine( int width, int height, String text ) {
		StaticLayout layout = new StaticLayout( text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false );
		int lineCount = layout.getLineCount();
		int lastLineIndex = lineCount - 1;
		// Returns textValue rather than text, so this relies on callers passing textValue.
		if( layout.getLineBottom( lastLineIndex ) <= height ) {
			// The text is not truncated
			return textValue;
		}

		StringBuilder temp = new StringBuilder();
		int i;
		for( i = 0; i < lineCount; i++ ) {
			if( layout.getLineBottom( i ) >= height - bitmapHeight ) {
				--i;
				break;
			}
		}

		// Clamps i to the last line if the loop finished without a break.
		if( i >= lineCount ) {
			i = lastLineIndex;
		}

		int index;
		if( i >= 0 ) {
			index = layout.getLineEnd( i );
			// This line still fits in the space for the last line
			temp.append( text.substring( 0, index ));
		} else {
			// i is -1 when the very first line already reaches the band, so no whole lines are
			// kept.
			index = 0;
		}
		i++;

		// If this "i++" line doesn't fit, the previous (original "i")
		// won't fit either, so it won't get appended below.
		if( i < lineCount
			&& ( i == 0 || layout.getLineBottom( i ) - 5 <= height) ) {
			// This line can semi-fit (remove as many chars as needed to fit the
			// mark's width).
			String endLine = text.substring( index, layout.getLineEnd( i ));
			width -= bitmapWidth;
			// Drops one character at a time until the rest measures narrower than the width minus
			// the indicator; if nothing fits, the line is left out.
			while( endLine.length() > 0 ) {
				if( getPaint().measureText( endLine ) < width ) {
					temp.append( endLine );
					break;
				}
				endLine = endLine.substring( 0, endLine.length() - 1 );
			}
		}
		return temp.toString();
	}

	/**
	 * Takes the part that fits on the first layout line; if text was cut, shortens it until it
	 * also leaves room for the indicator.
	 */
	private String truncateSingleLine( int width, String text ) {
		StaticLayout layout = new StaticLayout( text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false );
		int index;
		try {
			index = layout.getLineEnd( 0 );
		} catch(Throwable e) {
			// Falls back to the whole text if the layout cannot report a first line.
			index = text.length();
		}
		String result = text.substring( 0, Math.max( 0, index ));
		if( result.length() < text.length() ) {
			width -= bitmapWidth;
			for( ; index > 0; index-- ) {
				result = text.substring( 0, Math.max( 0, index ));
				if( getPaint().measureText( result ) <= width ) {
					break;
				}
			}
			// Can return an empty string when no prefix fits the reduced width.
			return result.substring( 0, Math.max( 0, index ));
		} else {
			return result;
		}
	}

    /**
     * Falls back to the max width or height when nothing has been measured yet, and records the
     * new size so later unforced calls skip unchanged sizes.
     */
    private boolean sizeChanged() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if( width <= 0 ) {
			width = getMaxWidth();
		}
		if( height <= 0 ) {
			height = getMaxHeight();
		}
		boolean changed = ( width != lastWidth || height != lastHeight );
		if( changed ) {
			lastWidth = width;
			lastHeight = height;
		}
		return changed;
	}

	/**
	 * @param force Force truncate processing. If FALSE, processing will be done only if
	 *              the size of the view has changed.
	 * @return FALSE if truncate processing couldn't be done.
	 */
    private boolean refreshTruncation( boolean force ) {
		if( updating || null == textValue || disableTruncation ) {
			return false;
		}
		boolean sizeChanged = sizeChanged();
		if( !force && !sizeChanged ) {
			return false;
		}
		// Set before super.setText so that the onTextChanged it triggers is ignored.
		updating = true;
		CharSequence text;
		if( 1 == getMaxLines() ) {
			text = truncateSingleLine( lastWidth, textValue );
		} else {
			text = truncateMultiLine( lastWidth, lastHeight, textValue );
		}
		// Cut is detected only by comparing lengths.
		truncated = text.length() != textValue.length();
		if( truncated && doNotTruncate) {
			String dots = truncateSingleLine(lastWidth, "<click to view>");
			// Length 15 means the whole placeholder fit on one line beside the indicator;
			// otherwise three dots are shown.
			if( dots.length() != 15 ) {
				dots = "...";
			}
			text = Html.fromHtml(String.format("<font color='gray'>%s</font>", Html.escapeHtml(dots)));
		}
		// Skips setText when the displayed text is unchanged.
		if( !text.equals( this.displayedText ) ) {
			this.displayedText = text;
			super.setText( text );
		}
		updating = false;
		// Cut text without a user listener shows the full text on click; with one, the user click
		// is kept and a long click shows it. super.setOnClickListener is used so userClickListener
		// keeps the user's listener.
		if( truncated ) {
			if( null == userClickListener ) {
				super.setOnClickListener(copyOnClickListener);
			} else {
				setOnLongClickListener(copyOnLongClickListener);
			}
			if( null != touchInterceptor ) {
				touchInterceptor.addExceptionView( this, true );
			}
		} else {
			if( null != userClickListener ) {
				super.setOnClickListener(userClickListener);
				setOnLongClickListener(null);
				if( null != touchInterceptor ) {
					touchInterceptor.addExceptionView( this, true );
				}
			} else {
				// Uncut text with no user listener is made non-clickable and removed from the
				// interceptor's exceptions.
				setClickable(false);
				if( null != touchInterceptor ) {
					touchInterceptor.removeExceptionView( this );
				}
			}
		}
		return true;
	}

	public String getTextValue() {
		return textValue;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Each invalidation forces a rerun; the updating guard stops a rerun that is already in
		// progress from starting again.
		refreshTruncation( true );
	}

	@Override
	protected void onDraw( Canvas canvas ) {
		super.onDraw( canvas );

		if( truncated ) {
			Bitmap unscaledBitmap = indicatorBitmap;
			int indicatorWidth = unscaledBitmap.getWidth();
			int indicatorHeight = unscaledBitmap.getHeight();
			// Aligns the indicator's right and bottom edges with the canvas.
			canvas.drawBitmap( unscaledBitmap,
				canvas.getWidth() - indicatorWidth,
					canvas.getHeight() - indicatorHeight, null );
		}
	}

	@Override
	@SuppressLint( "DrawAllocation" )
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		int specMode = MeasureSpec.getMode( widthMeasureSpec );
		int specSize = MeasureSpec.getSize( widthMeasureSpec );

		StaticLayout layout = null;

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// MATCH_PARENT is treated like EXACTLY. Otherwise the width is the widest line of the full
		// text laid out within the spec size, plus the horizontal padding.
		if( specMode == MeasureSpec.EXACTLY || ( null != layoutParams && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT )) {
			// We were told how big to be
			measuredTextWidth = specSize;
		} else {
			TextPaint textPaint = getPaint();
			if( null != textValue
				&& null != textPaint ) {
				int horizontalPadding = getPaddingLeft() + getPaddingRight();
				// The full text is laid out within the spec width minus padding, and the widest
				// line is rounded up.
				layout = new StaticLayout( textValue, textPaint, Math.max( 0, specSize - horizontalPadding ), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false );
				measuredTextWidth = 0;
				int lineCount = layout.getLineCount();
				for( int i = 0; i < lineCount; i++ ) {
					float w = layout.getLineWidth( i );
					if( w > measuredTextWidth ) {
						measuredTextWidth = (int)Math.ceil( w );
					}
				}
				measuredTextWidth += horizontalPadding;
			} else {
				measuredTextWidth = 0;
			}
		}

		specMode = MeasureSpec.getMode( heightMeasureSpec );
		specSize = MeasureSpec.getSize( heightMeasureSpec );
		if( specMode == MeasureSpec.EXACTLY ) {
			// We were told how big to be
			measuredTextHeight = specSize;
		} else {
			// Measure the text
			TextPaint textPaint = getPaint();
			if( null != textValue
				&& null != textPaint ) {
				if( null == layout ) {
					// Reuses the width pass layout when there is one.
					layout = new StaticLayout( textValue, textPaint, measuredTextWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false );
				}
				int lineCount = layout.getLineCount();
				int lastLineIndex = lineCount - 1;
				int maxLineCount = getMaxLines();
				// Caps the measured lines at maxLines; for example, 5 lines with maxLines 3
				// measure up to line index 2.
				if( maxLineCount > 0
					&& lastLineIndex > ( --maxLineCount ) ) {
					lastLineIndex = maxLineCount;
				}
				measuredTextHeight = ( layout.getLineBottom( lastLineIndex )
						+ layout.getLineDescent( lastLineIndex ));
				measuredTextHeight += getPaddingTop() + getPaddingBottom();
			} else {
				measuredTextHeight = 0;
			}
		}

		int minHeight = getMinimumHeight();
		if( measuredTextHeight < minHeight ) {
			measuredTextHeight = minHeight;
		}

		// Both sizes are passed as EXACTLY so the parent view keeps the values computed here.
		super.onMeasure(
			MeasureSpec.makeMeasureSpec( measuredTextWidth, MeasureSpec.EXACTLY ),
			MeasureSpec.makeMeasureSpec( measuredTextHeight, MeasureSpec.EXACTLY ));

		refreshTruncation( false );
	}

	@Override
	protected void onTextChanged( CharSequence text, int start, int lengthBefore, int lengthAfter ) {
		// Only outside text changes are recorded as the new full value.
		if( !updating ) {
			super.onTextChanged( text, start, lengthBefore, lengthAfter );
			setTextValue( text.toString() );
		}
	}

	public void setDisableTruncation( boolean disable ) {
		disableTruncation = disable;
        super.setEllipsize( disable ? TextUtils.TruncateAt.END : null );
	}

	public void setDoNotTruncate( boolean doNotTruncate ) {
		this.doNotTruncate = doNotTruncate;
	}

	@Override
	public void setEllipsize( TextUtils.TruncateAt where ) {
		// Ellipsize and Truncate would work against each other...
		super.setEllipsize(!disableTruncation ? null : where);
	}

	@Override
	public void setOnClickListener( OnClickListener l ) {
		super.setOnClickListener( l );
		userClickListener = l;
	}

	public void setTextValue( String textValue ) {
		if( null == textValue ) {
			this.textValue = "";
		} else {
			this.textValue = textValue;
		}
		// Empty or untruncated text is set directly, and displayedText is cleared so the next
		// refresh compares against nothing.
		if( this.textValue.isEmpty()
				|| disableTruncation ) {
			updating = true;
			setText( this.textValue );
			displayedText = "";
			updating = false;
		} else {
			refreshTruncation( true );
		}
	}

	public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
		this.touchInterceptor = touchInterceptor;
	}

	@Override
	public void invalidate( int l, int t, int r, int b ) {
		super.invalidate( l, t, r, b );
		refreshTruncation( true );
	}

	/**
	 * Static listeners are shared by all instances and cast the clicked view back to read its full
	 * text.
	 */
	private static android.view.View.OnClickListener copyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PopupHelper.showText( v, ((TruncatableTextView) v).getTextValue() );
		}
	};

	private static android.view.View.OnLongClickListener copyOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			PopupHelper.showText( v, ((TruncatableTextView) v).getTextValue() );
			return true;
		}
	};

}
