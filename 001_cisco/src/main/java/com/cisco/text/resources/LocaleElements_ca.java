/*
 * Holds a two-entry table, returned unchanged by getContents, with the Catalan name for language
 * ca and for country ES.
 */
package com.cisco.text.resources;

import com.cisco.util.ListResourceBundle;

public final class LocaleElements_ca extends ListResourceBundle {    
    protected final Object[][] getContents() {
        return contents;
    }
    
    private static final Object[][] contents = {
        { "Languages", new String[][]{{"ca", "català"}}}, 
	{ "Countries", new String[][]{{"ES", "Espanya"}}} 
    };
}
