package com.lanlenix.core.linkcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class LcpOptionTest {

	/**
	 * Writes the packet and parses the bytes back. The array only holds the bytes once the
	 * buffered stream is flushed, so writeTo or LcpOutputStream must flush it, or the reader sees
	 * an empty frame.
	 */
	private static Packet roundTrip(Packet packet) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		packet.writeTo(new LcpOutputStream(new BufferedOutputStream(bytes)));
		return new Packet(new LcpInputStream(new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}

	/**
	 * Every value kind comes back over the wire as the kind it was sent as, and the length field
	 * counts exactly the option bytes.
	 */
	@Test
	void valuesKeepTheirKindOverTheWire() throws IOException {
		Packet p = new Packet(Packet.TYPE_0511);
		p.setReference(77);
		p.appendAttribute(new LcpOption(22, 5));
		p.appendAttribute(new LcpOption(134, 1234567890123L));
		p.appendAttribute(new LcpOption(68, true));
		p.appendAttribute(new LcpOption(65, '\u0010'));
		p.appendAttribute(new LcpOption(45, new KeyValuePair("com.example.Cache", "key")));
		p.appendAttribute(new LcpOption(13, new NameValueAttribute("n", "v1", "v2")));
		LinkedList<LcpOption> members = new LinkedList<>();
		members.add(new LcpOption(260, 9L));
		members.add(new LcpOption(258, new ByteValue("provider")));
		p.appendAttribute(new LcpOption(257, new LcpOption(18, new ByteValue("provider")), members));

		Packet r = roundTrip(p);

		// Equal lengths mean each option kind is counted with the same byte size when written and
		// when parsed.
		assertEquals(p.length, r.length);
		assertEquals(77, r.getReference());
		assertEquals(Integer.valueOf(5), r.getAttribute(22).getValue());
		assertEquals(1234567890123L, r.getAttribute(134).getLongValue());
		assertEquals(true, r.getAttribute(68).getBooleanValue());
		// A char value comes back as an int; the cast compares it as 0x10.
		assertEquals(0x10, (char) r.getAttribute(65).getIntValue());
		assertEquals("key", r.getAttribute(45).getOneValueAttribute().getValue().toString());
		assertEquals("v2", r.getAttribute(13).getTwoValueAttribute().getSecondValue().toString());
		// Option 257 holds a header option and a member list; the parsed value is that list, in
		// the order the members were added.
		LinkedList<?> list = (LinkedList<?>) r.getAttribute(257).getValue();
		assertEquals(9L, ((LcpOption) list.get(0)).getLongValue());
		assertEquals("provider", ((LcpOption) list.get(1)).getLCPStringValue().toString());
	}

	@Test
	void negativeOptionLengthIsRefused() {
		// The Packet constructor must refuse this frame with an IOException while reading it.
		byte[] frame = { 0x05, 0x11, 0, 0, 0, 1, 0, 0, 0, 7, 0, 22, 5, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };
		assertThrows(IOException.class,
				() -> new Packet(new LcpInputStream(new BufferedInputStream(new ByteArrayInputStream(frame)))));
	}
}
