/*
 * Holds one "DefaultLocaleString" entry, returned by getContents; unlike its sibling bundles it
 * has no Languages or Countries table.
 */
package com.cisco.text.resources;

import com.cisco.util.ListResourceBundle;

public final class LocaleElements_en extends ListResourceBundle {
    
    protected final Object[][] getContents() {
        return contents;
    }
    
    private static final Object[][] contents = {
        { "DefaultLocaleString", "Default [default]" }
    };
}
