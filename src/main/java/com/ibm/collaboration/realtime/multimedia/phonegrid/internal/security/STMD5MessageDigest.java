package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

/**
 * Reads a message passed as a byte array
 * and produces a hash of 16 bytes based on that message. It keeps a
 * permanent buffer (buffer) to keep the last part of any Message that
 * was submitted to it. If an MD5 Digest is performed on part of a
 * message, that partial message is not stored. Instead the Digest is
 * updated based ont hat partial message. At the end of the message,
 * the last Digest is determined and the reset() method can be called.
 * This class based on the MD5 algorithm specified in RFC 1321.
 */
class STMD5MessageDigest extends STMessageDigest
{
	// Permanent and precalculated values.
	// Precalculated values based on constants S, K, A, B, C, D provided in RFC 1321

	// Input_Buffer - a 64 Byte buffer long for storing the last 64 Bytes of the
	// Message, so that the MD5 algorithm can be applied on this buffer.
	private byte[] Input_Buffer;

	// Padding - a pre-calculated Padding Array of bytes used for initializing An 8
	// Byte length.
	private final byte[] Padding;

	// an array of 4 longs used for the MD5 algorithm.
	private long[] Scratch_Buffer;

	// Values that change with the current state of the MD5 algorithm.

	// Bits_Processed - a long containing the number of bits input so far.
	private long Bits_Processed;

	/**
	 * Constructor - Creates a new MD5.
	 */
	STMD5MessageDigest()
	{
		// Scratch_Buffer must exist before reset(), which writes the initial state into it.
		Scratch_Buffer = new long[4];
		Input_Buffer = new byte[64];
		Padding = new byte[64];

		reset();

		// MD5 padding is one 0x80 byte followed by zeros. digest() feeds a prefix of this array
		// through update.
		Padding[0] = (byte)0x80;
		for (int pos = 1; pos < 64; pos++)
		{
			Padding[pos] = 0;
		}
	}

	/**
	 * update - Updates the MD5 hash object with the given bytes.
	 *
	 * @param input
	 *            the array of bytes used to update the hash
	 */
	void update(byte[] input)
	{
		update(input, 0, input.length);
	}

	/**
	 * update - Updates the MD5 hash object with the given bytes.
	 *
	 * @param input
	 *            the input Byte Array
	 * @param offset
	 *            the offset specifying where the data set begins
	 * @param count
	 *            the length of the Data Set in bytes
	 */
	void update(byte[] input, int offset, int count)
	{
		// The Input_Buffer represents a 64-Byte (512 bit) block. However, since the
		// MessageDigest may get only part of the message in each call,
		// We only process 512-bit blocks in the Input_Buffer.
		int position = (int)(Bits_Processed >> 3 & 0x3F);

		// The Message is given in Bytes, while the Bits_Processed is given in Bits.
		Bits_Processed = Bits_Processed + ((long)count << 3);

		// position is the number of bytes already buffered, taken before Bits_Processed grows.
		// Example: after 100 bytes, 800 >> 3 & 0x3F = 36. offset + count must lie within input.
		for (int k = 0; k < count; k++)
		{
			Input_Buffer[position++] = input[offset + k];

			// Process the 512-bit block once the buffer is full
			if (position == 64)
			{
				// Each full 64-byte block becomes 16 32-bit words read little-endian, with the
				// byte at position_byte as the lowest. Example: bytes 01 02 03 04 give 0x04030201.
				long[] X = new long[16];
				int position_byte = 0;
				// Process the 64-byte (512 bit)
				for (int i = 0; i < 16; i++)
				{
					// Pick up the next 4 bytes.
					X[i] =
						((Input_Buffer[position_byte + 3] & 0xFFL) << 24)
							| ((Input_Buffer[position_byte + 2] & 0xFFL) << 16)
							| ((Input_Buffer[position_byte + 1] & 0xFFL) << 8)
							| (Input_Buffer[position_byte] & 0xFFL);
					position_byte += 4;
				}
				transform(X);
				// Refilling restarts at the front. Leftover bytes wait for the next update or for
				// digest().
				position = 0;
			}
		}
	}

