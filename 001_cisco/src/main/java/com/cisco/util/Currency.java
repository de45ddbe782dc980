package com.cisco.util;

import java.util.Locale;

/**
 * A currency given by its ISO 4217 code, for example "USD" or "EUR". Its text form is the code,
 * which the constructor reads back.
 */
public final class Currency implements java.io.Serializable {

    /**
     * ISO 4217 code for "no currency", used when the default locale names no country.
     */
    private static final String NO_CURRENCY = "XXX";

    private final String code;

    /**
     * @param code the ISO 4217 currency code
     * @exception IllegalArgumentException if <code>code</code> is not a known currency code
     * @exception NullPointerException if <code>code</code> is <code>null</code>
     */
    public Currency(String code) {
        this.code = java.util.Currency.getInstance(code).getCurrencyCode();
    }

    /**
     * Returns the currency of the default locale's country, or the "no currency" code XXX when
     * the default locale has no country with a currency.
     */
    public static Currency getDefault() {
        try {
            java.util.Currency c = java.util.Currency.getInstance(Locale.getDefault());
            if (c != null) {
                return new Currency(c.getCurrencyCode());
            }
        } catch (IllegalArgumentException e) {
        }
        return new Currency(NO_CURRENCY);
    }

    /**
     * Returns the ISO 4217 code.
     */
    public String toString() {
        return code;
    }
}
