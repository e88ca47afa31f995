/*
 * Entry for one cached page, built by passing its page number to the Attribute2 constructor.
 */
package com.lanlenix.core.cache2;

import com.lanlenix.core.auth.Attribute2;

public class PageEntry extends Attribute2 {

	public PageEntry(int pageNo) {
		super(pageNo);
	}
}
