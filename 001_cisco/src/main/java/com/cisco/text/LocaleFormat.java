package com.cisco.text;

import com.cisco.text.resources.LocaleElements;
import com.cisco.util.ResourceBundle;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * A set of functions used to format and parse Locale attribute
 * names and values
 *
 * @see     Locale
 */
public abstract class LocaleFormat {
    private LocaleFormat() {
    }

    /**
     * The raw language code is returned when there is no bundle or no "Languages" entry, and an
     * empty code gives "".
     */
    private static final String getDisplayLanguage(Locale locale, com.cisco.util.ResourceBundle resources) {
	String language = locale.getLanguage();
	if (language.length() == 0) {
	    return "";
	}
	if (resources != null) {
	    try {
		return resources.getString("Languages", language);
	    }
	    catch(MissingResourceException ex1) {
		return language;
	    }
	}
	return language;
    }

    private static final String getDisplayCountry(Locale locale, com.cisco.util.ResourceBundle resources) {
	String country = locale.getCountry();
	if (country.length() == 0) {
	    return "";
	}
	if (resources != null) {
	    try {
		return resources.getString("Countries", country);
	    }
	    catch(MissingResourceException ex1) {
		return country;
	    }
	}
	return country;
    }

    private static final String getDisplayVariant(Locale locale, com.cisco.util.ResourceBundle resources) {
	String variant = locale.getVariant();
	if (variant.length() == 0) {
	    return "";
	}
	// Each '_'-separated variant part is looked up on its own and the parts are joined with ','.
	// "A_B" with no bundle entries gives "A,B".
	StringTokenizer parser = new StringTokenizer(variant, "_");
	String[] variants = new String[parser.countTokens()];
	for (int i=0; i<variants.length; ++i) {
	    variants[i] = parser.nextToken();
	}
	if (resources != null) {
	    for (int i=0; i<variants.length; ++i) {
		try {
		    variants[i] = resources.getString("Variants", variants[i]);
		}
		catch(MissingResourceException ex1) {
		}
	    }
	}
	StringBuffer v = new StringBuffer();
	for (int i=0; i<variants.length; ++i) {
	    if (i > 0) {
		v.append(',');
	    }
	    v.append(variants[i]);
	}
	return v.toString();
    }

    /**
     * The first non-empty part of language, country and variant becomes the main name, and the
     * rest goes to "other". The first pattern argument is 2 when "other" has text and 1 otherwise.
     * The fallback with language "English", country "US" and no variant is "English (US)".
     */
    private static final String getDisplayName(Locale locale, com.cisco.util.ResourceBundle resources) {
	String l = getDisplayLanguage(locale, resources);
	String c = getDisplayCountry(locale, resources);
	String v = getDisplayVariant(locale, resources);
	String lcv;
	String other;
	if (l.length() != 0) {
	    lcv = l;
	    if (c.length() != 0) {
		if (v.length() != 0) {
		    other = c + "," + v;
		}
		else {
		    other = c;
		}
	    }
	    else {
		other = v;
	    }
	}
	else if (c.length() != 0) {
	    lcv = c;
	    other = v;
	}
	else {
	    lcv = v;
	    other = "";
	}
	int p = (other.length() != 0 ? 2 : 1);
	if (resources != null) {
	    try {
		Object[] args = {
		    Integer.valueOf(p),
		    lcv,
		    other,
		};
		return resources.format("LocalePatterns", 0, args);
	    }
	    catch(MissingResourceException ex1) {
	    }
	}
	StringBuffer buf = new StringBuffer(lcv);
	if (p == 2) {
	    buf.append(" (").append(other).append(')');
	}
	return buf.toString();
    }

    /**
     * @return the RFC 1766 Locale string for a Locale object,
     *         for example "en-us"
     *
     * @param locale is the Locale object to parse, or null
     *
     * @see Locale
     */
    public static String parseRFC1766Locale(Locale locale) {
	if (locale == null) {
	    return null;
	}
	// RFC 1766 locale is the same as the locale string, except
	// that the '_' is converted to a '-'
	return locale.toString().replace('_', '-');
    }

    /**
     * @return RFC 1766 Locale strings for Locale objects,
     *         for example "en-us"
     *
     * @param locales is the array of Locale objects to parse, or null
     *
     * @see Locale
     */
    public static String[] parseRFC1766Locales(Locale[] locales) {
	if (locales == null) {
	    return null;
	}
	String[] s = new String[locales.length];
	for (int i=0; i<locales.length; ++i) {
	    s[i] = parseRFC1766Locale(locales[i]);
	}
	return s;
    }

    /**
     * @return the comma-seperated list of RFC 1766 Locale strings
     *         for Locale objects, for example "en-us"
     *
     * @param locales is the array of Locale objects to parse, or null
     *
     * @see Locale
     */
    public static String formatHttpLocales(Locale[] locales) {
	// buf starts with ',' and every entry ends with one, so indexOf(',' + s) matches only whole
	// entries and drops repeats. Locales en_US, fr, en_US give "en-US,fr". The substring removes
	// the outer commas, and a buf of two characters or fewer gives "".
	String buf = ",";
	if (locales != null) {
	    for (int i=0; i<locales.length; ++i) {
		String s = parseRFC1766Locale(locales[i]);
		if (s != null) {
		    s = s + ',';
		    if (buf.indexOf(',' + s) == -1) {
			buf += s;
		    }
		}
	    }
	}
	return (buf.length() <= 2 ? "" : buf.substring(1, buf.length()-1));
    }

