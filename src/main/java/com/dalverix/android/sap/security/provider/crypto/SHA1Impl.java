/*
 * Implements the SHA-1 block transform and the byte loading that feeds it, on one caller-owned int
 * array laid out as the class comment describes. The array must hold at least 87 ints. updateHash
 * packs bytes big-endian into words 0..15 and calls computeHash whenever sixteen words are full.
 * computeHash expands those words and adds its result into the state words, which the caller must
 * set before the first block.
 */
package com.dalverix.android.sap.security.provider.crypto;

/**
 * SHA-1 helpers working on a shared int buffer: words 0..79 hold the message schedule,
 * word 81 the byte position in the current block and words 82..86 the hash state.
 */
public class SHA1Impl {


    /**
     * Hashing process 
     */
    static void computeHash(final int[] pfBuffer) {

        // positions of the hash state in the buffer
        final int H0 = 82;
        final int H1 = H0 + 1;
        final int H2 = H1 + 1;
        final int H3 = H2 + 1;
        final int H4 = H3 + 1;

        // init hash buffer
        int a = pfBuffer[H0];
        int b = pfBuffer[H1];
        int c = pfBuffer[H2];
        int d = pfBuffer[H3];
        int e = pfBuffer[H4];

        // Prepare Data
        for (int i = 16; i < 80; i++) {
            // Each schedule word is the XOR of the words 3, 8, 14 and 16 back, rotated left one
            // bit, and words 16..79 are overwritten.
            final int t = (pfBuffer[i-3]^pfBuffer[i-8]^pfBuffer[i-14]^pfBuffer[i-16]);
            pfBuffer[i] = (t << 1) | (t >>> 31);
        }

        int t;

        for (int i = 0; i < 20; i++) {
            // Each round adds rotl(a,5), the round function of b, c and d, the schedule word, e
            // and the constant; the register shift then rotates b left 30.
            t = (a << 5) | (a >>> 27); t += (b & c) | (~b & d); t += pfBuffer[i] + e + 0x5A827999;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = t;
        }

        for (int i = 20; i < 40; i++) {
            t = (a << 5) | (a >>> 27); t += b ^ c ^ d; t += pfBuffer[i] + e + 0x6ED9EBA1;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = t;
        }

        for (int i = 40; i < 60; i++) {
            // The constants here and in the last loop are negative literals; int addition wraps,
            // so only their 32-bit pattern matters.
            t = (a << 5) | (a >>> 27); t += (b & c) | (b & d) | (c & d); t += pfBuffer[i] + e - 0x70E44324;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = t;
        }

        for (int i = 60; i < 80; i++) {
            t = (a << 5) | (a >>> 27); t += b ^ c ^ d; t += pfBuffer[i] + e - 0x359D3E2A;
            e = d; d = c; c = (b << 30) | (b >>> 2); b = a; a = t;
        }

        // save hash
        pfBuffer[H0] += a;
        pfBuffer[H1] += b;
        pfBuffer[H2] += c;
        pfBuffer[H3] += d;
        pfBuffer[H4] += e;
    }

    /**
     * Fill in data for hashing process
     */ 
    static void updateHash(final int[] pfBuffer, final byte[] pData, int ofset, final int dslen) {

        // dslen is the inclusive index of the last byte, so pData[ofset..dslen] is consumed.
        int stop = dslen;
        int wpos = pfBuffer[81];
        final int bufCount = wpos >> 2;
        wpos = wpos & 0x3;

        // Advances the block offset by the byte count modulo 64; for example, offset 6 plus 5
        // bytes gives 11, which is word 2, byte 3.
        pfBuffer[81] = (pfBuffer[81]+(dslen-ofset+1)) & 63;

        int i;
        int b;
        int v;

        if (wpos != 0) {
            for (i = ofset, b = wpos; (b < 4) && (i <= stop); b++, i++) {
                // Byte b lands at shift 8*(3-b). ORing works because the tail code below zeroes a
                // word before partly filling it.
                v = (pData[i] & 0xFF) << (8*(4-b-1));
                pfBuffer[bufCount] |= v;
            }

            // update buffer counters
            if (b == 4) { // buffer is ready
            	
                if(bufCount+1 == 16) {
                    computeHash(pfBuffer); // hash data
                    wpos = 0;
                } else {
                    wpos = bufCount+1;
                }
                
            }
            
            if (i <= stop){
            	ofset = i;
            } else {            	
            	return;	// no more data, task is done.
            }
        } else {
        	wpos = bufCount;
        }
        

        stop += 1;
        final int s0 = stop - ofset;
        final int m = s0 >> 2;  // length

        for(i=0; i<m; i++) {
            pfBuffer[wpos] = (pData[  ofset ] & 0xFF) << 24 |
            		(pData[ofset + 1] & 0xFF) << 16 |
            		(pData[ofset + 2] & 0xFF) <<  8 |
            		(pData[ofset + 3] & 0xFF);
            ofset += 4;
            wpos += 1;

            if(wpos >= 16) {
                computeHash(pfBuffer);
                wpos = 0;
            }
        }

        final int r = stop - ofset;

        if (r != 0) {
            pfBuffer[wpos] = 0;

            // The cases fall through, so a 3-byte tail sets shifts 8, 16 and 24, filling the top
            // three bytes.
            switch(r) {
            case 3: { pfBuffer[wpos] |= ((pData[ofset + 2] & 0xFF) << 8);
            }
            case 2: { pfBuffer[wpos] |= ((pData[ofset + 1] & 0xFF) << 16);
            }
            case 1: { pfBuffer[wpos] |= ((pData[ofset + 0] & 0xFF) << 24);
            }
            case 0: { break;
            }
            }
        }
    }
}
