package ch.boye.httpclientandroidlib.content;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A binary content body.
 */
public interface ContentBody extends ContentDescriptor {

    /**
     * Name reported for this body, kept separate from the bytes that writeTo produces.
     */
    String getFilename();

    /**
     * Writes bytes from content stream to the given output stream.
     */
    void writeTo(OutputStream out) throws IOException;

}
