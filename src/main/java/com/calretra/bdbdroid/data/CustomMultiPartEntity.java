/*
 * Builds a multipart/form-data body by hand. Each part is written as a boundary line,
 * Content-Disposition and Content-Type headers, a blank line, the part's bytes and a CRLF, and a
 * closing boundary ends the body. The random boundary is fixed for the object's life, so
 * getContentType, getContentLength and writeTo all agree on it. Writing goes through a counting
 * wrapper that passes the running byte total to the listener after each write.
 */
package com.calretra.bdbdroid.data;

import ch.boye.httpclientandroidlib.content.ContentBody;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data request body whose parts are written in the order they were added. While
 * it is written, the listener gets the number of bytes written so far, headers included.
 */
public class CustomMultiPartEntity implements HttpEntity {
	
	public interface ProgressListener {
		void transferred(long num);
	}
	
	private final ProgressListener listener;
	private final String boundary = UUID.randomUUID().toString();
	/**
	 * Keyed by part name: adding the same name again replaces the earlier body but keeps its first
	 * position.
	 */
	private final Map<String, ContentBody> parts = new LinkedHashMap<String, ContentBody>();
	
	public CustomMultiPartEntity(final ProgressListener listener) {
		this.listener = listener;
	}
	
	public void addPart(String name, ContentBody body) {
		parts.put(name, body);
	}
	
	private byte[] partHeader(String name, ContentBody body) {
		StringBuilder sb = new StringBuilder("--").append(boundary)
				.append("\r\nContent-Disposition: form-data; name=\"").append(name).append('"');
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		}
		sb.append("\r\nContent-Type: ").append(body.getMimeType());
		if (body.getCharset() != null) {
			sb.append("; charset=").append(body.getCharset());
		}
		// The trailing blank line separates the part's headers from its bytes.
		return sb.append("\r\n\r\n").toString().getBytes(Charset.forName("UTF-8"));
	}
	
	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes();
	}
	
	public long getContentLength() {
		long length = closing().length;
		for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
			// Must match exactly what writeTo sends: the header bytes, the body's own length, and
			// 2 for the CRLF after it. A part with a 100-byte header and a 5-byte body adds 107.
			length += partHeader(part.getKey(), part.getValue()).length + part.getValue().getContentLength() + 2;
		}
		return length;
	}
	
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}
	
	public void writeTo(final OutputStream outstream) throws IOException {
		OutputStream out = new FilterOutputStream(outstream) {
			private long transferred = 0;
			
			// FilterOutputStream sends write(byte[]) through this method, so headers, bodies and
			// the boundaries are all counted; a single-byte write(int) goes through uncounted.
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				this.out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}
		};
		for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
			out.write(partHeader(part.getKey(), part.getValue()));
			part.getValue().writeTo(out);
			out.write("\r\n".getBytes());
		}
		out.write(closing());
		out.flush();
	}
	
	public boolean isRepeatable() {
		return true;
	}
	
	public boolean isChunked() {
		return false;
	}
	
	public boolean isStreaming() {
		return false;
	}
	
	public Header getContentEncoding() {
		return null;
	}
	
	/**
	 * The body can only be produced by writeTo.
	 */
	public InputStream getContent() {
		throw new UnsupportedOperationException();
	}
	
	public void consumeContent() {
	}
}
