/*
 * Finds a locale-specific input stream by name. For each candidate locale, in order, it first
 * tries to instantiate a class named after the bundle with a locale suffix, then tries a resource
 * file with that suffix, dropping the last suffix segment after each miss. Every getBundle
 * overload builds a locale list from a single Locale, the default Locale, an HTTP language header,
 * or a mix of these, and passes it to the five-argument getBundle that does the search. When
 * charsets are given, the stream that is found is wrapped together with a charset chosen for its
 * locale.
 */
package com.cisco.util;

import com.cisco.net.CharsetMap;
import com.cisco.text.LocaleFormat;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Locale;

public abstract class StreamBundle extends InputStream {
	public final static StreamBundle getBundle(String name)
		throws MissingStreamException {
		// Searches the default locale only, using the class loader of the calling class.
		return getBundle(name, (String)null, new Locale[] { Locale.getDefault() }, null, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, Locale locale) 
		throws MissingStreamException {
		return getBundle(name, locale, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, Locale locale, ClassLoader loader) 
		throws MissingStreamException {
		Locale[] locales = null;
		// A null locale leaves the list null, so the search later falls back to the root locale
		// alone. A locale equal to the default is listed once, so the same suffixes are not
		// searched twice.
		if(locale != null) {
			if(locale.equals(Locale.getDefault()))
				locales = new Locale[] { locale };
			else
				locales = new Locale[] { locale, Locale.getDefault() };
		}
		return getBundle(name, (String)null, locales, null, loader);
	}

	public final static StreamBundle getBundle(String name, String extension)
		throws MissingStreamException {
		return getBundle(name, extension, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, String extension, ClassLoader loader)
		throws MissingStreamException {
		return getBundle(name, extension, new Locale[] { Locale.getDefault() }, null, loader);
	}

	public final static StreamBundle getBundle(String name, String extension, Locale locale)
		throws MissingStreamException {
		return getBundle(name, extension, locale, StreamBundle.getLoader());
	}
	
	public final static StreamBundle getBundle(String name, String extension, Locale locale, ClassLoader loader)
		throws MissingStreamException {
		Locale[] locales = null;
		if(locale != null) {
			if(locale.equals(Locale.getDefault()))
				locales = new Locale[] { locale };
			else
				locales = new Locale[] { locale, Locale.getDefault() };
		}
		return getBundle(name, extension, locales, null, loader);
	}

	public final static StreamBundle getBundle(String name, String header, String charsets) 
		throws MissingStreamException {
		return getBundle(name, header, charsets, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, String header, String charsets, ClassLoader loader) 
		throws MissingStreamException {
		// The header is parsed as an HTTP language list, for example an Accept-Language value.
		return getBundle(name, (String)null, LocaleFormat.parseHttpLocales(header), charsets, loader);
	}

	public final static StreamBundle getBundle(String name, Locale locale, String header, String charsets)
		throws MissingStreamException {
		return getBundle(name, locale, header, charsets, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, Locale locale, String header, String charsets, ClassLoader loader)
		throws MissingStreamException {
		// The explicit locale is put in front of the header in HTTP form. For example, fr_CA with
		// header "en" gives "fr-CA,en", so fr-CA is tried first.
		if(locale != null) {
			if(header != null && header.length() > 0)
				header = locale.toString().replace('_', '-') + ',' + header;
			else
				header = locale.toString().replace('_', '-');
		}
		return getBundle(name, (String)null, LocaleFormat.parseHttpLocales(header), charsets, loader);
	}

	public final static StreamBundle getBundle(String name, String extension, String header, String charsets) 
		throws MissingStreamException {
		return getBundle(name, extension, header, charsets, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, String extension, String header, String charsets, ClassLoader loader) 
		throws MissingStreamException {
		return getBundle(name, extension, LocaleFormat.parseHttpLocales(header), charsets, loader);
	}

	public final static StreamBundle getBundle(String name, String extension, Locale locale, String header, String charsets) 
		throws MissingStreamException {
		return getBundle(name, extension, locale, header, charsets, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, String extension, Locale locale, String header, String charsets, ClassLoader loader) 
		throws MissingStreamException {
		if(locale != null) {
			if(header != null && header.length() > 0)
				header = locale.toString().replace('_', '-') + ',' + header;
			else
				header = locale.toString().replace('_', '-');
		}
		return getBundle(name, extension, LocaleFormat.parseHttpLocales(header), charsets, loader);
	}

	public final static StreamBundle getBundle(String name, String extension, Locale[] locales, String header, String charsets) 
		throws MissingStreamException {
		return getBundle(name, extension, locales, header, charsets, StreamBundle.getLoader());
	}

	public final static StreamBundle getBundle(String name, String extension, Locale[] locales, String header, String charsets, ClassLoader loader) 
		throws MissingStreamException {		
		// Explicit locales come before header locales. For example, two locales and one header
		// entry make an array of length 3. If locales is null, only the header list is used, which
		// may itself be null.
		Locale[] langs = LocaleFormat.parseHttpLocales(header);
		Locale[] tmp = langs;
		if(locales != null) {
			if(langs != null) {
				tmp = new Locale[locales.length + langs.length];
				System.arraycopy(locales, 0, tmp, 0, locales.length);
				System.arraycopy(langs, 0, tmp, locales.length, langs.length);
			} else
				tmp = locales;
		}
		return getBundle(name, extension, tmp, charsets, loader);
	}

	public final static StreamBundle getBundle(String name, String extension, Locale[] locales, String charsets, ClassLoader loader) 
		throws MissingStreamException {		
		StringBuffer localeName = new StringBuffer();
OrderedSet set = new OrderedSet();
		if(locales != null) {
			for(int j=0; j<locales.length; j++) {
				// Null entries are skipped so that locale.toString() in the loop below cannot
				// fail.
				if(locales[j] != null) set.add(locales[j]);
			}
		}
		// With no usable locale, only the root locale is searched; its empty name adds no suffix,
		// so just the bare name is tried.
		if(set.isEmpty()) {
			set.add(new Locale("",""));
		}
		for(Iterator i = set.iterator(); i.hasNext();) {
			Locale locale = (Locale)i.next();
			StreamBundle child = null;
		
			// The buffer is reset for each candidate because findBundle shortens it while it falls
			// back.
			localeName.setLength(0);
			if(!locale.toString().equals(""))
				localeName.append('_').append(locale.toString());

			// includeBase is true only for the last candidate, so the bare unsuffixed name is
			// tried only after every locale has been tried. Earlier candidates stop at their
			// language, for example "_fr_CA" and then "_fr".
			StreamBundle lookup = findBundle(name, extension, localeName, loader, !i.hasNext());
			if(lookup == null) continue;

			child = lookup;
			// If no charset suits the found bundle's locale, the bundle is closed and the next
			// locale is tried, rather than the stream being returned.
			if(charsets != null) {
				String charset = CharsetMap.selectCharset(child.getLocale(), charsets);
				if(charset == null) {
					try { child.close(); } catch(IOException e) { }
					continue;
				}

				lookup = new CharsetStreamBundle(charset, lookup);
			}

			if(lookup != null)
				return lookup;
		}

		// The error message names only the first requested locale, not every suffix that was
		// tried.
		StringBuffer sb = new StringBuffer(name);
		String with = "";
		if(locales != null && locales.length > 0 && locales[0] != null)
			sb.append('_').append(locales[0].toString());
		if(charsets != null)
			with = " with " + charsets;
		throw new MissingStreamException("can't find stream for "+sb.toString()+with, sb.toString());
	}

	public abstract int read() throws IOException;

	/**
	 * The locale is read from the class name after its first underscore. For a class named
	 * Msgs_fr_CA, the text "fr_CA" is parsed. A name with no underscore gives the empty locale.
	 */
	public Locale getLocale() {
		return getLocaleFromString(this.getClass().getName());
	}

	public String getCharset() {
		// "UTF-8" is passed as the default to use when no charset is guessed for the locale.
		return CharsetMap.guessCharsetFromLocale(this.getLocale(), "UTF-8");
	}

	protected final static Locale getLocaleFromString(String name) {
		int pos = name.indexOf('_');
		if(pos == -1) return new Locale("","","");
		return LocaleFormat.parseLocale(name.substring(pos+1));
	}

	/**
	 * Errors that should not be swallowed are rethrown. Any other failure falls through to the
	 * system class loader.
	 */
	private static ClassLoader getLoader() {
		try {
			Class[] stack = com.cisco.lang.Runtime.getClassContext();
			Class c = null;
			// Use the loader of the first caller outside this class
			for(int i=0; i<stack.length; i++) {
				if(stack[i] != StreamBundle.class) {
					c = stack[i];
					break;
				}	
			}
			if(c != null) {
				return c.getClassLoader();
			}
		} catch(ThreadDeath t) {
			throw t;
		} catch(OutOfMemoryError t) {
			throw t;
		} catch(StackOverflowError t) {
			throw t;
		} catch(Throwable e) { }
		
		return ClassLoader.getSystemClassLoader();
	}

	/**
	 * localeName is shortened in step with localeStr, so the caller's buffer ends at the last
	 * suffix tried.
	 */
	private final static StreamBundle findBundle(String name, String extension, StringBuffer localeName, ClassLoader loader, boolean includeBase) {
		String localeStr = localeName.toString();
		String baseFileName = name.replace('.', '/');

		if(extension == null) extension = "";

		for(;;) {
			String searchName;

			// The class lookup uses the dotted name plus the suffix. A StreamBundle instance is
			// returned as is; any other InputStream is wrapped in a FileStreamBundle, and objects
			// of other types fall through to the resource lookup.
			searchName = name + localeStr;
			try {
				Object lookup;
				if(loader != null)
					lookup = loader.loadClass(searchName).newInstance();
				else
					lookup = Class.forName(searchName).newInstance();
			
				if(lookup instanceof StreamBundle) {
					return (StreamBundle)lookup;
				} else if(lookup instanceof BufferedInputStream) {
					return new FileStreamBundle((InputStream)lookup, localeStr);
				} else if(lookup instanceof InputStream) {
					// Unbuffered streams get a BufferedInputStream; a stream that is already
					// buffered is used directly.
					return new FileStreamBundle(new BufferedInputStream((InputStream)lookup), localeStr);        
				}
			} catch(ThreadDeath t) {
				throw t;
			} catch(OutOfMemoryError t) {
				throw t;
			} catch(StackOverflowError t) {
				throw t;
			} catch(Throwable e) { }

			// Dots become slashes, and the extension is appended as given, with no dot added. For
			// example, "a.b.Msgs", "_fr" and ".txt" give "a/b/Msgs_fr.txt".
			searchName = baseFileName + localeStr + extension;
			final String resName = searchName;
			final ClassLoader thisLoader = loader;
			
			InputStream lookup = null;
			
			// The resource is read inside doPrivileged, so it runs with this code's permissions. A
			// null loader uses the system resources.
			lookup = (InputStream)AccessController.doPrivileged(
			
				new PrivilegedAction() {
					public Object run() {
                        if(thisLoader != null)
                    		return thisLoader.getResourceAsStream(resName);
                        else 
                            return ClassLoader.getSystemResourceAsStream(resName);
	   	            }});

			if(lookup != null) {
				if(lookup instanceof BufferedInputStream)
					return new FileStreamBundle(lookup, localeStr);
				else
					return new FileStreamBundle(new BufferedInputStream(lookup), localeStr);			
			}

			// Fall back to the next less specific locale suffix
			int i = localeStr.lastIndexOf('_');
			// Tracing "_fr_CA": the last underscore is at 3, giving "_fr". Next it is at 0, which
			// stops the search unless includeBase is set, in which case the empty suffix is tried.
			// After that it is -1, which stops the loop.
			if(i == 0 && !includeBase || i == -1)
				break;
			localeStr = localeStr.substring(0, i);
			localeName.setLength(i);
		}
		return null;
	}
}