    /**
     * @param languages is the list of human languages, or null
     * @return the HTTP header Locales for the comma-separated list,
     *         in the order specified, or null if none
     *
     * @see Locale
     */
    public static Locale[] parseHttpLocales(String languages) {
	// null input gives null, while an empty string gives a zero-length array.
	Locale[] locales = null;
	if (languages != null) {
	    StringTokenizer parser = new StringTokenizer(languages, ",");
	    locales = new Locale[parser.countTokens()];
	    int i = 0;
	    while (parser.hasMoreTokens()) {
		locales[i++] = parseHttpLocale(parser.nextToken());
	    }
	}
	return locales;
    }

    /**
     * @return the Locale object for a Java or HTTP Locale string,
     *         for example "en" or "en-us"
     *
     * @param locale is the String to parse
     *
     * @see Locale
     */
    public static Locale parseHttpLocale(String locale) {
	// Any ";q=..." parameter is dropped before splitting on '-'. Everything after the second '-'
	// becomes the variant; for example, "en-us;q=0.8" gives Locale("en","us").
	int p = locale.indexOf(';');
	if (p != -1) {
	    locale = locale.substring(0, p);
	}
	locale = locale.trim();
	p = locale.indexOf('-');
	if (p == -1) {
	    return new Locale(locale, "");
	}
	int p2 = locale.indexOf('-', p+1);
	if (p2 == -1) {
	    return new Locale(locale.substring(0, p), locale.substring(p+1));
	}
	return new Locale(locale.substring(0, p), locale.substring(p+1, p2), locale.substring(p2+1));
    }

    /**
     * @return the Locale object for a Java Locale string,
     *         for example "en_US"
     *
     * @param locale is the String to parse
     *
     * @see Locale
     */
    public static Locale parseLocale(String locale) {
	// A leading '_' leaves the language empty, so "_US" parses as a country only.
	// getCountryDisplayName relies on this by prefixing "_".
	int p = locale.indexOf('_');
	if (p == -1) {
	    return new Locale(locale, "", "");
	}
	String language = locale.substring(0, p);
	locale = locale.substring(p+1);
	p = locale.indexOf('_');
	if (p == -1) {
	    return new Locale(language, locale, "");
	}
	String country = locale.substring(0, p);
	locale = locale.substring(p+1);
	return new Locale(language, country, locale);
    }

    /**
     * @return the display localized language name
     * @param locale is the locale of the language they want the name of
     * @see Locale#getDisplayLanguage
     */
    public static final String getDisplayLanguage(Locale locale) {
	return getDisplayLanguage(locale, Locale.getDefault());
    }

    /**
     * @return the display localized language name
     * @param locale is the locale of the language they want the name of
     * @param inLocale is the Locale for which the display name should be localized
     * @see Locale#getDisplayLanguage
     */
    public static final String getDisplayLanguage(Locale locale, Locale inLocale) {
	// Names come from the LocaleElements bundle only when java.vendor begins with this prefix;
	// otherwise Locale supplies them.
	if (System.getProperty("java.vendor").startsWith("Microsoft")) {
	    try {
		com.cisco.util.ResourceBundle resources;
		resources = com.cisco.util.ResourceBundle.getBundle(LocaleElements.class.getName(), inLocale);
		return getDisplayLanguage(locale, resources);
	    }
	    catch(MissingResourceException ex1) {
		// When the bundle is missing, the raw language code is returned.
		return locale.getLanguage();
	    }
	}
	else {
	    return locale.getDisplayLanguage(inLocale);
	}
    }

    /**
     * @return the display localized country name
     * @param locale is the locale of the Country they want the name of
     * @see Locale#getDisplayCountry
     */
    public static final String getDisplayCountry(Locale locale) {
	return getDisplayCountry(locale, Locale.getDefault());
    }

    /**
     * @return the display localized country name
     * @param locale is the locale of the country they want the name of
     * @param inLocale is the Locale object to localize the display name for
     * @see Locale#getDisplayCountry
     */
    public static final String getDisplayCountry(Locale locale, Locale inLocale) {
	return locale.getDisplayCountry(inLocale);
    }

    /**
     * @return the display localized variant name
     * @param locale is the locale of the variant they want the name of
     * @see Locale#getDisplayVariant
     */
    public static final String getDisplayVariant(Locale locale) {
	return getDisplayVariant(locale, Locale.getDefault());
    }

    /**
     * @return the display localized variant name
     * @param locale is the locale of the variant they want the name of
     * @param inLocale is the Locale for which the display name should be localized
     * @see Locale#getDisplayVariant
     */
    public static final String getDisplayVariant(Locale locale, Locale inLocale) {
	return locale.getDisplayVariant(inLocale);
    }

