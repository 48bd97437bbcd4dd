/*
 * Describes a file on disk as a multipart body. The part's file name is the file's own name, the
 * type is always generic binary with no charset, and the length is read from the file system each
 * time it is asked. writeTo copies the file to the output in reads of up to 4096 bytes.
 */
package ch.boye.httpclientandroidlib.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file sent as binary content under its own name.
 */
public class FileBody implements ContentBody {

    private final File file;

    public FileBody(final File file) {
        this.file = file;
    }

    public String getFilename() {
        return file.getName();
    }

    public String getMimeType() {
        return "application/octet-stream";
    }

    public String getCharset() {
        return null;
    }

    public long getContentLength() {
        return file.length();
    }

    public void writeTo(final OutputStream out) throws IOException {
        // A new stream is opened on every call, so the body can be written more than once. The
        // finally block closes it even when a read or write fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int l;
            while ((l = in.read(buffer)) != -1) {
                out.write(buffer, 0, l);
            }
        } finally {
            in.close();
        }
    }

}
