/*
 * Encrypts a byte range in place in counter mode and feeds the result to a MAC. Each 16-byte chunk
 * gets a counter block built from blockCounter, which is run through the rounds computed inline on
 * the AesEngine's working key, tables and state fields. The key stream is XORed into the data, and
 * the encrypted bytes go to the StreamMac digest. blockCounter carries over between calls, so
 * successive calls continue one stream; after a call whose length is not a multiple of 16, every
 * later call throws.
 */
package crypto;

import java.security.SecureRandom;
import qe.StreamMac;
import re.AesEngine;
import se.CryptoException;

public final class AesCounterEncrypter implements Encrypter {
   public SecureRandom random;
   public StreamMac mac;
   /**
    * Sixteen-byte counter block, rebuilt for every chunk.
    */
   public byte[] counterBlock;
   public int blockLength;
   /**
    * Chunk number, advanced once per chunk including a short one; encrypt never resets it.
    */
   public int blockCounter;
   public char[] password;
   public byte[] tagBlock;
   public AesEngine aesEngine;
   public byte[] nonceBlock;
   public byte[] keyStream;
   public boolean finished;

   @Override
   public final int encrypt(int offset, int length, byte[] data) throws CryptoException {
      if (this.finished) {
         throw new CryptoException("AES Encrypter is in finished state (A non 16 byte block has already been passed to encrypter)");
      } else {
         // The flag is set before the loop, so this call still handles its short tail and only
         // later calls are refused.
         if (length % 16 != 0) {
            this.finished = true;
         }

         int end = offset + length;
         // With offset 0 and length 40, pos takes 0, 16 and 32, blockLength is 16, 16 and 8, and
         // blockCounter rises by 3.
         for(int pos = offset; pos < end; this.blockCounter++) {
            this.blockLength = pos + 16 <= end ? 16 : end - pos;
            byte[] counter = this.counterBlock;
            int count = this.blockCounter;
            // The counter is stored little-endian in bytes 0 to 3, so count 258 gives 02 01 00 00.
            counter[0] = (byte)count;
            counter[1] = (byte)(count >> 8);
            counter[2] = (byte)(count >> 16);
            counter[3] = (byte)(count >> 24);

            // Bytes 4 to 15 are cleared each time, so the block holds nothing but the counter.
            for(int i = 4; i <= 15; ++i) {
               counter[i] = (byte)0;
            }

            // encrypt the counter block with the AES engine to get the key stream
            AesEngine engine = this.aesEngine;
            // Round keys are indexed by round, then column; null means the engine has not been
            // given a key.
            int[][] key = engine.workingKey;
            if (key == null) {
               throw new CryptoException("AES engine not initialised");
            }
            if (16 > counter.length) {
               throw new CryptoException("input buffer too short");
            }
            byte[] out = this.keyStream;
            if (16 > out.length) {
               throw new CryptoException("output buffer too short");
            }

            // Packs the block into four little-endian words; the top byte needs no mask because
            // shifting by 24 drops any sign extension.
            engine.state0 = (counter[0] & 0xff) | (counter[1] & 0xff) << 8 | (counter[2] & 0xff) << 16 | counter[3] << 24;
            engine.state1 = (counter[4] & 0xff) | (counter[5] & 0xff) << 8 | (counter[6] & 0xff) << 16 | counter[7] << 24;
            engine.state2 = (counter[8] & 0xff) | (counter[9] & 0xff) << 8 | (counter[10] & 0xff) << 16 | counter[11] << 24;
            engine.state3 = (counter[12] & 0xff) | (counter[13] & 0xff) << 8 | (counter[14] & 0xff) << 16 | counter[15] << 24;
            engine.state0 ^= key[0][0];
            engine.state1 ^= key[0][1];
            engine.state2 ^= key[0][2];
            engine.state3 ^= key[0][3];

            int round = 1;
            int[] table = AesEngine.roundTable;
            // Each pass does two rounds, using key[round] and key[round + 1]. With rounds 10 the
            // loop runs for round 1, 3, 5 and 7 and exits at 9, leaving one table round with
            // key[9] and the final round with key[10].
            while (round < engine.rounds - 1) {
               // Each column takes byte 0 of its own word and bytes 1, 2 and 3 of the next three
               // words in turn, so t1 starts from state1 and t3 wraps round to state0.
               int t0 = table[engine.state0 & 0xff] ^ AesEngine.shift(table[engine.state1 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state2 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[engine.state3 >> 24 & 0xff], 8) ^ key[round][0];
               int t1 = table[engine.state1 & 0xff] ^ AesEngine.shift(table[engine.state2 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state3 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[engine.state0 >> 24 & 0xff], 8) ^ key[round][1];
               int t2 = table[engine.state2 & 0xff] ^ AesEngine.shift(table[engine.state3 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state0 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[engine.state1 >> 24 & 0xff], 8) ^ key[round][2];
               int t3 = table[engine.state3 & 0xff] ^ AesEngine.shift(table[engine.state0 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state1 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[engine.state2 >> 24 & 0xff], 8) ^ key[round][3];
               int next = round + 1;
               engine.state0 = table[t0 & 0xff] ^ AesEngine.shift(table[t1 >> 8 & 0xff], 24) ^ AesEngine.shift(table[t2 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[t3 >> 24 & 0xff], 8) ^ key[next][0];
               engine.state1 = table[t1 & 0xff] ^ AesEngine.shift(table[t2 >> 8 & 0xff], 24) ^ AesEngine.shift(table[t3 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[t0 >> 24 & 0xff], 8) ^ key[next][1];
               engine.state2 = table[t2 & 0xff] ^ AesEngine.shift(table[t3 >> 8 & 0xff], 24) ^ AesEngine.shift(table[t0 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[t1 >> 24 & 0xff], 8) ^ key[next][2];
               engine.state3 = table[t3 & 0xff] ^ AesEngine.shift(table[t0 >> 8 & 0xff], 24) ^ AesEngine.shift(table[t1 >> 16 & 0xff], 16)
                     ^ AesEngine.shift(table[t2 >> 24 & 0xff], 8) ^ key[next][3];
               round += 2;
            }

            // One more table round goes into temporaries, so the S-box round below can use
            // key[round + 1].
            int t0 = table[engine.state0 & 0xff] ^ AesEngine.shift(table[engine.state1 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state2 >> 16 & 0xff], 16)
                  ^ AesEngine.shift(table[engine.state3 >> 24 & 0xff], 8) ^ key[round][0];
            int t1 = table[engine.state1 & 0xff] ^ AesEngine.shift(table[engine.state2 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state3 >> 16 & 0xff], 16)
                  ^ AesEngine.shift(table[engine.state0 >> 24 & 0xff], 8) ^ key[round][1];
            int t2 = table[engine.state2 & 0xff] ^ AesEngine.shift(table[engine.state3 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state0 >> 16 & 0xff], 16)
                  ^ AesEngine.shift(table[engine.state1 >> 24 & 0xff], 8) ^ key[round][2];
            int t3 = table[engine.state3 & 0xff] ^ AesEngine.shift(table[engine.state0 >> 8 & 0xff], 24) ^ AesEngine.shift(table[engine.state1 >> 16 & 0xff], 16)
                  ^ AesEngine.shift(table[engine.state2 >> 24 & 0xff], 8) ^ key[round][3];

            // final round uses the S-box only
            byte[] sbox = AesEngine.sbox;
            int[] lastKey = key[round + 1];
            // The last round substitutes bytes through the S-box with no table mixing, then adds
            // the final round key.
            int s0 = (sbox[t0 & 0xff] & 0xff) ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8 ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16
                  ^ sbox[t3 >> 24 & 0xff] << 24 ^ lastKey[0];
            // The results also overwrite the engine's state fields on every block.
            engine.state0 = s0;
            int s1 = (sbox[t1 & 0xff] & 0xff) ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8 ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16
                  ^ sbox[t0 >> 24 & 0xff] << 24 ^ lastKey[1];
            engine.state1 = s1;
            int s2 = (sbox[t2 & 0xff] & 0xff) ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8 ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16
                  ^ sbox[t1 >> 24 & 0xff] << 24 ^ lastKey[2];
            engine.state2 = s2;
            int s3 = (sbox[t3 & 0xff] & 0xff) ^ (sbox[t0 >> 8 & 0xff] & 0xff) << 8 ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16
                  ^ sbox[t2 >> 24 & 0xff] << 24 ^ lastKey[3];
            engine.state3 = s3;

            out[0] = (byte)s0;
            out[1] = (byte)(s0 >> 8);
            out[2] = (byte)(s0 >> 16);
            out[3] = (byte)(s0 >> 24);
            out[4] = (byte)s1;
            out[5] = (byte)(s1 >> 8);
            out[6] = (byte)(s1 >> 16);
            out[7] = (byte)(s1 >> 24);
            out[8] = (byte)s2;
            out[9] = (byte)(s2 >> 8);
            out[10] = (byte)(s2 >> 16);
            out[11] = (byte)(s2 >> 24);
            out[12] = (byte)s3;
            out[13] = (byte)(s3 >> 8);
            out[14] = (byte)(s3 >> 16);
            out[15] = (byte)(s3 >> 24);

            // Only blockLength bytes are XORed, so a short chunk uses a prefix of the key stream
            // and drops the rest.
            for(int i = 0; i < this.blockLength; ++i) {
               data[pos + i] ^= out[i];
            }

            StreamMac streamMac = this.mac;

            try {
               // The digest sees the bytes after the XOR, so it covers the encrypted output;
               // moving this above the XOR would feed it the input instead.
               streamMac.digest.update(data, pos, this.blockLength);
            } catch (IllegalStateException e) {
               // A digest state error surfaces as an unchecked RuntimeException, not as a
               // CryptoException.
               throw new RuntimeException(e);
            }

            // Advances a full 16 even after a short chunk, which takes pos to or past end and ends
            // the loop.
            pos += 16;
         }

         return length;
      }
   }
}
