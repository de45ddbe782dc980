/*
 * Holds a table, returned by getContents, with Italian names for language it and countries IT and
 * CH; the trailing comma adds nothing.
 */
package com.cisco.text.resources;

import com.cisco.util.ListResourceBundle;

public final class LocaleElements_it extends ListResourceBundle {
    
    protected final Object[][] getContents() {
        return contents;
    }
    
    private static final Object[][] contents = {
        { "Languages", new String[][]{{"it", "italiano"}}}, 
        { "Countries", new String[][]{{"IT", "Italia"}, {"CH", "Svizzera"},}} 
    };
}
