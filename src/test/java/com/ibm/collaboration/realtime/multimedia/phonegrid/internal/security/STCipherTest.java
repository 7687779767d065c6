/*
 * Round-trips a short payload through paired cipher instances, one set up to encrypt and one to
 * decrypt with the same key, in both the FIPS and the non-FIPS mode. The sender's IV is copied
 * onto the receiver before the whole ciphertext is decrypted. Another test shows decryption also
 * works without setting the IV, and a third that a key differing in one bit does not recover the
 * payload.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * Media payloads encrypted by one channel and decrypted by the other, as the audio channel does:
 * the sender puts its IV before the payload, the receiver sets it before decrypting.
 */
public class STCipherTest {

	private final byte[] payload = "160 bytes of RTP audio payload, more or less".getBytes();

	/**
	 * Deterministic bytes (byte)(i*7+3): 3, 10, 17, …; from i=18 the value 129 wraps to -127.
	 */
	private byte[] key(int length) {
		byte[] key = new byte[length];
		for (int i = 0; i < length; i++) {
			key[i] = (byte) (i * 7 + 3);
		}
		return key;
	}

	private void roundTrip(boolean fips, byte[] key) {
		STCipher sender = STCipher.getInstance(fips);
		STCipher receiver = STCipher.getInstance(fips);
		sender.init(STCipher.ENCRYPT_MODE, key);
		receiver.init(STCipher.DECRYPT_MODE, key);

		// The IV is copied, then cut or zero-padded to exactly one block, before the sender
		// encrypts.
		byte[] iv = Arrays.copyOf(sender.getIV(), sender.getBlockSize());
		byte[] encrypted = sender.doFinal(payload);
		// The ciphertext length must equal what getOutputSize predicts for this payload length.
		assertEquals(sender.getOutputSize(payload.length), encrypted.length);
		assertFalse(Arrays.equals(payload, Arrays.copyOf(encrypted, payload.length)));

		receiver.setIV(iv);
		assertArrayEquals(payload, receiver.doFinal(encrypted, 0, encrypted.length));
	}

	@Test
	public void secureTunnelRC2RoundTrip() {
		roundTrip(false, key(128));
	}

	@Test
	public void fipsAESRoundTrip() {
		roundTrip(true, key(16));
	}

	@Test
	public void oldStyleWholePacketNeedsNoIV() {
		STCipher sender = STCipher.getInstance(false);
		STCipher receiver = STCipher.getInstance(false);
		sender.init(STCipher.ENCRYPT_MODE, key(128));
		receiver.init(STCipher.DECRYPT_MODE, key(128));
		byte[] encrypted = sender.doFinal(payload);
		assertArrayEquals(payload, receiver.doFinal(encrypted));
	}

	@Test
	public void wrongKeyDoesNotDecrypt() {
		STCipher sender = STCipher.getInstance(false);
		STCipher receiver = STCipher.getInstance(false);
		sender.init(STCipher.ENCRYPT_MODE, key(128));
		byte[] other = key(128);
		// Flipping the lowest bit of the first byte turns 3 into 2, so the two keys differ in a
		// single bit.
		other[0] ^= 1;
		receiver.init(STCipher.DECRYPT_MODE, other);
		byte[] encrypted = sender.doFinal(payload);
		assertFalse(Arrays.equals(payload, receiver.doFinal(encrypted)));
	}
}
