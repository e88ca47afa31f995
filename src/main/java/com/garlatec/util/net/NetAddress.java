package com.garlatec.util.net;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * An IPv4 or IPv6 address held as an unsigned number.
 */
public final class NetAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BigInteger address;

	/**
	 * @param bytes the address in network order; a leading zero byte is allowed
	 */
	public NetAddress(final byte[] bytes) {
		// Signum 1 reads the bytes as unsigned, so {0xff} is 255; IPv4 and IPv6 addresses of equal
		// value compare equal.
		this.address = new BigInteger(1, bytes);
	}

	public BigInteger getAddress() {
		return address;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof NetAddress && address.equals(((NetAddress) other).address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}
}
