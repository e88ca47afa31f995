package com.lanlenix.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanlenix.core.util.encoding.base64.Base64Codec;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CodecVectorsTest {

	@Test
	void base64FollowsRfc4648() {
		// RFC 4648 section 10 test vectors
		assertEquals("Zm8=", Base64Codec.encode("fo".getBytes(StandardCharsets.US_ASCII)));
		assertEquals("Zm9vYmFy", Base64Codec.encode("foobar".getBytes(StandardCharsets.US_ASCII)));
		// Offset 1 and length 3 encode only "foo" out of "xfoobar".
		assertEquals("Zm9v", Base64Codec.encode("xfoobar".getBytes(StandardCharsets.US_ASCII), 1, 3));
		// a PEM body carries line breaks
		assertEquals("foobar", new String(Base64Codec.decode("Zm9v\r\nYmFy"), StandardCharsets.US_ASCII));
		char[] chars = "Zm8=".toCharArray();
		// The char[] overload with offset and length handles padding the same way as the String
		// one.
		assertEquals("fo", new String(Base64Codec.decode(chars, 0, chars.length), StandardCharsets.US_ASCII));
	}

	@Test
	void hexRoundTripAndOddLength() {
		assertEquals("00ff4f", HexCodec.encode(new byte[] { 0, (byte) 0xff, 0x4f }));
		// Decoding accepts upper- and lower-case hex digits mixed in one input.
		assertArrayEquals(new byte[] { 0, (byte) 0xff, 0x4f }, HexCodec.decode("00FF4f".getBytes(StandardCharsets.US_ASCII)));
		// Three hex digits cannot form whole bytes, so decode gives null instead of throwing.
		assertNull(HexCodec.decode("abc".getBytes(StandardCharsets.US_ASCII)));
	}
}
