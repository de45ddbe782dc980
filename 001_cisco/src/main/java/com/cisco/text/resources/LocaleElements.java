package com.cisco.text.resources;

import com.cisco.util.ListResourceBundle;

/**
 * The base bundle of LocaleFormat, on which the locale bundles fall back.
 */
public final class LocaleElements extends ListResourceBundle {
    
    protected final Object[][] getContents() {
        return contents;
    }
    
    /**
     * LocalePatterns[0] formats a display name from {count, main name, other parts}, where a
     * count of 2 adds the other parts in parentheses: "English (US)". LocalePatterns[1] formats a
     * display string from {display name, locale code}: "English (United States) [en_US]".
     */
    private static final Object[][] contents = {
        { "LocalePatterns", new String[] { "{0,choice,0#|1#{1}|2#{1} ({2})}", "{0} [{1}]" } },
        { "DefaultLocaleString", "Default [default]" }
    };
}