	/**
	 * digest - Completes the hash computation by performing final operations
	 * such as padding. Completing the digest computation will reset the MD5
	 * back to its initialized state.
	 *
	 * @return the array of bytes for the resulting hash value
	 */
	byte[] digest()
	{
		long[] X = new long[16];
		byte[] digest = new byte[16];

		// split the (long) length into two four byte chunks.
		X[14] = Bits_Processed & 0xFFFFFFFFL;
		// The bit count is read before padding, because the update calls below advance
		// Bits_Processed. The low word goes in X[14] and the high word in X[15].
		X[15] = Bits_Processed >> 32;
		int position = (int)(Bits_Processed >> 3) & 0x3F;

		// Pads until 56 bytes of the final block are filled, leaving 8 for the length. Example: 10
		// buffered bytes take 46 padding bytes. 60 buffered bytes take 64 + 56 - 60 = 60, which
		// completes one block and fills 56 bytes of the next.
		if (position < 56)
		{
			update(Padding, 0, 56 - position);
		}
		else
		{
			update(Padding, 0, 64 + 56 - position);
		}
		// After padding exactly 56 bytes are buffered and are read as words 0..13, while X[14] and
		// X[15] already hold the length.
		int position_byte = 0;

		// Process the 64-Byte (512 bit) block.
		for (int i = 0; i < 14; i++)
		{
			// Pick up the next 4 Bytes.
			X[i] = ((Input_Buffer[position_byte + 3] & 0xFFL) << 24)
				| ((Input_Buffer[position_byte + 2] & 0xFFL) << 16)
				| ((Input_Buffer[position_byte + 1] & 0xFFL) << 8)
				| (Input_Buffer[position_byte] & 0xFFL);
			position_byte += 4;
		}

		// Perform the hashing transformation on an array of 64 bytes.
		transform(X);

		// Result is in Little endian (A - LSB, D - MSB).
		for (int i = 0; i < 4; i++)
		{
			// Each state word is written low byte first, in the order A, B, C, D, giving the
			// 16-byte result.
			digest[i * 4] = (byte)(Scratch_Buffer[i] & 0xFF);
			digest[i * 4 + 1] = (byte)((Scratch_Buffer[i] >> 8) & 0xFF);
			digest[i * 4 + 2] = (byte)((Scratch_Buffer[i] >> 16) & 0xFF);
			digest[i * 4 + 3] = (byte)((Scratch_Buffer[i] >> 24) & 0xFF);
		}

		// reset object to initialized value.
		reset();

		return (digest);
	}

	/**
	 * reset - Resets the hash computations. Sets the Digest to the Start Value.
	 * The MessageDigest is automatically restarted after a call to digest().
	 */
	void reset()
	{
		// Reset the MessageDigest by setting the Bits_Processed
		// field to zero and reseting the 4 long Scratch_Buffers
		// to the initial values specified in the Standard.
		Bits_Processed = 0L;

		// Starting values from RFC 1321. Zeroing Bits_Processed also discards buffered bytes,
		// because position is derived from it.
		Scratch_Buffer[0] = 0x67452301L; // A
		Scratch_Buffer[1] = 0xEFCDAB89L; // B
		Scratch_Buffer[2] = 0x98BADCFEL; // C
		Scratch_Buffer[3] = 0x10325476L; // D
	}

