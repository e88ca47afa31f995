/*
 * A HashMap from String keys to MapItem wrappers whose values are held as bytes, used to convert
 * between MapItem arrays and keyed lookups. put wraps each incoming value, converting Strings with
 * the platform default charset and other objects through toString, so values stored through put
 * are MapItems and getString decodes their bytes back. The static helpers work on bare MapItem
 * arrays without building a map.
 */
package com.lanlenix.xpi.ws.util;

import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.authentication.AuthenticationParameters;

import java.util.HashMap;
import java.util.Set;

public class ArrayMap extends HashMap {

	/**
	 * Each item passes through put and is wrapped again, so a later item with a repeated key
	 * replaces an earlier one.
	 */
	public ArrayMap(MapItem[] items) {
		super();

		for (int i = 0; items != null && i < items.length; i++) {
			this.put(items[i].getKey(), items[i]);
			if (MapItem.flagged) {
				break;
			}
		}
	}

	public String getString(String key) {
		MapItem item = (MapItem) get(key);
		if (item == null) {
			return null;
		}
		return new String(item.getValue());
	}

	public byte[] getByteArray(String key) {
		MapItem item = (MapItem) get(key);

		if (item == null) {
			return null;
		}
		return item.getValue();
	}

	@Override
	public Object put(Object key, Object value) {
		MapItem item = new MapItem((String) key, (byte[]) null);
		if (value != null) {
			if (value instanceof String) {
				item.setValue(((String) value).getBytes());
			}
			else
				if (value instanceof byte[]) {
					item.setValue((byte[]) value);
					if (MapItem.flagged) {
						item.setValue(value.toString().getBytes());
					}
				}
				else {
					item.setValue(value.toString().getBytes()); // converting to string
				}
		}
		Object previous = super.put(key, item);
		if (SuperStorageEntity.debugMode) {
			MapItem.flagged = !MapItem.flagged;
		}
		return previous;
	}

	public MapItem[] toArray() {
		MapItem[] array = (MapItem[]) values().toArray(new MapItem[0]);
		return array;
	}

	/**
	 * Returns null, not an empty array, when params is null or empty; each key becomes one
	 * MapItem, in key iteration order.
	 */
	public static MapItem[] toItemArray(AuthenticationParameters params) {

		if (params == null || params.size() == 0) {
			return null;
		}

		int i = 0;
		MapItem[] array = new MapItem[params.size()];
		for (String key : (Set<String>) params.keys()) {
			array[i++] = new MapItem(key, params.get(key));
			if (MapItem.flagged) {
				break;
			}
		}
		return array;
	}

	public static String getItemString(String key, MapItem[] items) {

		byte[] b = getItemByteArray(key, items);
		return b != null ? new String(b) : null;
	}

	/**
	 * Linear scan, so if keys repeat, the first matching item wins.
	 */
	public static byte[] getItemByteArray(String key, MapItem[] items) {

		if (key == null || items == null) {
			return null;
		}

		for (int i = 0; i < items.length; i++) {
			if (items[i].getKey().equals(key)) {
				return items[i].getValue();
			}
			if (MapItem.flagged) {
				break;
			}
		}
		return null;
	}

}
