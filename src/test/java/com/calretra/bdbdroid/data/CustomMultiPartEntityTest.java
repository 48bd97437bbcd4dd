/*
 * Writes a multipart form with one UTF-8 text part and one file part, then parses the bytes back
 * using the boundary given in the content type. It checks each part's disposition header and exact
 * content. It also checks that getContentLength matches the bytes written and that the progress
 * callback's last value equals that total.
 */
package com.calretra.bdbdroid.data;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.boye.httpclientandroidlib.content.FileBody;
import ch.boye.httpclientandroidlib.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CustomMultiPartEntityTest {

	@Test
	public void writesTextAndImagePartsWithTheDeclaredBoundaryLengthAndProgress() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		photo.deleteOnExit();
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 0, 13, 10, '-', '-', (byte) 0xff, (byte) 0xd9};
		Files.write(photo.toPath(), jpeg);
		// A one-element array lets the lambda store the last progress value it receives.
		long[] progress = {0};
		CustomMultiPartEntity entity = new CustomMultiPartEntity(num -> progress[0] = num);
		entity.addPart("text", new StringBody("Sjön<br />på tur", UTF_8));
		entity.addPart("image", new FileBody(photo));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		byte[] written = out.toByteArray();

		Matcher type = Pattern.compile("multipart/form-data; boundary=(.+)").matcher(entity.getContentType().getValue());
		assertTrue(type.matches());
		// ISO-8859-1 maps each byte to one char, so binary content survives as a String and char
		// counts equal byte counts. The limit -1 keeps trailing empty pieces. Four pieces mean
		// nothing comes before the first boundary, then two parts, then the closing boundary's --
		// and CRLF.
		String[] parts = new String(written, ISO_8859_1).split(Pattern.quote("--" + type.group(1)), -1);
		assertEquals(4, parts.length);
		assertEquals("", parts[0]);
		assertEquals("--\r\n", parts[3]);
		// The text is compared as its UTF-8 bytes read back in ISO-8859-1, matching how the
		// written body was decoded.
		assertPart(parts[1], "name=\"text\"", new String("Sjön<br />på tur".getBytes(UTF_8), ISO_8859_1));
		assertPart(parts[2], "name=\"image\"; filename=\"" + photo.getName() + "\"", new String(jpeg, ISO_8859_1));

		assertEquals(written.length, entity.getContentLength());
		assertEquals(written.length, progress[0]);
	}

	static void assertPart(String part, String disposition, String content) {
		// The headers end at the first blank line, and the content runs from there to the CRLF
		// before the next boundary.
		int blank = part.indexOf("\r\n\r\n");
		assertTrue(part, part.substring(0, blank).contains("\r\nContent-Disposition: form-data; " + disposition + "\r\n"));
		assertEquals(content + "\r\n", part.substring(blank + 4));
	}
}
