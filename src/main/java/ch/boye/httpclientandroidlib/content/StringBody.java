/*
 * Encodes the text once, in the constructor, with the given charset. The stored bytes then decide
 * both the reported length and what writeTo sends, so a character that takes several bytes counts
 * several times: "é" in UTF-8 gives a length of 2.
 */
package ch.boye.httpclientandroidlib.content;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text sent as text/plain in the given charset. It has no file name.
 */
public class StringBody implements ContentBody {

    private final byte[] content;
    private final Charset charset;

    public StringBody(final String text, final Charset charset) throws UnsupportedEncodingException {
        this.content = text.getBytes(charset.name());
        this.charset = charset;
    }

    public String getFilename() {
        return null;
    }

    public String getMimeType() {
        return "text/plain";
    }

    public String getCharset() {
        return charset.name();
    }

    public long getContentLength() {
        return content.length;
    }

    public void writeTo(final OutputStream out) throws IOException {
        // Writes the whole stored array on every call, so repeated writes send identical bytes.
        out.write(content);
    }

}