	/**
	 * transform - Perform the core transformation (Hash Computation) on a block
	 * of 64 bytes.
	 *
	 * @param X
	 *            An array of 16 longs holding the 32-bit words of the block
	 */
	private void transform(long[]X)
	{
		// The following S_x_y, where x and y are in [1..4]
		// are defined in RFC 1321. They need not be changed.

		int S_1 = 7;
		int S_2 = 12;
		int S_3 = 17;
		int S_4 = 22;

		int S_5 = 5;
		int S_6 = 9;
		int S_7 = 14;
		int S_8 = 20;

		int S_9 = 4;
		int S_10 = 11;
		int S_11 = 16;
		int S_12 = 23;

		int S_13 = 6;
		int S_14 = 10;
		int S_15 = 15;
		int S_16 = 21;

		// Copy Scratch_Buffer to temporary variables, as
		// Scratch_Buffer 's values will be changed during the calculation.
		long A = Scratch_Buffer[0];
		long B = Scratch_Buffer[1];
		long C = Scratch_Buffer[2];
		long D = Scratch_Buffer[3];

		// The 64 steps follow RFC 1321's word order, shifts and additive constants. Changing any
		// of them alters every digest.
		A = functionF(A, B, C, D, X[0], S_1, 3614090360L); // 1
		D = functionF(D, A, B, C, X[1], S_2, 3905402710L); // 2
		C = functionF(C, D, A, B, X[2], S_3, 606105819L); // 3
		B = functionF(B, C, D, A, X[3], S_4, 3250441966L); // 4

		A = functionF(A, B, C, D, X[4], S_1, 4118548399L); // 5
		D = functionF(D, A, B, C, X[5], S_2, 1200080426L); // 6
		C = functionF(C, D, A, B, X[6], S_3, 2821735955L); // 7
		B = functionF(B, C, D, A, X[7], S_4, 4249261313L); // 8

		A = functionF(A, B, C, D, X[8], S_1, 1770035416L); // 9
		D = functionF(D, A, B, C, X[9], S_2, 2336552879L); // 10
		C = functionF(C, D, A, B, X[10], S_3, 4294925233L); // 11
		B = functionF(B, C, D, A, X[11], S_4, 2304563134L); // 12

		A = functionF(A, B, C, D, X[12], S_1, 1804603682L); // 13
		D = functionF(D, A, B, C, X[13], S_2, 4254626195L); // 14
		C = functionF(C, D, A, B, X[14], S_3, 2792965006L); // 15
		B = functionF(B, C, D, A, X[15], S_4, 1236535329L); // 16

		// Second round of operations...

		A = functionG(A, B, C, D, X[1], S_5, 4129170786L); // 17
		D = functionG(D, A, B, C, X[6], S_6, 3225465664L); // 18
		C = functionG(C, D, A, B, X[11], S_7, 643717713L); // 19
		B = functionG(B, C, D, A, X[0], S_8, 3921069994L); // 20

		A = functionG(A, B, C, D, X[5], S_5, 3593408605L); // 21
		D = functionG(D, A, B, C, X[10], S_6, 38016083L); // 22
		C = functionG(C, D, A, B, X[15], S_7, 3634488961L); // 23
		B = functionG(B, C, D, A, X[4], S_8, 3889429448L); // 24

		A = functionG(A, B, C, D, X[9], S_5, 568446438L); // 25
		D = functionG(D, A, B, C, X[14], S_6, 3275163606L); // 26
		C = functionG(C, D, A, B, X[3], S_7, 4107603335L); // 27
		B = functionG(B, C, D, A, X[8], S_8, 1163531501L); // 28

		A = functionG(A, B, C, D, X[13], S_5, 2850285829L); // 29
		D = functionG(D, A, B, C, X[2], S_6, 4243563512L); // 30
		C = functionG(C, D, A, B, X[7], S_7, 1735328473L); // 31
		B = functionG(B, C, D, A, X[12], S_8, 2368359562L); // 32

		// Third round of operations
		A = functionH(A, B, C, D, X[5], S_9, 4294588738L); // 33
		D = functionH(D, A, B, C, X[8], S_10, 2272392833L); // 34
		C = functionH(C, D, A, B, X[11], S_11, 1839030562L); // 35
		B = functionH(B, C, D, A, X[14], S_12, 4259657740L); // 36

		A = functionH(A, B, C, D, X[1], S_9, 2763975236L); // 37
		D = functionH(D, A, B, C, X[4], S_10, 1272893353L); // 38
		C = functionH(C, D, A, B, X[7], S_11, 4139469664L); // 39
		B = functionH(B, C, D, A, X[10], S_12, 3200236656L); // 40

		A = functionH(A, B, C, D, X[13], S_9, 681279174L); // 41
		D = functionH(D, A, B, C, X[0], S_10, 3936430074L); // 42
		C = functionH(C, D, A, B, X[3], S_11, 3572445317L); // 43
		B = functionH(B, C, D, A, X[6], S_12, 76029189L); // 44

		A = functionH(A, B, C, D, X[9], S_9, 3654602809L); // 45
		D = functionH(D, A, B, C, X[12], S_10, 3873151461L); // 46
		C = functionH(C, D, A, B, X[15], S_11, 530742520L); // 47
		B = functionH(B, C, D, A, X[2], S_12, 3299628645L); // 48

		// Fourth round of operations
		A = functionI(A, B, C, D, X[0], S_13, 4096336452L); // 49
		D = functionI(D, A, B, C, X[7], S_14, 1126891415L); // 50
		C = functionI(C, D, A, B, X[14], S_15, 2878612391L); // 51
		B = functionI(B, C, D, A, X[5], S_16, 4237533241L); // 52

		A = functionI(A, B, C, D, X[12], S_13, 1700485571L); // 53
		D = functionI(D, A, B, C, X[3], S_14, 2399980690L); // 54
		C = functionI(C, D, A, B, X[10], S_15, 4293915773L); // 55
		B = functionI(B, C, D, A, X[1], S_16, 2240044497L); // 56

		A = functionI(A, B, C, D, X[8], S_13, 1873313359L); // 57
		D = functionI(D, A, B, C, X[15], S_14, 4264355552L); // 58
		C = functionI(C, D, A, B, X[6], S_15, 2734768916L); // 59
		B = functionI(B, C, D, A, X[13], S_16, 1309151649L); // 60

		A = functionI(A, B, C, D, X[4], S_13, 4149444226L); // 61
		D = functionI(D, A, B, C, X[11], S_14, 3174756917L); // 62
		C = functionI(C, D, A, B, X[2], S_15, 718787259L); // 63
		B = functionI(B, C, D, A, X[9], S_16, 3951481745L); // 64

		// Adds this block's result to the previous state modulo 2^32.
		Scratch_Buffer[0] = ((Scratch_Buffer[0] + A) & 0xFFFFFFFFL);
		Scratch_Buffer[1] = ((Scratch_Buffer[1] + B) & 0xFFFFFFFFL);
		Scratch_Buffer[2] = ((Scratch_Buffer[2] + C) & 0xFFFFFFFFL);
		Scratch_Buffer[3] = ((Scratch_Buffer[3] + D) & 0xFFFFFFFFL);
	}

