package ch.boye.httpclientandroidlib;

/**
 * Possible multipart subtypes
 */
public enum HttpMultipartMode {
    /**
     * Only these two modes exist, so any code that switches on this enum must handle both.
     */
    STRICT,
    BROWSER_COMPATIBLE
}
