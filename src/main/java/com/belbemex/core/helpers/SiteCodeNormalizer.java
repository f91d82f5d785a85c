package com.belbemex.core.helpers;

import java.util.Locale;

/**
 * Site codes come from the server as typed by administrators. The broker sends them in one form
 * (trimmed, upper case), and the tenant picker shows that same form.
 */
public class SiteCodeNormalizer {

    /**
     * A null code stays null, so clearing the site clears the Site-Code header.
     */
    public static String normalize(String siteCode) {
        if (siteCode == null) {
            return null;
        }
        return siteCode.trim().toUpperCase(Locale.ROOT);
    }

    public static String format(String siteCode) {
        String normalized = normalize(siteCode);
        return normalized == null ? "" : normalized;
    }
}
