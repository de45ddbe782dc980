package com.cisco.util;

import com.cisco.net.CharsetMap;
import com.cisco.text.LocaleFormat;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * A precise replacement for the dreaded
 * {@link java.util.ResourceBundle java.util.ResourceBundle} that
 * is fully cached and extensible.
 */
public abstract class ResourceBundle
{
    /**
     * Marker cached for names that resolved to nothing, so a later lookup stops at the cache
     * instead of asking every loader again. findBundle turns it back into null before returning.
     */
    private static final Object NOTFOUND = new Object();

    /**
     * Keyed first by class loader, then by the full search name (basename plus locale suffix). One
     * bundle may be stored under every name that was tried on the way to it.
     */
    private static final MultiLevelMap cacheList =
        Collections.synchronizedMultiLevelMap(new MultiLevelSoftHashMap());

    /**
     * The add and remove methods lock this list. For a name that is not cached, loaders are asked
     * in list order, and each one that finds the name adds a bundle to the peer chain.
     */
    private static final LinkedList loaders = new LinkedList();

    static {
        // For one name, the bundle from the loader asked last becomes the head of the peer chain.
        // Its keys are therefore searched before those of loaders asked earlier.
        loaders.add(new LoaderImpl());
        loaders.add(new PropertyResourceBundle.Loader());
    }

    /**
     * Bundles are resolved with the class loader of the first caller outside this class. Any
     * failure other than the rethrown fatal errors falls back to the system class loader.
     */
    private static final ClassLoader getLoader()
    {
        try {
            Class[] stack = com.cisco.lang.Runtime.getClassContext();
            Class c = null;
            for (int i = 0; i < stack.length; i++) {
                if (stack[i] != ResourceBundle.class) {
                    // Find the first class other than ResourceBundle on the
                    // stack.
                    c = stack[i];
                    break;
                }
            }
            if (c != null) {
                return c.getClassLoader();
            }
        } catch (ThreadDeath t) {
            throw t;
        } catch (OutOfMemoryError t) {
            throw t;
        } catch (StackOverflowError t) {
            throw t;
        } catch (Throwable t) {
            // fall through to the system class loader
        }

        return ClassLoader.getSystemClassLoader();
    }

