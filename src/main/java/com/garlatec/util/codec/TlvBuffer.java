package com.garlatec.util.codec;

import com.garlatec.util.settings.LogSettings;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * A buffer of tag-length-value fields in network byte order: a 2 byte tag, a 2 byte length and
 * the value. A block (a value made of nested fields) has the high bit of its tag set.
 */
public final class TlvBuffer {

	/**
	 * Or-ed into the tag by putBlock; tag 0x12 is written as 0x8012.
	 */
	private static final int BLOCK = 0x8000;

	private final ByteBuffer buffer;

	private TlvBuffer(final int capacity) {
		buffer = ByteBuffer.allocate(capacity);
	}

	public static TlvBuffer allocate(final int capacity) {
		return new TlvBuffer(capacity);
	}

	public void clear() {
		buffer.clear();
	}

	/**
	 * Bytes written since the last clear; array() returns the whole backing array, valid from
	 * index 0 up to this length.
	 */
	public int length() {
		return buffer.position();
	}

	public byte[] array() {
		return buffer.array();
	}

	public void putInt(final int tag, final int value) throws EncodingException {
		// An int field takes 8 bytes: 4 of header and 4 of value.
		header(tag, 4);
		buffer.putInt(value);
	}

	public void putLong(final int tag, final long value) throws EncodingException {
		header(tag, 8);
		buffer.putLong(value);
	}

	/**
	 * A counter value, never negative.
	 */
	public void putCounter(final int tag, final int count) throws EncodingException {
		if (count < 0) {
			throw new EncodingException("Negative counter " + count + " for tag " + tag);
		}
		putInt(tag, count);
	}

	public void putBytes(final int tag, final byte[] data, final int offset, final int length) throws EncodingException {
		header(tag, length);
		buffer.put(data, offset, length);
	}

	public void putBlock(final int tag, final byte[] data, final int offset, final int length) throws EncodingException {
		putBytes(tag | BLOCK, data, offset, length);
	}

	/**
	 * The log settings as their channel.
	 */
	public void putSettings(final int tag, final LogSettings settings) throws EncodingException {
		putInt(tag, settings.getChannel());
	}

	private void header(final int tag, final int length) throws EncodingException {
		// Tag and length are each written as 2 unsigned bytes, so each must lie in 0..0xFFFF.
		if (tag < 0 || tag > 0xFFFF || length > 0xFFFF) {
			throw new EncodingException("Field out of range: tag " + tag + ", length " + length);
		}
		// Checked before anything is written, so a field that does not fit leaves the position
		// unchanged.
		if (buffer.remaining() < 4 + length) {
			throw new EncodingException("Buffer full: tag " + tag + " needs " + (4 + length) + " bytes");
		}
		try {
			buffer.putShort((short) tag);
			buffer.putShort((short) length);
		} catch (BufferOverflowException e) {
			throw new EncodingException("Buffer full: tag " + tag);
		}
	}
}
