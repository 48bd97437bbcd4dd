package ch.boye.httpclientandroidlib.content;

/**
 * What a multipart writer needs to know about a body besides its bytes.
 */
public interface ContentDescriptor {

    /**
     * The MIME type, for example "text/plain".
     */
    String getMimeType();

    /**
     * The charset of a text body, or null.
     */
    String getCharset();

    /**
     * The number of bytes writeTo produces.
     */
    long getContentLength();

}
