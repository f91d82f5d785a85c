package com.belbemex.core.helpers;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternStrippingFilter implements InputFilter {
	private final Pattern pattern;


	public PatternStrippingFilter(Pattern pattern) {
		this.pattern = pattern;
	}


	/**
	 * Returns null to accept the input unchanged when nothing matches. Otherwise returns the
	 * source with all matches removed.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Matches the whole source, not just start..end.
		Matcher matcher = pattern.matcher(source);

		if (matcher.find()) {
			String newInput = matcher.replaceAll("");
			if (source instanceof Spanned) {
				Spanned spanned = (Spanned)source;
				SpannableString sp = new SpannableString(newInput);
				// Carries the spans of a styled source over to the stripped text.
				TextUtils.copySpansFrom(spanned, start, newInput.length(), null, sp, 0);
				return sp;
			}
			return newInput;
		}

		return null;
	}
}
