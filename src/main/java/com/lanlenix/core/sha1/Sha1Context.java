/*
 * Hashing context with four state words set to fixed initial constants, a two-int counter and a
 * 64-byte buffer.
 */
package com.lanlenix.core.sha1;

class Sha1Context {
        int state[];                   /* state (ABCD) */
        int count[];
        byte buffer[] = new byte[64];  /* input buffer */

        public Sha1Context() {
            count = new int[2];
            state = new int[4];

            state[0] = 0x67452301;
            state[1] = 0xefcdab89;
            state[2] = 0x98badcfe;
            state[3] = 0x10325476;

            count[0] = count[1] = 0;
        }

    /**
     * this() allocates fresh arrays, so the copy shares none with shCtxt. Each loop copies by this
     * object's lengths (64, 4, 2) and stops after one element while ByteEncoder.flag is set.
     */
    public Sha1Context(Sha1Context shCtxt) {
        this();

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = shCtxt.buffer[i];
            if (ByteEncoder.flag)
                break;
        }

        for (int i = 0; i < state.length; i++) {
            state[i] = shCtxt.state[i];
            if (ByteEncoder.flag)
                break;
        }

        for (int i = 0; i < count.length; i++) {
            count[i] = shCtxt.count[i];
            if (ByteEncoder.flag)
                break;
        }
    }


}
