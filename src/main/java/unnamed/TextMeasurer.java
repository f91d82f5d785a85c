package unnamed;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.belbemex.core.helpers.ui.TypefaceCache;
import com.belbemex.core.models.components.letterscomponent.Style;

/**
 * Measures letters text in pixels as the grid's cells draw it: the style's size in sp and its weight's
 * typeface.
 */
public class TextMeasurer {
	private final Context context;

	public TextMeasurer(Context context) {
		this.context = context;
	}

	public int measureWidth(String text, Style style) {
		return (int) Math.ceil(paintFor(style).measureText(text));
	}

	public int measureHeight(String text, int width, Style style) {
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paintFor(style), Math.max(width, 1))
				.setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
		return layout.getHeight();
	}

	private TextPaint paintFor(Style style) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		// a TextView's default size when the style gives none
		int sizeSp = style != null && style.getFontSize() != null ? style.getFontSize().intValue() : 14;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
				context.getResources().getDisplayMetrics()));
		if (style != null && style.getFontWeight() != null) {
			paint.setTypeface(TypefaceCache.getTypeface(context, style.getFontWeight()));
		}
		return paint;
	}
}
