package com.lanlenix.core.session;

import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.KeyValueList;
import com.lanlenix.core.linkcontrol.KeyValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Fixed number of typed attribute slots with a changed mark per slot. A slot holds a value only
 * after defineAttribute gave it a type; setAttribute refuses values for undefined slots and values
 * of another type. getData encodes every defined slot, getChanges only the marked ones.
 */
public abstract class AttributeEntity {
	/**
	 * Slot type codes passed to defineAttribute.
	 */
	static final byte TYPE_UNDEFINED = 0;
	/**
	 * These codes are written into the encoded data, so their values must not change.
	 */
	static final byte TYPE_STRING = 1;
	static final byte TYPE_INTEGER = 2;
	static final byte TYPE_LONG = 3;
	static final byte TYPE_BOOLEAN = 4;
	static final byte TYPE_LIST = 5;
	static final byte TYPE_TABLE = 6;
	static final byte TYPE_TICKET = 7;

	private final Object[] values;

	private final byte[] types;

	private final boolean[] changed;

	/**
	 * All three arrays have one entry per slot. Every slot starts undefined and unmarked.
	 */
	protected AttributeEntity(int slots) {
		values = new Object[slots];
		types = new byte[slots];
		changed = new boolean[slots];
	}

	/**
	 * Called on every read and write of a slot.
	 */
	abstract void onAccess();

	protected void defineAttribute(int slot, byte type) {
		// Defining a slot neither marks it changed nor clears a value already stored.
		types[slot] = type;
	}

	protected Object getAttribute(int slot) {
		onAccess();
		return values[slot];
	}

	/**
	 * Stores the value and marks the slot changed; false when the slot is undefined or the value
	 * does not have the slot's type. Null clears the slot.
	 */
	protected boolean setAttribute(Object value, int slot) {
		onAccess();
		if (types[slot] == TYPE_UNDEFINED) {
			return false;
		}
		// isInstance also accepts subclasses, e.g. a LinkedList subclass for TYPE_LIST, while an
		// ArrayList is refused. An unknown code maps to Void, so such a slot takes only null.
		if (value != null && !typeOf(types[slot]).isInstance(value)) {
			return false;
		}
		values[slot] = value;
		// Clearing with null marks the slot too, so the change is encoded as an absent value.
		changed[slot] = true;
		return true;
	}

	protected void markChanged(int slot) {
		changed[slot] = true;
	}

	public byte[] getChanges() {
		// The marks stay set; clearChanges must follow once the changes are delivered, or they are
		// encoded again.
		return encode(true);
	}

	public void clearChanges() {
		for (int i = 0; i < changed.length; i++) {
			changed[i] = false;
		}
	}

	public byte[] getData() {
		return encode(false);
	}

	private static Class<?> typeOf(byte type) {
		switch (type) {
		case TYPE_STRING:
			return String.class;
		case TYPE_INTEGER:
			return Integer.class;
		case TYPE_LONG:
			return Long.class;
		case TYPE_BOOLEAN:
			return Boolean.class;
		case TYPE_LIST:
			return LinkedList.class;
		case TYPE_TABLE:
			return Hashtable.class;
		case TYPE_TICKET:
			return SessionTicket.class;
		default:
			return Void.class;
		}
	}

	/**
	 * Layout: slot count, then per encoded slot its index, type and a presence byte followed by
	 * the value.
	 */
	private byte[] encode(boolean changesOnly) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// The slots are counted in a first pass because the count is written before the
			// entries.
			int count = 0;
			for (int i = 0; i < types.length; i++) {
				if (types[i] != TYPE_UNDEFINED && (!changesOnly || changed[i])) {
					count++;
				}
			}
			// The count is a short, so at most 65535 entries.
			out.writeShort(count);
			for (int i = 0; i < types.length; i++) {
				if (types[i] == TYPE_UNDEFINED || (changesOnly && !changed[i])) {
					continue;
				}
				// The index is one byte, so only slots 0 to 255 encode distinctly.
				out.writeByte(i);
				out.writeByte(types[i]);
				// Example: slot 2 of type string holding "ab" gives 02 01 01 00 02 61 62. The last
				// four bytes come from writeUTF, a two-byte length followed by the bytes.
				out.writeBoolean(values[i] != null);
				if (values[i] != null) {
					writeValue(out, types[i], values[i]);
				}
			}
			out.flush();
		} catch (IOException e) {
			// ByteArrayOutputStream does not fail, so this comes from writeValue, e.g. a string
			// over 65535 encoded bytes.
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void writeValue(DataOutputStream out, byte type, Object value) throws IOException {
		switch (type) {
		case TYPE_STRING:
			out.writeUTF((String) value);
			break;
		case TYPE_INTEGER:
			out.writeInt(((Integer) value).intValue());
			break;
		case TYPE_LONG:
			out.writeLong(((Long) value).longValue());
			break;
		case TYPE_BOOLEAN:
			out.writeBoolean(((Boolean) value).booleanValue());
			break;
		case TYPE_LIST: {
			LinkedList list = (LinkedList) value;
			out.writeInt(list.size());
			for (Object element : list) {
				// Every element must be an AttributeEntity. Each is encoded in full with getData,
				// prefixed by its length.
				writeBytes(out, ((AttributeEntity) element).getData());
			}
			break;
		}
		case TYPE_TABLE: {
			Hashtable table = (Hashtable) value;
			out.writeInt(table.size());
			// Hashtable order is unspecified, so the same table may encode its keys in different
			// orders.
			for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				out.writeUTF(key.toString());
				KeyValueList entries = (KeyValueList) table.get(key);
				int n = 0;
				// The entries are counted in their own pass because the count precedes them.
				for (Iterator it = entries.iterator(); it.hasNext(); it.next()) {
					n++;
				}
				out.writeInt(n);
				for (Iterator it = entries.iterator(); it.hasNext();) {
					KeyValuePair pair = (KeyValuePair) it.next();
					writeBytes(out, bytesOf(pair.getKey()));
					writeBytes(out, bytesOf(pair.getValue()));
				}
			}
			break;
		}
		case TYPE_TICKET:
			writeBytes(out, ((SessionTicket) value).getData());
			break;
		default:
			break;
		}
	}

	private static byte[] bytesOf(ByteValue value) {
		// A null key or value is written as zero-length bytes.
		return value == null ? new byte[0] : value.getBytes();
	}

	private static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
		out.writeInt(data.length);
		out.write(data);
	}
}
