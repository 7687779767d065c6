package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

/**
 * MessageDigest class.
 */
abstract class STMessageDigest
{

	/**
	 * getInstance - Returns an MD5 MessageDigest object; the algorithm
	 * name is not used.
	 *
	 * @param algorithm
	 *            message digest algorithm
	 * @return an MD5 digest generator
	 */
	static STMessageDigest getInstance(String algorithm)
	{
		// The algorithm name is never read, so any value, null included, gives MD5. Each call
		// returns a new object, so per-message state is never shared between callers.
		return new STMD5MessageDigest();
	}

	/**
	 * update - Updates the digest with the specified array of bytes.
	 *
	 * @param input
	 *            Array of bytes from which the digest is computed
	 */
	abstract void update(byte[] input);

	/**
	 * update - Update the digest using the specified array of bytes, starting
	 * at the specified offset.
	 *
	 * @param input
	 *            Array of bytes from which the digest is computed
	 * @param offset
	 *            Offset within "input" where the input starts
	 * @param len
	 *            Length of input data
	 */
	abstract void update(byte[] input, int offset, int len);

	/**
	 * digest - Completes the hash computation by performing final operations
	 * such as padding. Completing the digest computation resets the message
	 * digest.
	 *
	 * @return the array of bytes for the resulting hash value
	 */
	abstract byte[] digest();

	/**
	 * reset - Resets the hash computation.
	 */
	abstract void reset();
}