    /**
     * Tries names from most to least specific by dropping one "_segment" at a time, e.g. "_fr_CA"
     * -> "_fr" -> "" (the empty base suffix only when includeBase). Stops at the first name that
     * is cached or that some loader resolves. On return, localeName holds the suffix that was
     * found, or is empty if the result came from the cache.
     */
    private static final ResourceBundle findBundle(String basename,
                                                   StringBuffer localeName,
                                                   ClassLoader loader,
                                                   boolean includeBase)
    {
        List list = new ArrayList(4);
        Object lookup = null;
        String localeStr = localeName.toString();
        while (true) {
            String searchName = basename + localeStr;

            lookup = cacheList.get(loader, searchName);

            if (lookup != null) {
                // Emptying the buffer tells getBundle not to search for parents of a bundle taken
                // from the cache.
                localeName.setLength(0); // empty out the localName string buffer.
                break;
            }

            // Every name missed on the way is remembered so the result can be cached under all of
            // them.
            list.add(searchName);

            Iterator i;
            synchronized (loaders) {
                i = new ArrayList(loaders).iterator();
            }
            while (i.hasNext()) {
                try {
                    Loader l = (Loader)i.next();
                    ResourceBundle rb = l.load(basename, localeStr, loader);
                    // rb is searchName with loader applied.
                    if (rb != null) {
                        // The bundle found earlier for this same name (from a loader asked before)
                        // becomes this one's peer.
                        rb.setPeer((ResourceBundle)lookup);
                        // Push this rb on to the list of bundles (stack).
                        lookup = rb;
                    }
                } catch (ThreadDeath t) {
                    throw t;
                } catch (OutOfMemoryError t) {
                    throw t;
                } catch (StackOverflowError t) {
                    throw t;
                } catch (Throwable t) {
                    // do nothing - don't bother with this loader
                }
            }

            if (lookup != null) {
                break;
            }

            int lastUnderscore = localeStr.lastIndexOf('_');
            // Without includeBase the walk ends after the language segment ("_fr"). It always ends
            // once no underscore is left.
            if ((lastUnderscore == 0 && !includeBase) ||
                lastUnderscore == -1) {
                break;
            }

            localeStr = localeStr.substring(0, lastUnderscore);
            // Keeps the caller's buffer in step with the name being tried.
            localeName.setLength(lastUnderscore);
        }

        // A miss is cached only when the base name was tried as well, because only then has every
        // fallback been used up.
        if ((lookup == null) && includeBase) {
            lookup = NOTFOUND;
        }

        if (lookup != null) {
            // Cache found bundle under all the names it had to try to find
            // it.
            synchronized (cacheList) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    cacheList.put(loader, i.next(), lookup);
                }
            }
            return lookup == NOTFOUND? null : (ResourceBundle)lookup;
        }
        return null;
    }

    /**
     * Everything after the first underscore is parsed as a locale, e.g. "Msgs_fr_CA" -> "fr_CA". A
     * name with no underscore gives the root locale.
     */
    protected static final Locale getLocaleFromString(String name)
    {
        int pos = name.indexOf('_');
        if (pos == -1) {
            return new Locale("", "", "");
        } else {
            return LocaleFormat.parseLocale(name.substring(pos+1));
        }
    }

    /**
     * Provide an interface that will enable other bundle loaders (for
     * example java.util.ResourceBundle).  Loader implementations can get
     * plugged into ResourceBundle via addLoader.  Loaders are consulted in
     * the order of the loader list.
     */
    public interface Loader
    {
        /**
         * Attempt to load a ResourceBundle based on a basename and a
         * localename.  Returns a ResourceBundle that encapsulates the
         * desired namespace or null to indicate that the ResourceBundle
         * could not be found for those parameters.
         */
        public ResourceBundle load(String basename,
                                   String localename,
                                   ClassLoader loader) throws Exception;
    }

    /**
     * How to remove a loader from the list of loaders.
     */
    public static final void removeLoader(Loader loader)
    {
        synchronized (loaders) {
            loaders.remove(loader);
        }
    }

    /**
     * How to add a loader.  This loader will be the last to be consulted.
     * So the previously added loaders have higher priority for resources.
     */
    public static final void addLoader(Loader loader)
    {
        addLastLoader(loader);
    }

    /**
     * How to add a loader.  This loader will be the first to be consulted.
     * So this loader will have the higher priority for resources.
     */
    public static final void addFirstLoader(Loader loader)
    {
        synchronized (loaders) {
            loaders.addFirst(loader);
        }
    }

    /**
     * How to add a loader.  This loader will be the last to be consulted.
     * So the previously added loader have higher priority for resources.
     */
    public static final void addLastLoader(Loader loader)
    {
        synchronized (loaders) {
            loaders.addLast(loader);
        }
    }

    /**
     * Find the best ResourceBundle for the basename and the current default
     * Locale.
     */
    public static final ResourceBundle getBundle(String basename)
        throws MissingResourceException
    {
        return getBundle(basename, new Locale[]{ Locale.getDefault() }, null,
                         getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified Locale.
     * If the Locale is null then the base bundle is used.
     */
    public static final ResourceBundle getBundle(String basename, Locale locale)
        throws MissingResourceException
    {
        return getBundle(basename, locale, getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified Locale.
     * If the Locale is null then the base bundle is used.
     */
    public static ResourceBundle getBundle(String basename, Locale locale,
                                           ClassLoader loader)
        throws MissingResourceException
    {
        Locale[] locales = null;
        if (locale != null) {
            // The requested locale is followed by the default one, so the default's bundle is
            // tried when none exists for the request. A null locale leaves the list null, which
            // means the base bundle only.
            if (locale.equals(Locale.getDefault())) {
                locales = new Locale[] { locale };
            } else {
                locales = new Locale[] { locale, Locale.getDefault() };
            }
        }
        return getBundle(basename, locales, null, loader);
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * language list.  Only bundles which match locales in the list
     * are selected.
     */
    public static ResourceBundle getBundle(String basename, String languages, String charsets)
        throws MissingResourceException
    {
        return getBundle(basename, languages, charsets, getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * language list.  Only bundles which match locales in the list
     * are selected.
     */
    public static ResourceBundle getBundle(String basename, String languages, String charsets,
                                           ClassLoader loader)
        throws MissingResourceException
    {
        return getBundle(basename, LocaleFormat.parseHttpLocales(languages), charsets, loader);
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale and language list.  Only bundles which match locales in the list
     * are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale locale,
                                           String languages, String charsets)
        throws MissingResourceException
    {
        return getBundle(basename, locale, languages, charsets,  getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale and language list.  Only bundles which match locales in the list
     * are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale locale,
                                           String languages, String charsets,
                                           ClassLoader loader)
        throws MissingResourceException
    {
        // The explicit locale goes in front of the HTTP-style language list in tag form, e.g.
        // fr_CA becomes "fr-CA".
        if (locale != null) {
            if (languages != null && languages.length() > 0) {
                languages =
                    locale.toString().replace('_','-') + ',' + languages;
            } else {
                languages = locale.toString().replace('_','-');
            }
        }
        return getBundle(basename, LocaleFormat.parseHttpLocales(languages), charsets, loader);
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale list and language list.  Only bundles which match locales in the
     * list are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale[] locales,
                                           String languages, String charsets)
        throws MissingResourceException
    {
        return getBundle(basename, locales, languages, charsets, getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale list and language list.  Only bundles which match locales in the
     * list are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale[] locales,
                                           String languages, String charsets,
                                           ClassLoader loader)
        throws MissingResourceException
    {
        // Explicit locales are tried before those parsed from the language list; either list may
        // be null.
        Locale[] langlocales = LocaleFormat.parseHttpLocales(languages);
        Locale[] mixlocales = langlocales;

        if (locales != null) {
            if (langlocales != null) {
                mixlocales = new Locale[locales.length + langlocales.length];
                System.arraycopy(locales, 0, mixlocales, 0, locales.length);
                System.arraycopy(langlocales, 0, mixlocales,
                                 locales.length, langlocales.length);
            } else {
                mixlocales = locales;
            }
        }
        return getBundle(basename, mixlocales, charsets, loader);
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale list.  Only bundles which match locales in the
     * list are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale[] locales, String charsets)
        throws MissingResourceException
    {
        return getBundle(basename, locales, charsets, getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale list.  Only bundles which match locales in the
     * list are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale[] locales)
        throws MissingResourceException
    {
        return getBundle(basename, locales, getLoader());
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale list.  Only bundles which match locales in the
     * list are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale[] locales,
                                           ClassLoader loader)
        throws MissingResourceException
    {
        return getBundle(basename, locales, null, loader);
    }

    /**
     * Find the best ResourceBundle for the basename and the specified
     * Locale list.  Only bundles which match locales in the
     * list are selected.
     */
    public static ResourceBundle getBundle(String basename, Locale[] locales,
                                           String charsets,
                                           ClassLoader loader)
        throws MissingResourceException
    {
        // Locales are tried in order, with nulls and duplicates dropped. An empty or null list
        // means the root locale only. The first locale that yields a bundle (and an acceptable
        // charset) wins.
        StringBuffer localeName = new StringBuffer();
        List set;

        if (locales != null) {
            set = new ArrayList(locales.length);
            for (int j = 0; j < locales.length; j++) {
                if ((locales[j] != null) &&
                    !set.contains(locales[j])) {
                    set.add(locales[j]);
                }
            }
        } else {
            set = new ArrayList(1);
        }

        if (set.isEmpty()) {
            // The root locale's string is empty, so only the base name is searched.
            set.add(new Locale("", ""));
        }

        for (Iterator i = set.iterator(); i.hasNext(); ) {
            ResourceBundle lookup;
            ResourceBundle child = null;
            Locale locale = (Locale)i.next();

            // e.g. fr_CA gives "_fr_CA"; the root locale leaves the buffer empty.
            localeName.setLength(0);
            if (!locale.toString().equals("")) {
                localeName.append('_').append(locale.toString());
            }

            // Only the last locale may fall back to the base bundle. Earlier locales must match at
            // least their language, so a later, more specific locale still gets its chance.
            if ((lookup = findBundle(basename, localeName, loader, !i.hasNext())) == null) {
                continue;
            }

            child = lookup;

            // A less specific bundle (e.g. "_fr" found for fr_CA) is wrapped so it carries the
            // requested locale.
            if (!lookup.getLocale().equals(locale)) {
                lookup = new LocaleResourceBundle(locale, lookup);
            }

            // The charset is chosen for the locale of the bundle actually found. If none of the
            // accepted charsets fits, this locale is skipped and the next one is tried.
            if (charsets != null) {
                String charset = CharsetMap.selectCharset(child.getLocale(),
                                                          charsets);
                if (charset == null) {
                    continue;
                }
                lookup = new CharsetResourceBundle(charset, lookup);
            }
            if (lookup != null) {
                /* Iterate over the parent hierarchy to fill in missing
                   parents */
                while (child != null) {
                    if (child.parent != null) {
                        return lookup;
                    }
                    int j = localeName.toString().lastIndexOf('_');
                    if (j != -1) {
                        localeName.setLength(j);
                        child.setParent(findBundle(basename, localeName, loader, true));
                    }
                    child = child.parent;
                }
                return lookup;
            }
        }

        // If we got here it's because we've ran out of locales to search for.
        StringBuffer sb = new StringBuffer(basename);
        String with = "";
        // The message names only the first requested locale.
        if (locales != null && locales.length > 0) {
            sb.append('_').append(locales[0].toString());
        }
        if (charsets != null) {
            with = " with " + charsets;
        }
        throw new MissingResourceException("can't find resource for "
                                           + sb.toString() + with,
                                           sb.toString(), "");
    }

    private ResourceBundle fallback = null;

    /**
     * Bundles for the same name from other loaders. They are searched before moving on to the
     * parent.
     */
    private ResourceBundle peer = null;

    /**
     * Filled on the first getKeys call and reused after that.
     */
    private String[] keys = null;

    protected ResourceBundle parent = null;

    private void setParent(ResourceBundle parent)
    {
        this.parent = parent;
    }

    private void setPeer(ResourceBundle peer)
    {
        this.peer = peer;
    }

    /**
     * The locale used when formatting and parsing messages.
     */
    Locale getRequestedLocale()
    {
        return getLocale();
    }

    protected abstract Object handleGetObject(String key);

    protected abstract Enumeration handleGetKeys();

    public final ResourceBundle getParent()
    {
        return parent;
    }

    public final ResourceBundle getPeer()
    {
        return peer;
    }

    /**
     * Return an enumeration of the bundle's inheritance and peers.
     */
    public final Enumeration getHierarchy()
    {
        // Yields this bundle and its peers, then the parent and its peers, and so on: the same
        // order that lookups use.
        return new Enumeration() {
            private ResourceBundle next = ResourceBundle.this;
            private ResourceBundle peer = ResourceBundle.this;

            private final Object advancePeer()
            {
                Object o = peer;
                peer = peer.peer;
                if (peer == null) {
                    next = next.parent;
                    peer = next;
                }
                return o;
            }
            public final boolean hasMoreElements()
            {
                return peer != null;
            }
            public Object nextElement()
            {
                if (next != null) {
                    if (peer != null) {
                        return advancePeer();
                    }
                    next = next.parent;
                    peer = next;
                    if (peer != null) {
                        return advancePeer();
                    }
                }
                throw new java.util.NoSuchElementException(getClass().getName());
            }
        };
    }

    public final String getString(String key) throws MissingResourceException
    {
        return (String)getObject(key);
    }

    public final String[] getStringArray(String key) throws MissingResourceException
    {
        return (String[])getObject(key);
    }

    /**
     * The first array under key that is long enough wins, so a parent can supply an index that a
     * child's shorter array lacks. A negative index always ends in MissingResourceException.
     */
    public final String getString(String key, int index) throws MissingResourceException
    {
        String[] array = null;
        if (index >= 0) {
            for (ResourceBundle next = this; next != null; next = next.parent) {
                for (ResourceBundle peer = next; peer != null; peer = peer.peer) {
                    array = (String[])peer.handleGetObject(key);
                    if (array != null && index < array.length) {
                        return array[index];
                    }
                }
            }
        }
        throw new MissingResourceException("Can't find resource",
                                           getClass().getName(), key+"["+index+"]");
    }

    /**
     * The value is read as rows of {name, value}; the first row whose name equals index wins.
     */
    public final String getString(String key, String index) throws MissingResourceException
    {
        String[][] array = null;
        for (ResourceBundle next = this; next != null; next = next.parent) {
            for (ResourceBundle peer = next; peer != null; peer = peer.peer) {
                array = (String[][])peer.handleGetObject(key);
                if (array != null) {
                    for (int i = 0; i < array.length; i++) {
                        if (index.equals(array[i][0])) {
                            return array[i][1];
                        }
                    }
                }
            }
        }
        throw new MissingResourceException("Can't find resource",
                                           getClass().getName(), key+"["+index+"]");
    }

    /**
     * Search order is this bundle, its peers, then the parent and its peers. A null from
     * handleGetObject means "look further", so a null value can never be returned.
     */
    public Object getObject(String key) throws MissingResourceException
    {
        Object obj = null;
        for (ResourceBundle next = this; next != null; next = next.parent) {
            for (ResourceBundle peer = next; peer != null; peer = peer.peer) {
                obj = peer.handleGetObject(key);
                if (obj != null) {
                    return obj;
                }
            }
        }
        throw new MissingResourceException("Can't find resource",
                                           getClass().getName(), key);
    }

    public String format(String key, Object arguments[])
        throws MissingResourceException
    {
        // The locale is set before the pattern is applied, because MessageFormat builds its number
        // and date subformats with the current locale when applyPattern runs.
        MessageFormat formatter = new MessageFormat("");
        formatter.setLocale(getRequestedLocale());
        formatter.applyPattern(this.getString(key));
        return formatter.format(arguments);
    }

    public String format(String key, int index, Object arguments[])
        throws MissingResourceException
    {
        MessageFormat formatter = new MessageFormat("");
        formatter.setLocale(getRequestedLocale());
        formatter.applyPattern(this.getString(key, index));
        return formatter.format(arguments);
    }

    public Object[] parse(String key, String source)
        throws MissingResourceException, ParseException
    {
        MessageFormat parser = new MessageFormat("");
        parser.setLocale(getRequestedLocale());
        parser.applyPattern(this.getString(key));
        return parser.parse(source);
    }

    /**
     * Returns the locale of the bundle that actually supplies key, which may be a peer or a
     * parent.
     */
    public Locale getLocale(String key) throws MissingResourceException
    {
        Object obj = null;
        for (ResourceBundle next = this; next != null; next = next.parent) {
            for (ResourceBundle peer = next; peer != null; peer = peer.peer) {
                obj = peer.handleGetObject(key);
                if (obj != null) {
                    return peer.getLocale();
                }
            }
        }
        throw new MissingResourceException("Can't find resource",
                                           getClass().getName(), key);
    }

    /**
     * By default the locale comes from the class name suffix, e.g. a class "pkg.Msgs_de_CH" gives
     * de_CH.
     */
    public Locale getLocale()
    {
        return getLocaleFromString(getClass().getName());
    }

    public String getCharset()
    {
        return CharsetMap.guessCharsetFromLocale(getLocale(), "UTF-8");
    }

    /**
     * The union of keys over the whole hierarchy, with no duplicates and in no defined order. It
     * is built on the first call and reused afterward.
     */
    public final Enumeration getKeys()
    {
        if (this.keys == null) {
            Set set = new HashSet();
            for (ResourceBundle next = this; next != null; next = next.parent) {
                for (ResourceBundle peer = next; peer != null; peer = peer.peer) {
                    Enumeration e = peer.handleGetKeys();
                    if (e != null) {
                        while (e.hasMoreElements()) {
                            set.add(e.nextElement());
                        }
                    }
                }
            }
            String[] keys = new String[set.size()];
            set.toArray(keys);
            this.keys = keys;
        }
        return new ArrayEnumeration(this.keys);
    }
    
    //-------------------------------------------------*
    // Private implementation bundle loader            *
    //-------------------------------------------------*
    
    private static class LoaderImpl implements Loader
    {
        /**
         * Treats basename plus suffix as a class name, e.g. "Msgs" + "_fr" loads class "Msgs_fr".
         * A missing class, or one that is neither kind of bundle, throws, and findBundle treats
         * that as not found.
         */
        public ResourceBundle load(String basename, final String locale, ClassLoader loader) throws Exception
        {
            String searchName = basename + locale;
            Class clazz = null;
            if (loader != null) {
                clazz = loader.loadClass(searchName);
            } else {
                clazz = Class.forName(searchName);
            }
            Object o = clazz.newInstance();
            if (o instanceof java.util.ResourceBundle) {
                final java.util.ResourceBundle bundle = (java.util.ResourceBundle)o;
                return new ResourceBundle() {
                    public Locale getLocale()
                    {
                        // The locale comes from the suffix that was searched, not from the class
                        // name.
                        return getLocaleFromString(locale);
                    }
                    protected final Object handleGetObject(String key)
                    {
                        // An absent key becomes null, which lookups in this class take as "look
                        // further".
                        try {
                            return bundle.getObject(key);
                        } catch (MissingResourceException e) {
                            return null;
                        }
                    }
                    protected final Enumeration handleGetKeys()
                    {
                        return bundle.getKeys();
                    }
                };
            } else {
                return (ResourceBundle)o;
            }
        }
    }
}
