/*
 * InputFilter that removes every match of a regular expression from inserted text and moves the
 * source's spans to their shortened positions.
 */
package com.belbemex.core.helpers;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternStrippingFilter implements InputFilter {
	private final Pattern pattern;


	public PatternStrippingFilter(Pattern pattern) {
		this.pattern = pattern;
	}


	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The whole source is matched rather than only start to end; returning null below keeps
		// the input unchanged.
		Matcher matcher = pattern.matcher(source);

		if (matcher.find()) {
			String newInput = matcher.replaceAll("");
			if (source instanceof Spanned) {
				Spanned spanned = (Spanned)source;
				SpannableString sp = new SpannableString(newInput);
				for (Object span : spanned.getSpans(0, spanned.length(), Object.class)) {
					int oldStart = spanned.getSpanStart(span);
					int oldEnd = spanned.getSpanEnd(span);
					int newStart = mapOffset(source, oldStart);
					int newEnd = mapOffset(source, oldEnd);
					// Spans whose text was fully removed collapse to zero length and are dropped,
					// while spans that were empty to begin with are kept.
					if (newEnd > newStart || oldStart == oldEnd) {
						sp.setSpan(span, newStart, newEnd, spanned.getSpanFlags(span));
					}
				}
				return sp;
			}
			return newInput;
		}

		return null;
	}


	/**
	 * Subtracts the matched characters that lie before offset; for example, with a space pattern,
	 * source "a b c" and offset 4, the result is 4 - 2 = 2.
	 */
	private int mapOffset(CharSequence source, int offset) {
		Matcher m = pattern.matcher(source);
		int removed = 0;
		while (m.find() && m.start() < offset) {
			removed += Math.min(m.end(), offset) - m.start();
		}
		return offset - removed;
	}
}
