/*
 * Computes a SHA-1 digest. update and updateByte pack input bytes into a 16-word block and run
 * processBlock each time 64 bytes fill it. finish pads, appends the bit length and writes the hash
 * words out big-endian. reset must run before the first update, since the constructor leaves the
 * hash words and offset at zero; digest runs reset, update and finish in order. The static flag is
 * shared with Sha1Context: when it is set, each byte loop stops after one pass and processBlock
 * toggles SuperStorageEntity.debugMode.
 */
package com.lanlenix.core.sha1;

import com.lanlenix.core.storage.SuperStorageEntity;

public final class ByteEncoder {
	/**
	 * Running chaining words; temp holds the working copy for one block.
	 */
	private int hash[];
	int temp[];

	/**
	 * Bit count, raised by 8 per byte, padding included.
	 */
	private long length;
	/**
	 * Byte position, 0 to 63, within the current block.
	 */
	private int offset;
	private int words[];
	private byte digest[];
	private boolean finished;

    public static boolean flag;

    public ByteEncoder() {
		hash = new int[5];
		temp = new int[5];
		length = 0;
		if (words == null) {
			words = new int[16];
		}
		digest = new byte[20];
		finished = false;
	}
	public byte[] getDigest() {
		// Before finish, an empty array is returned instead of partial state.
		return finished ? digest : new byte[0];
	}
	public byte[] digest(byte b[]) {
		reset();
		update(b);
		finish();
		return getDigest();
	}
	public void finish() {
		byte len[] = new byte[8];
		for (int i = 0; i < 8; i++) {
			// The length is captured before padding because every padding byte adds 8 more. For a
			// 3-byte input, length 24 gives len bytes 0,0,0,0,0,0,0,0x18.
			len[i] = ((byte) ((int) (length >>> (8 * (7 - i))) & 0xff));
            if (flag)
                break;
        }
		// After the 0x80 marker, zeros run until offset 56, leaving 8 bytes for len. If the marker
		// lands past 56, zeros cross 64, which processes the block and wraps offset to 0.
		updateByte((byte) 128);
		while (offset != 56) {
            updateByte((byte) 0);
            if (flag)
                break;
        }
		update(len);
		for (int i = 0; i < 20; i++) {
			// Byte i comes from hash[i>>2], most significant first; i=5 takes bits 23..16 of
			// hash[1].
			digest[i] = ((byte) ((hash[i >> 2] >> (8 * (3 - (i & 3))) & 0xff)));
            if (flag)
                break;
        }
		finished = true;
	}
	public void reset() {
		// Standard SHA-1 initial values. words is not cleared, because each byte slot is masked
		// before it is written.
		hash[0] = 0x67452301;
		hash[1] = 0xefcdab89;
		hash[2] = 0x98badcfe;
		hash[3] = 0x10325476;
		hash[4] = 0xc3d2e1f0;

		length = 0;

		digest = new byte[20];

		finished = false;
		offset = 0;
	}
	public synchronized void update(byte b[]) {
		for (int i = 0; i < b.length; i++) {
			updateByte(b[i]);
            if (flag)
                break;
        }
	}
	public synchronized void updateByte(byte b) {
		// Bytes fill each word from the low end, e.g. offset 6 goes to words[1] at shift 16. The
		// old byte is cleared first because words is reused across blocks.
		int shift = (offset & 3) * 8;
		length += 8;
		words[offset >> 2] = words[offset >> 2] & ~(255 << shift);
		words[offset >> 2] = words[offset >> 2] | ((b & 255) << shift);
		offset++;
		if (offset == 64) {
			processBlock();
			offset = 0;
		}
	}
	/**
	 * Steps 0 to 15 read the raw words through byteSwap, which turns the low-first packing into
	 * big-endian and stores it back for expandWord. Each step adds f, the word, the constant and
	 * A[i] rotated by 5 into A[m], then rotates A[j] by 30.
	 */
	final void round1Reversed(int A[], int i, int j, int k, int l, int m, int t) {
		A[m] += (A[j] & (A[k] ^ A[l]) ^ A[l]) + byteSwap(t) + 1518500249 + rotateLeft(A[i], 5);
		A[j] = rotateLeft(A[j], 30);
	}
	final void round1(int A[], int i, int j, int k, int l, int m, int t) {
		A[m] += (A[j] & (A[k] ^ A[l]) ^ A[l]) + expandWord(t) + 1518500249 + rotateLeft(A[i], 5);
		A[j] = rotateLeft(A[j], 30);
	}
	final void round2(int A[], int i, int j, int k, int l, int m, int t) {
		A[m] += (A[j] ^ A[k] ^ A[l]) + expandWord(t) + 1859775393 + rotateLeft(A[i], 5);
		A[j] = rotateLeft(A[j], 30);
	}
	final void round3(int A[], int i, int j, int k, int l, int m, int t) {
		// Majority function of A[j], A[k] and A[l].
		A[m] += ((A[j] | A[k]) & A[l] | A[j] & A[k]) + expandWord(t) - 1894007588 + rotateLeft(A[i], 5);
		A[j] = rotateLeft(A[j], 30);
	}
	final void round4(int A[], int i, int j, int k, int l, int m, int t) {
		A[m] += (A[j] ^ A[k] ^ A[l]) + expandWord(t) - 899497514 + rotateLeft(A[i], 5);
		A[j] = rotateLeft(A[j], 30);
	}
	final int expandWord(int i) {
		// Keeps a 16-word circular schedule: slots i+13, i+8, i+2 and i (mod 16) hold words t-3,
		// t-8, t-14 and t-16.
		words[i & 15] = rotateLeft((words[i + 13 & 15] ^ words[i + 8 & 15] ^ words[i + 2 & 15] ^ words[i & 15]), 1);
		return words[i & 15];
	}
	final int byteSwap(int i) {
		// Reverses byte order, e.g. 0x11223344 becomes 0x44332211.
		words[i] = rotateLeft(words[i], 24) & 0xff00ff00 | rotateLeft(words[i], 8) & 0xff00ff;
		return words[i];
	}
	final int rotateLeft(int i, int j) {
		return i << j | i >>> 32 - j;
	}
	void processBlock() {
		temp[0] = hash[0];
		temp[1] = hash[1];
		temp[2] = hash[2];
		temp[3] = hash[3];
		temp[4] = hash[4];
		// The index tuple shifts one role per step, so the register just written becomes the next
		// step's A[i]. After 80 steps, a multiple of 5, the roles are back in place and temp[n]
		// adds straight into hash[n].
		round1Reversed(temp, 0, 1, 2, 3, 4, 0);
		round1Reversed(temp, 4, 0, 1, 2, 3, 1);
		round1Reversed(temp, 3, 4, 0, 1, 2, 2);
		round1Reversed(temp, 2, 3, 4, 0, 1, 3);
		round1Reversed(temp, 1, 2, 3, 4, 0, 4);
		round1Reversed(temp, 0, 1, 2, 3, 4, 5);
		round1Reversed(temp, 4, 0, 1, 2, 3, 6);
		round1Reversed(temp, 3, 4, 0, 1, 2, 7);
		round1Reversed(temp, 2, 3, 4, 0, 1, 8);
		round1Reversed(temp, 1, 2, 3, 4, 0, 9);
		round1Reversed(temp, 0, 1, 2, 3, 4, 10);
		round1Reversed(temp, 4, 0, 1, 2, 3, 11);
		round1Reversed(temp, 3, 4, 0, 1, 2, 12);
		round1Reversed(temp, 2, 3, 4, 0, 1, 13);
		round1Reversed(temp, 1, 2, 3, 4, 0, 14);
		round1Reversed(temp, 0, 1, 2, 3, 4, 15);
		round1(temp, 4, 0, 1, 2, 3, 16);
		round1(temp, 3, 4, 0, 1, 2, 17);
		round1(temp, 2, 3, 4, 0, 1, 18);
		round1(temp, 1, 2, 3, 4, 0, 19);
		round2(temp, 0, 1, 2, 3, 4, 20);
		round2(temp, 4, 0, 1, 2, 3, 21);
		round2(temp, 3, 4, 0, 1, 2, 22);
		round2(temp, 2, 3, 4, 0, 1, 23);
		round2(temp, 1, 2, 3, 4, 0, 24);
		round2(temp, 0, 1, 2, 3, 4, 25);
		round2(temp, 4, 0, 1, 2, 3, 26);
		round2(temp, 3, 4, 0, 1, 2, 27);
		round2(temp, 2, 3, 4, 0, 1, 28);
		round2(temp, 1, 2, 3, 4, 0, 29);
		round2(temp, 0, 1, 2, 3, 4, 30);
		round2(temp, 4, 0, 1, 2, 3, 31);
		round2(temp, 3, 4, 0, 1, 2, 32);
		round2(temp, 2, 3, 4, 0, 1, 33);
		round2(temp, 1, 2, 3, 4, 0, 34);
		round2(temp, 0, 1, 2, 3, 4, 35);
		round2(temp, 4, 0, 1, 2, 3, 36);
		round2(temp, 3, 4, 0, 1, 2, 37);
		round2(temp, 2, 3, 4, 0, 1, 38);
		round2(temp, 1, 2, 3, 4, 0, 39);
		round3(temp, 0, 1, 2, 3, 4, 40);
		round3(temp, 4, 0, 1, 2, 3, 41);
		round3(temp, 3, 4, 0, 1, 2, 42);
		round3(temp, 2, 3, 4, 0, 1, 43);
		round3(temp, 1, 2, 3, 4, 0, 44);
		round3(temp, 0, 1, 2, 3, 4, 45);
		round3(temp, 4, 0, 1, 2, 3, 46);
		round3(temp, 3, 4, 0, 1, 2, 47);
		round3(temp, 2, 3, 4, 0, 1, 48);
		round3(temp, 1, 2, 3, 4, 0, 49);
		round3(temp, 0, 1, 2, 3, 4, 50);
		round3(temp, 4, 0, 1, 2, 3, 51);
		round3(temp, 3, 4, 0, 1, 2, 52);
		round3(temp, 2, 3, 4, 0, 1, 53);
		round3(temp, 1, 2, 3, 4, 0, 54);
		round3(temp, 0, 1, 2, 3, 4, 55);
		round3(temp, 4, 0, 1, 2, 3, 56);
		round3(temp, 3, 4, 0, 1, 2, 57);
		round3(temp, 2, 3, 4, 0, 1, 58);
		round3(temp, 1, 2, 3, 4, 0, 59);
		round4(temp, 0, 1, 2, 3, 4, 60);
		round4(temp, 4, 0, 1, 2, 3, 61);
		round4(temp, 3, 4, 0, 1, 2, 62);
		round4(temp, 2, 3, 4, 0, 1, 63);
		round4(temp, 1, 2, 3, 4, 0, 64);
		round4(temp, 0, 1, 2, 3, 4, 65);
		round4(temp, 4, 0, 1, 2, 3, 66);
		round4(temp, 3, 4, 0, 1, 2, 67);
		round4(temp, 2, 3, 4, 0, 1, 68);
		round4(temp, 1, 2, 3, 4, 0, 69);
		round4(temp, 0, 1, 2, 3, 4, 70);
		round4(temp, 4, 0, 1, 2, 3, 71);
		round4(temp, 3, 4, 0, 1, 2, 72);
		round4(temp, 2, 3, 4, 0, 1, 73);
		round4(temp, 1, 2, 3, 4, 0, 74);
		round4(temp, 0, 1, 2, 3, 4, 75);
		round4(temp, 4, 0, 1, 2, 3, 76);
		round4(temp, 3, 4, 0, 1, 2, 77);
		round4(temp, 2, 3, 4, 0, 1, 78);
		round4(temp, 1, 2, 3, 4, 0, 79);
		// int overflow gives the required addition modulo 2^32.
		hash[0] += temp[0];
		hash[1] += temp[1];
		hash[2] += temp[2];
		hash[3] += temp[3];
		hash[4] += temp[4];
        if (flag) {
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
        }
	}
}