    /**
     * @return the display localized name
     * @param locale is the locale they want the name of
     * @see Locale#getDisplayName
     */
    public static final String getDisplayName(Locale locale) {
	return getDisplayName(locale, Locale.getDefault());
    }

    /**
     * @return the display localized name
     * @param locale is the locale of the language they want the name of
     * @param inLocale is the Locale for which the display name should be localized
     * @see Locale#getDisplayName
     */
    public static final String getDisplayName(Locale locale, Locale inLocale) {
	return locale.getDisplayName(inLocale);
    }

    /**
     * @return the display localized string for a locale
     *
     * @param locale is the locale to format
     */
    public static final String getDisplayString(Locale locale) {
	return getDisplayString(locale, Locale.getDefault());
    }

    /**
     * @return the display localized locale string
     *
     * @param locale is the java Locale string to be formatted for display
     */
    public static final String getDisplayString(String locale) {
	return getDisplayString(locale, Locale.getDefault());
    }

    /**
     * @return the display localized string for a locale
     *
     * @param locale is the locale to format
     * @param inLocale is the Locale for which the display string should be localized
     */
    public static final String getDisplayString(Locale locale, Locale inLocale) {
	// null is returned before any formatting when no LocaleElements bundle loads for inLocale.
	com.cisco.util.ResourceBundle resources;
	try {
	    resources = com.cisco.util.ResourceBundle.getBundle(LocaleElements.class.getName(), inLocale);
	} catch(MissingResourceException ex1) {
	    return null;
	}
	String loc = locale.toString();
	// An empty locale string, which the root locale gives, uses "DefaultLocaleString" or the
	// literal fallback.
	if (loc.length() == 0) {
	    try {
		return resources.getString("DefaultLocaleString");
	    }
	    catch(MissingResourceException ex1) {
		return "Default [default]";
	    }
	}
	String name = locale.getDisplayName(inLocale);
	try {
	    Object[] args = {
		name,
		loc
	    };
	    return resources.format("LocalePatterns", 1, args);
	}
	catch(MissingResourceException ex1) {
	    // The fallback shape is "name [code]", for example "English (United States) [en_US]".
	    return name + " [" + loc + ']';
	}
    }

    /**
     * @return the display localized locale string
     *
     * @param locale is the java Locale string to be formatted for display
     * @param inLocale is the Locale for which the display string should be localized
     */
    public static final String getDisplayString(String locale, Locale inLocale) {
	com.cisco.util.ResourceBundle resources;
	try {
	    resources = com.cisco.util.ResourceBundle.getBundle(LocaleElements.class.getName(), inLocale);
	} catch(MissingResourceException ex1) {
	    return null;
	}
	if (locale.length() == 0) {
	    try {
		return resources.getString("DefaultLocaleString");
	    }
	    catch(MissingResourceException ex1) {
		return "Default [default]";
	    }
	}
	String name;
	try {
	    // If parsing throws IllegalArgumentException, the raw string itself is shown as the name.
	    name = parseLocale(locale).getDisplayName(inLocale);
	}
	catch(IllegalArgumentException ex) {
	    name = locale;
	}
	try {
	    Object[] args = {
		name,
		locale
	    };
	    return resources.format("LocalePatterns", 1, args);
	}
	catch(MissingResourceException ex1) {
	    return name + " [" + locale + ']';
	}
    }

    /**
     * @return the country identifier of a given locale suitable for
     *         passing into ResourceBundle.getBundle, without the locale
     *         language
     *
     * @param locale is the desired locale
     */
    public static String getCountryFrom(Locale locale) {
	// The variant is appended only when a country exists: US with WIN gives "US_WIN", and a locale
	// with only a language gives "".
	String country  = locale.getCountry();
	if (country.length() != 0) {
	    String variant = locale.getVariant();
	    if (variant.length() != 0) {
		country += "_" + variant;
	    }
	}
	return country;
    }

    /**
     * @return the localized country String
     *
     * @param country is the country name
     */
    public static final String getCountryDisplayName(String country) {
	return getCountryDisplayName(country, Locale.getDefault());
    }

    /**
     * @return the localized country String
     *
     * @param country is the country name
     * @param inLocale is the Locale to return the display name for
     */
    public static final String getCountryDisplayName(String country, Locale inLocale) {
	try {
	    return parseLocale("_" + country).getDisplayName(inLocale);
	}
	catch(IllegalArgumentException ex) {
	    return country;
	}
    }

    /**
     * @return the localized format String
     *
     * @param country is the country identifier
     */
    public static final String getCountryDisplayString(String country) {
	return getCountryDisplayString(country, Locale.getDefault());
    }

    /**
     * @return the localized format String
     *
     * @param country is the country identifier
     * @param inLocale is the Locale to return the format string for
     */
    public static final String getCountryDisplayString(String country, Locale inLocale) {
	try {
	    return getDisplayString(parseLocale("_" + country), inLocale);
	}
	catch(IllegalArgumentException ex) {
	    return country;
	}
    }
}