	private long functionF(long A, long B, long C, long D, long X, int S, long T)
	{
		// longs carry unsigned 32-bit arithmetic. Each sum is masked to 32 bits, and the high bits
		// set by ~B are cleared by the same mask. Because the masked value is non-negative, >>
		// acts as a logical shift in the rotate.
		long F_result = (A + (((B & C) | ((~B) & D)) + X + T)) & 0xFFFFFFFFL;
		// Left rotation by S within 32 bits. With S = 7, the bits shifted out at the top come back
		// in through F_result >> 25.
		long F_result_rotate_s = ((F_result << S) | (F_result >> (32 - S))) & 0xFFFFFFFFL;
		F_result = ((F_result_rotate_s + B) & 0xFFFFFFFFL);
		return (F_result);
	}

	private long functionG(long A, long B, long C, long D, long X, int S, long T)
	{
		// Same steps as functionF. Only the boolean mix of B, C and D differs here and in
		// functionH and functionI.
		long G_result = (A + (((B & D) | (C & (~D))) + X + T)) & 0xFFFFFFFFL;
		long G_result_rotate_s = ((G_result << S) | (G_result >> (32 - S))) & 0xFFFFFFFFL;
		G_result = ((G_result_rotate_s + B) & 0xFFFFFFFFL);
		return (G_result);
	}

	private long functionH(long A, long B, long C, long D, long X, int S, long T)
	{
		long H_result = (A + ((B ^ C ^ D) + X + T)) & 0xFFFFFFFFL;
		long H_result_rotate_s = ((H_result << S) | (H_result >> (32 - S))) & 0xFFFFFFFFL;
		H_result = ((H_result_rotate_s + B) & 0xFFFFFFFFL);
		return (H_result);
	}

	private long functionI(long A, long B, long C, long D, long X, int S, long T)
	{
		long I_result = (A + ((C ^ (B | (~D))) + X + T)) & 0xFFFFFFFFL;
		long I_result_rotate_s = ((I_result << S) | (I_result >> (32 - S))) & 0xFFFFFFFFL;
		I_result = ((I_result_rotate_s + B) & 0xFFFFFFFFL);
		return (I_result);
	}
}
