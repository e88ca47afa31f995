package com.lanlenix.core.cache2;

import com.lanlenix.core.auth.Attribute2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The Vendor-Specific sub-attributes (RFC 2865 section 5.26) of a packet. Each vendor has a
 * PageCache whose pages are the sub-attribute types, so the values of vendor 311, type 11 sit in
 * page 11 of vendor 311's cache.
 */
public class VendorAttribute {
	private static final int VENDOR_SPECIFIC = 26;
	private static final int PAGES_PER_VENDOR = 256;

	/**
	 * Maps an Integer vendor id to that vendor's PageCache.
	 */
	private Hashtable vendors = new Hashtable();

	public VendorAttribute() {
	}

	/**
	 * Reads every value of a Vendor-Specific attribute: a 4-byte vendor id followed by
	 * sub-attributes of type, length (including these two bytes) and data.
	 */
	public VendorAttribute(Attribute2 attribute) throws StorageException {
		if (attribute == null) return;
		for (int i = 0; i < attribute.getValueCount(); i++) {
			byte[] value = attribute.getValueAt(i);
			// Every value must hold at least the 4-byte vendor id.
			if (value.length < 4) throw new StorageException("Vendor-Specific attribute too short");
			// The vendor id is big-endian; for example, bytes 00 00 01 37 give 311.
			int vendor = ((value[0] & 0xff) << 24) | ((value[1] & 0xff) << 16) | ((value[2] & 0xff) << 8) | (value[3] & 0xff);
			int pos = 4;
			while (pos < value.length) {
				// Each sub-attribute needs both its type and its length byte.
				if (pos + 2 > value.length) throw new StorageException("Vendor sub-attribute header truncated");
				int type = value[pos] & 0xff;
				int length = value[pos + 1] & 0xff;
				// The length includes the 2 header bytes, so 2 means empty data and 6 means 4 data
				// bytes; a sub-attribute may not run past the value.
				if (length < 2 || pos + length > value.length) {
					throw new StorageException("Vendor sub-attribute length " + length + " is invalid");
				}
				byte[] data = new byte[length - 2];
				System.arraycopy(value, pos + 2, data, 0, data.length);
				// Values are added, so a repeated type keeps all of its values.
				addValue(vendor, type, data);
				pos += length;
			}
		}
	}

	public void addValue(int vendor, int type, byte[] value) {
		getCache(vendor, true).addValue(type, value);
	}

	/**
	 * Replaces whatever the sub-attribute held.
	 */
	public void putValue(int vendor, int type, byte[] value) {
		getCache(vendor, true).putValue(type, value);
	}

	/**
	 * The first value of the sub-attribute, or null if the packet has none.
	 */
	public byte[] getBytes(int vendor, int type) throws StorageException {
		PageCache cache = getCache(vendor, false);
		if (cache == null) return null;
		PageEntry entry = cache.getPage(type);
		return entry == null ? null : entry.getBytes();
	}

	public byte[] getValue(int vendor, int type) throws StorageException {
		return getBytes(vendor, type);
	}

	/**
	 * One Vendor-Specific attribute with a value per sub-attribute value, vendors and types in
	 * ascending order.
	 */
	public Attribute2 build() {
		Attribute2 result = new Attribute2(VENDOR_SPECIFIC);
		List vendorIds = new ArrayList(vendors.keySet());
		// Vendors and types are sorted, so the output order does not depend on Hashtable order.
		Collections.sort(vendorIds);
		for (int v = 0; v < vendorIds.size(); v++) {
			Integer vendor = (Integer) vendorIds.get(v);
			PageCache cache = (PageCache) vendors.get(vendor);
			List types = new ArrayList();
			for (Enumeration e = cache.entries(); e.hasMoreElements();) {
				types.add(Integer.valueOf(((PageEntry) e.nextElement()).getId()));
			}
			Collections.sort(types);
			for (int t = 0; t < types.size(); t++) {
				PageEntry entry = cache.getPage(((Integer) types.get(t)).intValue());
				// Each value becomes its own attribute value, so two values of one type give two
				// values.
				for (int i = 0; i < entry.getValueCount(); i++) {
					byte[] data = entry.getValueAt(i);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					int id = vendor.intValue();
					// write(int) keeps only the low 8 bits, so these four calls give the id
					// big-endian.
					out.write(id >> 24);
					out.write(id >> 16);
					out.write(id >> 8);
					out.write(id);
					out.write(entry.getId());
					// The length counts the two header bytes; for example, 32 data bytes give 34.
					out.write(data.length + 2);
					out.write(data, 0, data.length);
					result.addValue(out.toByteArray());
				}
			}
		}
		return result;
	}

	private PageCache getCache(int vendor, boolean create) {
		PageCache cache = (PageCache) vendors.get(Integer.valueOf(vendor));
		if (cache == null && create) {
			// 256 pages cover every one-byte sub-attribute type.
			cache = new PageCache(PAGES_PER_VENDOR);
			vendors.put(Integer.valueOf(vendor), cache);
		}
		return cache;
	}
}
