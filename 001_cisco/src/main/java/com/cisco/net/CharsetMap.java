package com.cisco.net;

import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 *  This class maps locale/language to charset considering <br>
 *  <a href="http://www.isi.edu/in-notes/iana/assignments/character-sets">IANA
 *  Character Sets</a> <br>
 *  <a href="http://oss.software.ibm.com/cvs/icu/~checkout~/charset/design/conversion/intro.html">IBM's code Page, CCSID, etc</a> <br>
 *  <a href="http://java.sun.com/products/jdk/1.2/docs/guide/intl/">Java's
 *  Internationalization Guide</a> <br>
 */
public class
CharsetMap
{
	/** Charset names */
	public final static String ISO_8859_1 = "ISO-8859-1";
	public final static String ISO_8859_2 = "ISO-8859-2";
	public final static String ISO_8859_3 = "ISO-8859-3";
	public final static String ISO_8859_4 = "ISO-8859-4";
	public final static String ISO_8859_5 = "ISO-8859-5";
	public final static String ISO_8859_6 = "ISO-8859-6";
	public final static String ISO_8859_7 = "ISO-8859-7";
	public final static String ISO_8859_8 = "ISO-8859-8";
	public final static String ISO_8859_9 =	"ISO-8859-9";
	public final static String ISO_8859_10 = "ISO-8859-10";
	public final static String ISO_8859_11 = "ISO-8859-11";
	public final static String ISO_8859_13 = "ISO-8859-13";
	public final static String ISO_8859_14 = "ISO-8859-14";
	public final static String ISO_8859_15 = "ISO-8859-15";

	public final static String ISO_2022_CN = "ISO-2022-CN";
	public final static String ISO_2022_CN_EXT = "ISO-2022-CN-EXT";
	public final static String ISO_2022_KR = "ISO-2022-KR";
	public final static String ISO_2022_JP = "ISO-2022-JP";
	public final static String ISO_2022_JP_2 = "ISO-2022-JP-2";

	public final static String Big5 = "Big5";
	public final static String EUC_CN = "EUC-CN";
	public final static String EUC_JP = "EUC-JP";
	public final static String EUC_KR = "EUC-KR";
	public final static String EUC_TW = "EUC-TW";
	public final static String KOI8_R = "KOI8-R";
	public final static String KOI8_U = "KOI8-U";
	public final static String GB2312 = "GB2312";

	public final static String Shift_JIS = "Shift_JIS";
	public final static String US_ASCII = "US-ASCII";
	public final static String VISCII = "VISCII";
	
	/* Unicode's charsets */
	public final static String UCS_2 = "UCS-2";
	public final static String UTF_7 = "UTF-7";
	public final static String UTF_8 = "UTF-8";
	/* To convert between Unicode and legacy's */
	public final static String[] UNICODES = {UTF_8,UTF_7,UCS_2};

	/** Default charset returned by getCharsetFor(String) when failed;
	 *  equals to UTF-8 */
	public final static String DEFAULT_CHARSET = UTF_8;

	/** The map between language and charsets. */
	private static Hashtable map = new Hashtable();

	/** Populates the map between language and charsets. */
	static {
		// Keys are language codes, or language and country joined by "_" as Locale.toString()
		// writes them. The first charset of each array is the one guessCharsetFromLocale returns,
		// so the order within an array matters.
		map.put("ar", // Arabic
			new String[] {ISO_8859_6} );
		map.put("af", // Afrikaans
			new String[] {ISO_8859_1});
		map.put("be", // Byelorussian
			new String[] {ISO_8859_5, KOI8_R});
		map.put("bg", // Bulgarian
			new String[] {ISO_8859_5});
		map.put("br", // Breton
			new String[] {ISO_8859_1, ISO_8859_9, ISO_8859_3, UTF_8, UTF_7,
				UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("ca", // Catalan
			new String[] {ISO_8859_1, ISO_8859_9, UTF_8, UTF_7, UCS_2,
				ISO_8859_14, ISO_8859_15});
		map.put("cs", // Czech
			new String[] {ISO_8859_2});
		map.put("cy", // Welsh
			new String[] {UTF_8, UTF_7, UCS_2, ISO_8859_14});
		map.put("da", // Danish
			new String[] {ISO_8859_1, ISO_8859_4, ISO_8859_9, ISO_8859_10, UTF_8,
				UTF_7, UCS_2, ISO_8859_13, ISO_8859_14, ISO_8859_15});
		map.put("de", // German
			new String[] {ISO_8859_1, ISO_8859_2, ISO_8859_3, ISO_8859_4, ISO_8859_9, 
				ISO_8859_10, UTF_8, UTF_7, UCS_2, ISO_8859_14, ISO_8859_15,
				ISO_8859_13});
		map.put("el", // Greek
			new String[] {ISO_8859_7});
		map.put("en", // English
			new String[] {US_ASCII, 
				ISO_8859_1, ISO_8859_2, ISO_8859_3, ISO_8859_4, ISO_8859_5,
				ISO_8859_6, ISO_8859_7, ISO_8859_8, ISO_8859_9, ISO_8859_10,
				ISO_2022_JP, ISO_2022_JP_2, ISO_2022_KR, ISO_2022_CN_EXT,
				ISO_2022_CN, EUC_JP, EUC_KR, EUC_CN, GB2312, KOI8_R, KOI8_U, UTF_8,
				UTF_7, UCS_2, ISO_8859_11, ISO_8859_13, ISO_8859_14, ISO_8859_15, VISCII});
		map.put("eo", // Esperanto
			new String[] {ISO_8859_3});
		map.put("es", // Spanish
			new String[] {ISO_8859_1, ISO_8859_9, UTF_8, UTF_7, UCS_2, ISO_8859_14,
				ISO_8859_15});
		map.put("et", // Estonian
			new String[] {ISO_8859_10, ISO_8859_4, UTF_8, UTF_7, UCS_2, ISO_8859_13,
				ISO_8859_15});
		map.put("eu", // Basque
			new String[] {ISO_8859_1, ISO_8859_9, ISO_8859_3, UTF_8, UTF_7, 
				UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("fa", // Persian
			new String[] {UTF_8, UTF_7, UCS_2, ISO_8859_6});
		map.put("fi", // Finnish
			new String[] {ISO_8859_4, ISO_8859_10, ISO_8859_2, ISO_8859_3, UTF_8,
				UTF_7, UCS_2, ISO_8859_13, ISO_8859_15, ISO_8859_1, ISO_8859_9, ISO_8859_14});
		map.put("fo", // Faeroese
			new String[] {ISO_8859_1, ISO_8859_10, UTF_8, UTF_7, UCS_2, ISO_8859_15});
		map.put("fr", // French
			new String[] {UTF_8, UTF_7, UCS_2, ISO_8859_15, ISO_8859_1, ISO_8859_3, ISO_8859_9, ISO_8859_14});
		// This key is found before the "fr" fallback, so "fr_CA" picks ISO-8859-1 while plain "fr"
		// picks UTF-8.
		map.put("fr_CA", // French Canada
			new String[] {ISO_8859_1, ISO_8859_3, ISO_8859_9, UTF_8, UTF_7, UCS_2, ISO_8859_15, ISO_8859_14});
		map.put("fy", // Frisian
			new String[] {ISO_8859_1, ISO_8859_9, ISO_8859_3, UTF_8, UTF_7, UCS_2, ISO_8859_15});
		map.put("ga", // Irish
			new String[] {ISO_8859_1, ISO_8859_14, UTF_8, UTF_7, UCS_2, ISO_8859_9, ISO_8859_10,
				ISO_8859_15, ISO_8859_2, ISO_8859_3});
		map.put("gd", // Scots Gaelic
			new String[] {ISO_8859_1, ISO_8859_9, UTF_8, UTF_7, UCS_2, ISO_8859_15});
		map.put("gl", // Galician
			new String[] {ISO_8859_1, ISO_8859_9, ISO_8859_3, UTF_8, UTF_7, 
				UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("he", // Hebrew
			new String[] {ISO_8859_8, UTF_8, UTF_7, UCS_2, ISO_8859_14});
		map.put("hr", // Croatian
			new String[] {ISO_8859_2});
		map.put("hu", // Hungarian
			new String[] {ISO_8859_2});
		map.put("is", // Icelandic
			new String[] {ISO_8859_1, ISO_8859_10, UTF_8, UTF_7, UCS_2, ISO_8859_15});
		map.put("it", // Italian
			new String[] {ISO_8859_1, ISO_8859_3, ISO_8859_9, UTF_8, UTF_7, UCS_2, 
				ISO_8859_14, ISO_8859_15});
		// Same list as "he". Locale has long reported Hebrew as "iw" in toString(), so both keys
		// are needed to match either form.
		map.put("iw", // Hebrew
			new String[] {ISO_8859_8, UTF_8, UTF_7, UCS_2, ISO_8859_14});
		map.put("ja", // Japanese
			new String[] {ISO_2022_JP_2, ISO_2022_JP, EUC_JP, Shift_JIS});
		map.put("ji", // Yiddish
			new String[] {ISO_8859_8});
		map.put("kl", // Kalaallisut/Greenland
			new String[] {ISO_8859_1, ISO_8859_4, ISO_8859_9, ISO_8859_10, ISO_8859_3, UTF_8,
				UTF_7, UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("ko", // Korean
			new String[] {ISO_2022_KR, EUC_KR});
		map.put("la", // Latin
			new String[] {ISO_8859_1, ISO_8859_2, ISO_8859_3, ISO_8859_4,
				ISO_8859_9, ISO_8859_10, ISO_8859_5, ISO_8859_6, ISO_8859_7,
				ISO_8859_8, UTF_8, UTF_7, UCS_2, ISO_8859_14, ISO_8859_15, ISO_8859_13, US_ASCII});
		map.put("lt", // Lithuanian
			new String[] {ISO_8859_10, ISO_8859_4, UTF_8, UTF_7, UCS_2, ISO_8859_13});
		map.put("lv", // Latvian
			new String[] {ISO_8859_10, ISO_8859_4, UTF_8, UTF_7, UCS_2, ISO_8859_13});
		map.put("mk", // Macedonian
			new String[] {ISO_8859_5});
		map.put("mt", // Maltese
			new String[] {ISO_8859_3});
		map.put("nl", // Dutch
			new String[] {ISO_8859_1, ISO_8859_9, UTF_8, UTF_7, UCS_2, ISO_8859_15});
		map.put("no", // Norwegian
			new String[] {ISO_8859_1, ISO_8859_4, ISO_8859_9, ISO_8859_10, UTF_8, 
				UTF_7, UCS_2, ISO_8859_13, ISO_8859_14, ISO_8859_15});
		map.put("pl", // Polish
			new String[] {ISO_8859_2, UTF_8, UTF_7, UCS_2, ISO_8859_13});
		map.put("pt", // Portuguese
			new String[] {ISO_8859_1, ISO_8859_3, ISO_8859_9, UTF_8, UTF_7, 
				UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("rm", // Rhaeto/Romanic
			new String[] {ISO_8859_1, ISO_8859_9, ISO_8859_3, UTF_8, UTF_7,
				UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("ro", // Romanian
			new String[] {ISO_8859_2});
		map.put("ru", // Russian
			new String[] {ISO_8859_5, KOI8_R});
		map.put("sh", // Serbo-croatian
			new String[] {ISO_8859_5, KOI8_R, ISO_8859_2});
		map.put("sk", // Slovak
			new String[] {ISO_8859_2});
		map.put("sl", // Slovenian
			new String[] {ISO_8859_2, ISO_8859_4, ISO_8859_10, UTF_8, UTF_7, UCS_2,
				ISO_8859_13});
		map.put("sq", // Albanian/Shqip
			new String[] {ISO_8859_2, ISO_8859_1, ISO_8859_9, ISO_8859_3, UTF_8,
				UTF_7, UCS_2, ISO_8859_14, ISO_8859_15});
		map.put("sr", // Serbian
			new String[] {ISO_8859_5, KOI8_R});
		map.put("sv", // Swedish
			new String[] {ISO_8859_1, ISO_8859_4, ISO_8859_9, ISO_8859_10, UTF_8,
				UTF_7, UCS_2, ISO_8859_14, ISO_8859_15, ISO_8859_13});
		map.put("th", // Thai
			new String[] {UTF_8, UTF_7, UCS_2, ISO_8859_11});
		map.put("tr", // Turkish
			new String[] {ISO_8859_9, UTF_8, UTF_7, UCS_2, ISO_8859_3});
		map.put("uk", // Ukrainian
			new String[] {KOI8_U, UTF_8, UTF_7, UCS_2, ISO_8859_5, KOI8_R});
		map.put("ur", // Urdu
			new String[] {UTF_8, UTF_7, UCS_2, ISO_8859_6});
		map.put("vi", // Vietnamese
			new String[] {UTF_8, UTF_7, UCS_2, VISCII});
		map.put("vo", // Volapuk
			new String[] {ISO_8859_1});
		map.put("zh", // Chinese
			new String[] {ISO_2022_CN_EXT, ISO_2022_CN, GB2312, EUC_CN});
		// This key is found before the "zh" fallback, so "zh_TW" lists Big5 and EUC-TW where other
		// "zh_" locales fall back to GB2312 and EUC-CN.
		map.put("zh_TW", // Chinese Traditional
			new String[] {ISO_2022_CN_EXT, ISO_2022_CN, Big5, EUC_TW});
	}

	/** Default empty constructor. Default charset is UTF-8 */
	public
	CharsetMap()
	{
		this(DEFAULT_CHARSET);
	}
	
	/** Default for explictic charset */
	public
	CharsetMap(String defaultCharset)
	{
		// This runs after the field initializer that sets defaultCharset to null, so the passed
		// value is the one kept. It may be null, and then getCharsetFor returns null for unmapped
		// locales.
		this.defaultCharset = defaultCharset;
	}	
	
	/** The default charset */
  	private String defaultCharset = null;

  	//////////////////// Object selectCharset methods

  	/** Overloaded for Locale parameter
  	 *@param  locale  {@Link java.util.Locale}
  	 *@param  accept String
  	 *@return The charset value
  	 */
	public static
	String selectCharset(Locale locale, String accept) {
		// Locale.toString() gives forms such as "en_US". A null locale throws
		// NullPointerException.
		return selectCharset(locale.toString(), accept);
	}

  	/** From the setAcceptedCharset
  	 @param  locale  The locale String such as xx_XX
  	 @param accept The accepted charsets
 	 @return The selected charset
  	 */
	public static
	String selectCharset(String locale, String accept) {
		// The candidates are the locale's list followed by UTF-8, UTF-7 and UCS-2, so a Unicode
		// charset in accept always matches. An unmapped locale gets only those three.
		String[] charsets = guessCharsetsFromLocale(locale.toString());
		if (charsets == null) {
			charsets = UNICODES;
		} else {
			// Appends the Unicode charsets
			String[] tmp = new String[charsets.length+UNICODES.length];
			System.arraycopy(charsets, 0, tmp, 0, charsets.length);
			System.arraycopy(UNICODES, 0, tmp, charsets.length, UNICODES.length);
			charsets = tmp;
		}
		// With no accept list or a wildcard, the locale's preferred charset wins: "ja" gives
		// ISO-2022-JP-2 and an unmapped locale gives UTF-8.
		if (accept == null || accept.indexOf('*') != -1) {
			return charsets[0];
		}
		// Searches for first outbounded defined charset
		StringTokenizer parser = new StringTokenizer(accept, ",");
		while (parser.hasMoreTokens()) {
			String charset = parser.nextToken().trim();
			if (charsets != null) {
				for (int i = 0; i < charsets.length; i++) {
					if (charset.equalsIgnoreCase(charsets[i])) {
						return charsets[i];
					}
				}
			}
		}
		// None of the accepted charsets is a candidate, so callers must handle null.
		return null;
	}

  	/** Overloaded for Locale parameter
  	 *@param  locale  {@Link java.util.Locale}
  	 *@return String[] of charsets
  	 */
  	public static
	String[] guessCharsetsFromLocale(Locale locale)
  	{
		return guessCharsetsFromLocale(locale.toString());
  	}

   	/** Looks up the charsets of the locale, dropping trailing "_" parts until found
	  *@param  locale The locale
	  *@return String[] of charsets
   	  */
   	public static
   	String[] guessCharsetsFromLocale(String locale)
	{
		int i;
		String[] charsets;
		for(;;) {
			// This returns the array stored in the map itself, so a caller that changes its
			// elements changes later lookups.
			charsets = (String[])map.get(locale);
			if (charsets != null) {
				return charsets;
			}
			// Each pass strips one "_" part: "fr_CA_X" tries itself, then "fr_CA", and stops
			// there; "de_AT" falls back to "de".
			i = locale.lastIndexOf('_');
			// The loop stops when no "_" remains or when "_" is the first character, so a
			// country-only locale such as "_US" is never reduced to an empty key. An empty string
			// or an unmapped language returns null.
			if (i <= 0) {
				// No more locales
				break;
			}
			locale = locale.substring(0, i);
		}
   		return null;
   	}

	/** Overloaded for Locale parameter
  	 *@param  locale  {@Link java.util.Locale}
  	 *@return String charset
  	 */
	public static
	String guessCharsetFromLocale(Locale locale)
	{
		return guessCharsetFromLocale(locale.toString());
	}

  	/** Tries to find a charset for the current user's locale.
  	 *@param  locale The locale
  	 *@return String charset
  	 */
  	public static
  	String guessCharsetFromLocale(String locale)
	{
		String[] charsets = guessCharsetsFromLocale(locale.toString());
		if (charsets != null) {
			// This is the preferred charset: "de_AT" gives ISO-8859-1 and "th" gives UTF-8.
			return charsets[0];
		} else {
			return null;
		}
  	}

  	/** Overloaded with default passed
  	 *@param  locale	The locale & java deafult if failed
  	 *@param def  Default returned
  	 *@return String charset
  	 */
	public static
	String guessCharsetFromLocale(Locale locale, String def)
	{
		return guessCharsetFromLocale(locale.toString(), def);
	}

  	/** Overloaded with def returned
  	 *@param  locale	The locale & java deafult if failed
  	 *@param def  Default returned
  	 *@return String charset
  	 */
  	public static
  	String guessCharsetFromLocale(String locale, String def)
	{
		// def is returned only for unmapped locales, and it may itself be null.
		String charset = guessCharsetFromLocale(locale);
		if (charset != null) {
			return charset;
		} else {
			return def;
		}
  	}

  	////////////////// Instance methods

	/** Overloaded for Locale parameter
  	 *@param  locale  {@Link java.util.Locale}
  	 *@return String charset
  	 */
	public final
	String getCharsetFor(Locale locale)
	{
		return getCharsetFor(locale.toString());
	}

  	/**
  	 *@param  locale  The locale String constructed with selected charset default
  	 *@return String charset
  	 */
	public final
	String getCharsetFor(String locale)
	{
		// With the no-argument constructor, "de_AT" gives ISO-8859-1 and an unmapped "xx" gives
		// UTF-8.
		return guessCharsetFromLocale(locale, defaultCharset);
	}
}
