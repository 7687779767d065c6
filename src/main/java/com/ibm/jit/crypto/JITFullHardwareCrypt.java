/*
 * Selects and drives hardware block-cipher operations on s390 and s390x through native z_* calls
 * for DES, DESede and AES in ECB, CBC, CFB, OFB, CTR and GCM modes. A static initializer picks the
 * hardware kind from JITAESCryptInHardware.osArch and, on s390 or s390x, fills one 16-byte support
 * bitmap per mode from native queries. isSupportedByHardware tests those bitmaps, and getCrypto
 * returns a fresh instance copied from a per-mode template table. The caller then runs an init
 * overload, which stores IV and key or builds a GCM parameter block, and afterwards calls cipher
 * or, for GCM, cipherFinal, which goes either to z_kmgcm or to a Java routine built on z_km,
 * z_kmctr and z_kimd.
 */
package com.ibm.jit.crypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class JITFullHardwareCrypt {

	private final String _modeName;
	private final String _algorithmName;
	private final int _keyLengthBits;
	private final byte _mode;
	/**
	 * Holds the IV in its first _ivLength bytes followed by the key; it is reused across init
	 * calls while it is large enough.
	 */
	private byte[] _IV_And_key;
	/**
	 * GCM state for the native calls, laid out by AESGCMParams: counter at 12, running hash or
	 * final tag at 16, length values at 48 and 56, J0 at 64 and the key from 80.
	 */
	byte[] _AESGCMParameterBlock;
	private boolean _modeIsEncrypt;
	/**
	 * Segment size set by the four-argument init; z_cipher places it in the top byte of the CFB
	 * mode code.
	 */
	private byte _cfbSize;
	private final int _ivLength;
	private final int _keyOffset;
	private final int _keyLengthBytes;
	private final int _blockSize;
	/**
	 * Shared by all instances; starts true on s390 or s390x unless DISABLEKMA is set, and
	 * isSupportedByHardware clears it when only the CTR bitmap covers a GCM cipher.
	 */
	static boolean hardwareGCMSupport;

	/**
	 * Passes no counter array, so this overload suits every mode here except CTR, which reads ctr.
	 */
	public void cipher(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset) {
		assert (hardware == hw.zseries);
		z_cipher(in, inputLength, inputOffset, out, outputOffset, null, 0);
	}

	public void cipher(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] ctr, int ctrOffset) {
		assert (hardware == hw.zseries);
		z_cipher(in, inputLength, inputOffset, out, outputOffset, ctr, ctrOffset);
	}
	
	/**
	 * Finishes a GCM operation: records the two length values in the parameter block, builds a
	 * mode code and routes it to hardware or to z_gcmWithKMCTR; the tag is read afterwards through
	 * getTag.
	 */
	public void cipherFinal(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] aad, int aadLength, int aadOffset, long TAADL, long TPCL) {
		assert (hardware == hw.zseries);
		// The flag is one static value shared by every instance; 0x3 shifted left by 8 sets both
		// the 0x100 final-update bit and the 0x200 last-AAD bit that z_gcmWithKMCTR decodes.
		AESGCMParams.flag = 0x3;
		AESGCMParams.putLongtoByteArray(TAADL, _AESGCMParameterBlock,
				AESGCMParams.TAADLOffset);
		AESGCMParams.putLongtoByteArray(TPCL, _AESGCMParameterBlock,
				AESGCMParams.TPCLOffset);
		// Example: AES-256 decrypt gives 20 + 128 = 148, and adding 0x300 yields 0x394;
		// z_gcmWithKMCTR recovers fc 20 from the low seven bits and decryption from bit 0x80.
		int modeCode = _mode;
		if (!_modeIsEncrypt)
			modeCode += 128;
		// Any value of FORCEKMA, even an empty one, sends the call to z_kmgcm even when
		// hardwareGCMSupport is false.
		String forceKMA = System.getenv("FORCEKMA");
		int augmentedMode = AESGCMParams.flag;
		augmentedMode <<= 8;
		modeCode += (augmentedMode);
		if (hardwareGCMSupport || forceKMA != null)
			z_kmgcm(in, inputLength, inputOffset, out, outputOffset, aad,
					aadLength, aadOffset, _AESGCMParameterBlock, modeCode);
		else
			z_gcmWithKMCTR(in, inputLength, inputOffset, out, outputOffset,
					aad, aadLength, aadOffset, _AESGCMParameterBlock, modeCode);
	}

	/**
	 * Writes only the key region after _ivLength, so the IV region keeps what an earlier init
	 * wrote, or zeros in a newly allocated buffer.
	 */
	public void init(boolean isEncrypt, byte[] key) {
		_modeIsEncrypt = isEncrypt;
		// Reallocates only when the buffer is missing or too short; a longer existing buffer is
		// kept.
		if (_IV_And_key == null || (_keyLengthBytes + _ivLength) > _IV_And_key.length)
			_IV_And_key = new byte[_keyLengthBytes + _ivLength];
		System.arraycopy(key, 0, _IV_And_key, _ivLength, _keyLengthBytes);
	}

	/**
	 * For GCM builds a new parameter block holding J0, the starting counter and the key; for other
	 * modes stores IV then key in _IV_And_key. The key must match the configured key length.
	 */
	public void init(boolean isEncrypt, byte[] key, byte[] IV) {

		assert (hardware == hw.zseries);
		assert (key.length == _keyLengthBytes);
		_modeIsEncrypt = isEncrypt;
		if (_modeName == "GCM") {
			// 80 bytes of fixed fields plus room for the key at offset 80, e.g. 112 bytes for a
			// 32-byte key; fields not written here start at zero.
			_AESGCMParameterBlock = new byte[AESGCMParams.parameterBlockSize
					+ key.length];
			updateJ0(key, IV);
			// Copies the last 4 bytes of J0 (offsets 76..79 for a 16-byte block) into the counter
			// field at 12; z_gcmWithKMCTR increments it before the first data block.
			System.arraycopy(_AESGCMParameterBlock, AESGCMParams.J0Offset
					+ _blockSize - 4, _AESGCMParameterBlock,
					AESGCMParams.counterValueOffset, 4);
			System.arraycopy(key, 0, _AESGCMParameterBlock,
					AESGCMParams.keyOffset, key.length);
		} else {
			assert (IV.length == _ivLength);
			if (_IV_And_key == null
					|| (_keyLengthBytes + _ivLength) > _IV_And_key.length)
				_IV_And_key = new byte[_keyLengthBytes + _ivLength];
			System.arraycopy(IV, 0, _IV_And_key, 0, _ivLength);
			System.arraycopy(key, 0, _IV_And_key, _ivLength, _keyLengthBytes);
		}
	}

	/**
	 * Init with a segment size for CFB; a null IV leaves the IV region zeroed instead of copied.
	 */
	public void init(boolean isEncrypt, byte[] key, byte[] IV, int size) {
		assert (hardware == hw.zseries);
		assert (IV.length == _ivLength);
		assert (key.length == _keyLengthBytes);
		_modeIsEncrypt = isEncrypt;
		if (_IV_And_key == null
				|| (_keyLengthBytes + _ivLength) > _IV_And_key.length)
			_IV_And_key = new byte[_keyLengthBytes + _ivLength];
		if (IV == null)
			Arrays.fill(_IV_And_key, 0, _ivLength, (byte) 0);
		else
			System.arraycopy(IV, 0, _IV_And_key, 0, _ivLength);
		System.arraycopy(key, 0, _IV_And_key, _ivLength, _keyLengthBytes);
		// Truncated to a byte before z_cipher shifts it into bits 24..31 of the mode code.
		_cfbSize = (byte) size;
	}

	/**
	 * True only on s390 or s390x with acceleration enabled, when the native bitmap for the mode
	 * has the bit for the matched cipher's mode code set.
	 */
	public static boolean isSupportedByHardware(String algorithm, String mode) {
		if (hardware != hw.zseries
				|| JITAESCryptInHardware.disableHardwareAcceleration)
			return false;
		int unitCount = -1;
		// Names such as CFB8 or CFB64 carry a segment size in bits; a suffix Integer.parseInt
		// cannot read throws NumberFormatException, and a bare CFB leaves unitCount at -1 so the
		// size check below is skipped.
		if (mode.length() > 3 && mode.startsWith("CFB")) {
			unitCount = Integer.parseInt(mode.substring(3));
			if (unitCount % 8 != 0)
				return false;
			mode = "CFB";
		}
		JITFullHardwareCrypt element = null;
		// After the CFB rewrite, any mode name not registered in supportedCiphers yields false.
		JITFullHardwareCrypt[] ciphers = supportedCiphers.get(mode);
		if (ciphers == null)
			return false;
		// Scanning from the end finds the last matching entry, which in each table is the largest
		// key size for that algorithm, so all key sizes of one algorithm are judged by that
		// entry's mode code.
		int i = ciphers.length - 1;
		for (; i >= 0; i--) {
			if (ciphers[i]._algorithmName.equals(algorithm)) {
				element = ciphers[i];
				break;
			}
		}
		if (element == null)
			return false;

		byte[] result = null;
		switch (mode) {
		case "GCM":
			// Bitmaps are read most-significant bit first: mode 18 tests byte 2 with mask 1 << 5,
			// i.e. 0x20.
			if ((supportedGCM[element._mode / 8] & (1 << (7 - (element._mode % 8)))) != 0)
				return true;
			else {
				// Without the GCM bit but with the CTR bit, GCM is still reported as available,
				// and the static hardwareGCMSupport is cleared so cipherFinal uses z_gcmWithKMCTR
				// for every instance unless FORCEKMA is set.
				if ((supportedCTR[element._mode / 8] & (1 << (7 - (element._mode % 8)))) != 0) {
					hardwareGCMSupport = false;
					return true;
				} else
					return false;
			}
		case "ECB":
			result = supportedECB;
			break;
		case "CBC":
			result = supportedCBC;
			break;
		case "OFB":
			result = supportedOFB;
			break;
		case "CFB":
			// The segment size in bytes may not exceed the block: CFB64 with DES gives 8 bytes and
			// passes, CFB128 with DES gives 16 and is rejected.
			if (unitCount > 0 && (unitCount / 8) > element._blockSize)
				return false;
			result = supportedCFB;
			break;
		case "CTR":
			result = supportedCTR;
			break;
		default:
			assert !true;
			break;
		}
		if ((result[element._mode / 8] & (1 << (7 - (element._mode % 8)))) != 0)
			return true;
		else
			return false;
	}

	public int getBlockSize() {
		return _blockSize;
	}

	/**
	 * Returns a new array with the IV prefix of _IV_And_key, or null for ECB, CTR and GCM, whose
	 * IV length is 0.
	 */
	public byte[] getIV() {
		if (_ivLength == 0)
			return null;
		byte[] result = new byte[_ivLength];
		System.arraycopy(_IV_And_key, 0, result, 0, _ivLength);
		return result;
	}

	/**
	 * Copies the 16 bytes at tagOffset; after cipherFinal they hold the tag, while z_gcmWithKMCTR
	 * stores the running hash there between non-final calls.
	 */
	public byte[] getTag() {
		if (_modeName.equals("GCM") && _AESGCMParameterBlock != null) {
			byte[] result = new byte[AESGCMParams.tagSize];
			System.arraycopy(_AESGCMParameterBlock, AESGCMParams.tagOffset,
					result, 0, AESGCMParams.tagSize);
			return result;
		} else
			return null;
	}

	public int getIVSize() {
		return _ivLength;
	}

	public int getKeySize() {
		return _keyLengthBits;
	}

	/**
	 * Returns a fresh instance whose key length in bits and algorithm match an entry of the mode's
	 * table, or null on no match or when the platform is not s390 or s390x.
	 */
	public static JITFullHardwareCrypt getCrypto(String algorithm,
			String mode, int keyLength) {
		// Must be called by internal crypt implementations. Otherwise,
		// throw a permission exception
		ClassLoader callerClassLoader = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getClassLoader();
		// A null loader means the caller came from the bootstrap loader; that and the platform
		// loader are the only loaders allowed.
		if (callerClassLoader != null && callerClassLoader != ClassLoader.getPlatformClassLoader())
			throw new SecurityException(JITFullHardwareCrypt.class.getName());

		JITFullHardwareCrypt[] ciphers = supportedCiphers.get(mode);
		if (ciphers == null)
			return null;

		for (int i = 0; i < ciphers.length; i++) {
			JITFullHardwareCrypt element = ciphers[i];
			if (element._keyLengthBits == keyLength
					&& element._algorithmName.equals(algorithm)) {
				// A copy is returned so that init state written by one caller never lands in the
				// shared template.
				return copy(element);
			}
		}
		return null;
	}

	/**
	 * Assigns defaults only because every final field must be set; the assertion flags any use of
	 * this constructor when assertions are on.
	 */
	private JITFullHardwareCrypt() {
		// Only use explicit constructors
		assert !true;
		_modeName="";
		_algorithmName="";
		_mode=0;
		_keyLengthBytes=0;
		_ivLength=0;
		_keyOffset=0;
		_blockSize=0;
		_keyLengthBits=0;
		_IV_And_key=null;
	}

	private JITFullHardwareCrypt(String algorithm, String modeName,
			int keyLength, int blockSize, byte mode, int keyOffset) {
		_algorithmName = algorithm;
		_modeName = modeName;
		_keyLengthBits = keyLength;
		_blockSize = blockSize;
		_mode = mode;
		_keyOffset = keyOffset;
		// The IV sits at the start of _IV_And_key, so the key offset equals the IV length: 0 for
		// ECB, CTR and GCM, and for CBC, CFB and OFB 8 with DES or DESede and 16 with AES.
		_ivLength = keyOffset;
		_keyLengthBytes = keyLength / 8;
	}

	/**
	 * Copies only configuration fields, so the new instance has no key, IV or parameter block yet.
	 */
	private static JITFullHardwareCrypt copy(JITFullHardwareCrypt in) {
		if (hardware == hw.zseries)
			return new JITFullHardwareCrypt(in._algorithmName, in._modeName,
					in._keyLengthBits, in._blockSize, in._mode, in._keyOffset);
		else
			return null;
	}

	/**
	 * Each row gives algorithm, mode, key bits, block bytes, the mode code that indexes the
	 * support bitmaps and is sent to native code, and the key offset.
	 */
	private static final JITFullHardwareCrypt[] supportedECBCipher = {
			new JITFullHardwareCrypt("DES", "ECB", 64, 8, (byte) 1, 0),
			new JITFullHardwareCrypt("DESede", "ECB", 128, 8, (byte) 2, 0),
			new JITFullHardwareCrypt("DESede", "ECB", 192, 8, (byte) 3, 0),
			new JITFullHardwareCrypt("AES", "ECB", 128, 16, (byte) 18, 0),
			new JITFullHardwareCrypt("AES", "ECB", 192, 16, (byte) 19, 0),
			new JITFullHardwareCrypt("AES", "ECB", 256, 16, (byte) 20, 0) };
	private static final JITFullHardwareCrypt[] supportedCBCCipher = {
			new JITFullHardwareCrypt("DES", "CBC", 64, 8, (byte) 1, 8),
			new JITFullHardwareCrypt("DESede", "CBC", 128, 8, (byte) 2, 8),
			new JITFullHardwareCrypt("DESede", "CBC", 192, 8, (byte) 3, 8),
			new JITFullHardwareCrypt("AES", "CBC", 128, 16, (byte) 18, 16),
			new JITFullHardwareCrypt("AES", "CBC", 192, 16, (byte) 19, 16),
			new JITFullHardwareCrypt("AES", "CBC", 256, 16, (byte) 20, 16) };
	private static final JITFullHardwareCrypt[] supportedCFBCipher = {
			new JITFullHardwareCrypt("DES", "CFB", 64, 8, (byte) 1, 8),
			new JITFullHardwareCrypt("DESede", "CFB", 128, 8, (byte) 2, 8),
			new JITFullHardwareCrypt("DESede", "CFB", 192, 8, (byte) 3, 8),
			new JITFullHardwareCrypt("AES", "CFB", 128, 16, (byte) 18, 16),
			new JITFullHardwareCrypt("AES", "CFB", 192, 16, (byte) 19, 16),
			new JITFullHardwareCrypt("AES", "CFB", 256, 16, (byte) 20, 16) };
	private static final JITFullHardwareCrypt[] supportedCTRCipher = {
			new JITFullHardwareCrypt("DES", "CTR", 64, 8, (byte) 1, 0),
			new JITFullHardwareCrypt("DESede", "CTR", 128, 8, (byte) 2, 0),
			new JITFullHardwareCrypt("DESede", "CTR", 192, 8, (byte) 3, 0),
			new JITFullHardwareCrypt("AES", "CTR", 128, 16, (byte) 18, 0),
			new JITFullHardwareCrypt("AES", "CTR", 192, 16, (byte) 19, 0),
			new JITFullHardwareCrypt("AES", "CTR", 256, 16, (byte) 20, 0) };
	private static final JITFullHardwareCrypt[] supportedOFBCipher = {
			new JITFullHardwareCrypt("DES", "OFB", 64, 8, (byte) 1, 8),
			new JITFullHardwareCrypt("DESede", "OFB", 128, 8, (byte) 2, 8),
			new JITFullHardwareCrypt("DESede", "OFB", 192, 8, (byte) 3, 8),
			new JITFullHardwareCrypt("AES", "OFB", 128, 16, (byte) 18, 16),
			new JITFullHardwareCrypt("AES", "OFB", 192, 16, (byte) 19, 16),
			new JITFullHardwareCrypt("AES", "OFB", 256, 16, (byte) 20, 16) };
	private static final JITFullHardwareCrypt[] supportedGCMCipher = {
			new JITFullHardwareCrypt("AES", "GCM", 128, 16, (byte) 18, 0),
			new JITFullHardwareCrypt("AES", "GCM", 192, 16, (byte) 19, 0),
			new JITFullHardwareCrypt("AES", "GCM", 256, 16, (byte) 20, 0) };
	private static enum hw {
		zseries, pseries, xseries
	};
	private static hw hardware;
	/**
	 * Filled by native queries on s390 or s390x and left null elsewhere, which is why
	 * isSupportedByHardware checks the hardware kind first.
	 */
	private static byte[] supportedECB;
	private static byte[] supportedCBC;
	private static byte[] supportedOFB;
	private static byte[] supportedCFB;
	private static byte[] supportedCTR;
	private static byte[] supportedGCM;

	/**
	 * Dispatches to the native routine for this instance's mode with a code of _mode plus 128 when
	 * decrypting; each path passes _IV_And_key as the combined IV and key buffer.
	 */
	private void z_cipher(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] ctr, int ctrOffset) {
		int modeCode = _mode;
		if (!_modeIsEncrypt)
			modeCode += 128;
		// Thrown when no init overload that fills _IV_And_key has run.
		if (_IV_And_key == null)
			throw new NullPointerException();

		switch (_modeName) {
		case "GCM":
			assert !true;
		case "ECB":
			z_km(in, inputLength, inputOffset, out, outputOffset, _IV_And_key,
					modeCode);
			break;
		case "CBC":
			z_kmc(in, inputLength, inputOffset, out, outputOffset, _IV_And_key,
					modeCode);
			break;
		case "OFB":
			z_kmo(in, inputLength, inputOffset, out, outputOffset, _IV_And_key,
					modeCode);
			break;
		case "CFB":
			// Puts the segment size in bits 24..31 beside the decrypt bit, e.g. size 8 with
			// AES-128 encrypt gives 0x08000012.
			modeCode = (int) (modeCode | ((long) _cfbSize << 24));
			z_kmf(in, inputLength, inputOffset, out, outputOffset, _IV_And_key,
					modeCode);
			break;
		case "CTR":
			z_kmctr(in, inputLength, inputOffset, out, outputOffset, ctr,
					ctrOffset, _IV_And_key, modeCode);
			break;
		default:
			assert !true;
			break;
		}
	}

	private static void z_km(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] key_IV, int mode) {
		z_km_native(in, inputLength, inputOffset, out, outputOffset, key_IV, mode);
	}

	private static void z_kmc(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] key_IV, int mode) {
		z_kmc_native(in, inputLength, inputOffset, out, outputOffset, key_IV,
				mode);
	}

	private static void z_kmo(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] key_IV, int mode) {
		z_kmo_native(in, inputLength, inputOffset, out, outputOffset, key_IV,
				mode);
	}

	private static void z_kmf(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] key_IV, int mode) {
		z_kmf_native(in, inputLength, inputOffset, out, outputOffset, key_IV,
				mode);
	}

	private static void z_kmctr(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] ctr, int ctrOffset,
			byte[] key_IV, int mode) {
		z_kmctr_native(in, inputLength, inputOffset, out, outputOffset, ctr,
				ctrOffset, key_IV, mode);
	}

	private static void z_kmgcm(byte[] in, int inputLength, int inputOffset,
			byte[] out, int outputOffset, byte[] aad, int aadLength,
			int aadOffset, byte[] key_IV, int mode) {
		z_kmgcm_native(in, inputLength, inputOffset, out, outputOffset, aad,
				aadLength, aadOffset, key_IV, mode);
	}

	/**
	 * Performs one GCM step in Java: derives the hash subkey by encrypting a zero block with z_km,
	 * feeds AAD and ciphertext to z_kimd through a 32-byte ghash block, and encrypts data with
	 * z_kmctr using counters built from J0. Non-final calls save the hash state in params; a final
	 * call hashes the lengths and writes the tag.
	 */
	private static void z_gcmWithKMCTR(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] aad,
			int aadLength, int aadOffset, byte[] params, int mode) {

		int blockSize = 16;
		boolean finalUpdate = (mode & 0x100) != 0;
		boolean LastAAD = (mode & 0x200) != 0;
		boolean _modeIsEncrypt = (mode & 0x80) == 0;
		// The low seven bits are the function code, reused for z_km and z_kmctr below; 20 means a
		// 32-byte key, 19 a 24-byte key and anything else 16 bytes.
		int fc = mode & 0x7f;
		int _keyLengthBytes = ((fc == 20) ? 32 : ((fc == 19) ? 24 : 16));
		byte[] hashSubkey = new byte[16];
		byte[] zeros = new byte[16];
		byte[] hashSubkeyParamBlock = new byte[_keyLengthBytes];
		System.arraycopy(params, AESGCMParams.keyOffset, hashSubkeyParamBlock,
				0, _keyLengthBytes);
		z_km(zeros, 16, 0, hashSubkey, 0, hashSubkeyParamBlock, fc);

		// Bytes 0..15 carry the running hash restored from params and bytes 16..31 the hash
		// subkey.
		byte[] ghashParamBlock = new byte[32];
		System.arraycopy(hashSubkey, 0, ghashParamBlock, 16, 16);
		// restore the running hash state into the ghash parameter block
		System.arraycopy(params, AESGCMParams.tagOffset, ghashParamBlock, 0, 16);

		// Whole 16-byte AAD blocks are hashed directly; e.g. 20 bytes of AAD hash 16 and leave 4
		// at offset 16.
		if (aadLength >= 16) {
			int len = aadLength - aadLength % 16;
			JITFullHardwareDigest.z_kimd(aad, len, aadOffset, ghashParamBlock, 65);
			aadLength -= len;
			aadOffset += len;
		}
		// A partial AAD block is zero-padded to 16 bytes, which fits only the last AAD call.
		if (aadLength > 0) {
			assert (LastAAD);
			byte[] lastAAD = new byte[16];
			System.arraycopy(aad, aadOffset, lastAAD, 0, aadLength);
			JITFullHardwareDigest.z_kimd(lastAAD, 16, 0, ghashParamBlock, 65);
		}

		// Reads the stored counter big-endian from bytes 12..15 and steps past it, since the
		// stored value is the last one already used.
		int startIndex = AESGCMParams.counterValueOffset;
		int counter = params[startIndex++] & 0xff;
		counter = (counter << 8) + (params[startIndex++] & 0xff);
		counter = (counter << 8) + (params[startIndex++] & 0xff);
		counter = (counter << 8) + (params[startIndex++] & 0xff);
		counter++;

		int numCompleteBlk = inputLength / 16;
		byte[] gctrParamblock = hashSubkeyParamBlock;

		if (numCompleteBlk > 0) {
			// Each counter block is the first 12 bytes of J0 plus a 4-byte big-endian counter;
			// with stored counter 1 and three blocks the counters are 2, 3 and 4.
			byte[] counters = new byte[numCompleteBlk * 16];

			for (int i = 0; i < numCompleteBlk; i++) {
				System.arraycopy(params, AESGCMParams.J0Offset, counters, i * 16, 12);
				AESGCMParams.putInttoByteArray(counter, counters, (i + 1) * 16 - 4);
				counter++;
			}
			// Saves the last counter used (4 in the example) so a later call resumes at 5.
			System.arraycopy(counters, counters.length - 4, params,
					AESGCMParams.counterValueOffset, 4);

			// The hash covers ciphertext; when decrypting that is the input, hashed before z_kmctr
			// so the result stays right even if out shares storage with in.
			if (!_modeIsEncrypt)
				JITFullHardwareDigest.z_kimd(in, numCompleteBlk * 16, inputOffset,
						ghashParamBlock, 65);

			z_kmctr(in, numCompleteBlk * 16, inputOffset, out, outputOffset,
					counters, 0, gctrParamblock, fc);

			// When encrypting, the ciphertext exists only after z_kmctr, so hashing follows it.
			if (_modeIsEncrypt)
				JITFullHardwareDigest.z_kimd(out, numCompleteBlk * 16, outputOffset,
						ghashParamBlock, 65);

			inputOffset += numCompleteBlk * 16;
			inputLength -= numCompleteBlk * 16;
			outputOffset += numCompleteBlk * 16;
		}

		// process the left data and padding
		byte[] lastCounterCiphered = new byte[16];
		// A trailing partial block uses one more counter encrypted with z_km; only the leading
		// bytes of that keystream that are needed get XORed.
		if (inputLength > 0) {
			assert (finalUpdate);
			byte[] lastCounter = new byte[16];
			System.arraycopy(params, AESGCMParams.J0Offset, lastCounter, 0, 12);
			lastCounter[12] = (byte) (counter >> 24);
			lastCounter[13] = (byte) (counter >> 16);
			lastCounter[14] = (byte) (counter >> 8);
			lastCounter[15] = (byte) counter;
			z_km(lastCounter, 16, 0, lastCounterCiphered, 0,
					gctrParamblock, fc);

			// Decryption defers its XOR until after the final hash, which must still read the
			// ciphertext from in.
			if (_modeIsEncrypt) {
				for (int i = 0; i < inputLength; i++) {
					out[outputOffset + i] = (byte) (in[inputOffset + i] ^ lastCounterCiphered[i]);
				}
			}

		}

		// final update: hash the lengths and compute the tag
		if (finalUpdate) {
			// The final hash input is the zero-padded partial block, if any, followed by the 16
			// length bytes at TAADLOffset; 5 leftover bytes give 32 bytes, none give 16.
			int len = inputLength > 0 ? 32 : 16;
			int offset = _modeIsEncrypt ? outputOffset : inputOffset;
			byte[] input = _modeIsEncrypt ? out : in;
			byte[] lastCiphered = new byte[len];
			if (inputLength > 0)
				System.arraycopy(input, offset, lastCiphered, 0, inputLength);
			// append the AAD and ciphertext lengths
			System.arraycopy(params, AESGCMParams.TAADLOffset, lastCiphered,
					len - 16, 16);
			JITFullHardwareDigest.z_kimd(lastCiphered, len, 0, ghashParamBlock, 65);
			// z_kmctr with J0 as the counter encrypts J0 and XORs it with the hash, writing the
			// 16-byte tag at tagOffset.
			z_kmctr(ghashParamBlock, 16, 0, params, AESGCMParams.tagOffset,
					params, AESGCMParams.J0Offset, gctrParamblock, fc);
		} else {
			// update hashing state
			System.arraycopy(ghashParamBlock, 0, params,
					AESGCMParams.tagOffset, 16);
		}

		// The deferred decryption XOR for the partial block, done only after its ciphertext has
		// been hashed.
		if (inputLength > 0 && !_modeIsEncrypt) {
			for (int i = 0; i < inputLength; i++) {
				out[outputOffset + i] = (byte) (in[inputOffset + i] ^ lastCounterCiphered[i]);
			}
		}

	}

	private static native void z_km_native(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] key_IV,
			int mode);

	private static native void z_kmc_native(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] key_IV,
			int mode);

	private static native void z_kmo_native(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] key_IV,
			int mode);

	private static native void z_kmf_native(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] key_IV,
			int mode);

	private static native void z_kmctr_native(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] ctr,
			int ctrOffset, byte[] key_IV, int mode);

	private static native void z_kmgcm_native(byte[] in, int inputLength,
			int inputOffset, byte[] out, int outputOffset, byte[] aad,
			int aadLength, int aadOffset, byte[] key_IV, int mode);

	/**
	 * Each query fills a 16-byte bitmap in which bit k, counted from the most significant bit of
	 * byte 0, is read as support for mode code k.
	 */
	private static native void z_km_supported(byte[] supported);

	private static native void z_kmc_supported(byte[] supported);

	private static native void z_kmo_supported(byte[] supported);

	private static native void z_kmf_supported(byte[] supported);

	private static native void z_kmctr_supported(byte[] supported);

	private static native void z_kmgcm_supported(byte[] supported);

	/**
	 * Byte offsets into _AESGCMParameterBlock used by init, cipherFinal, getTag and
	 * z_gcmWithKMCTR.
	 */
	private static class AESGCMParams {

		static byte flag;
		final static int counterValueOffset = 12;
		final static int tagOffset = 16;
		final static int tagSize = 16;
		final static int hashSubkeyOffset = 32;
		final static int TAADLOffset = 48;
		final static int TPCLOffset = 56;
		final static int J0Offset = 64;
		final static int keyOffset = 80;
		final static int parameterBlockSize = 80;

		/**
		 * Big-endian write of four bytes, e.g. 0x01020304 becomes 01 02 03 04 from startIndex.
		 */
		public static void putInttoByteArray(int number, byte[] bArray,
				int startIndex) {
			bArray[startIndex] = (byte) (number >>> 24);
			bArray[startIndex + 1] = (byte) (number >>> 16);
			bArray[startIndex + 2] = (byte) (number >>> 8);
			bArray[startIndex + 3] = (byte) number;
		}

		/**
		 * Big-endian write of eight bytes; cipherFinal puts the two length values at 48 and 56,
		 * and updateJ0 puts the IV bit length at the end of its last block.
		 */
		public static void putLongtoByteArray(long number, byte[] bArray,
				int startIndex) {
			bArray[startIndex] = (byte) (number >>> 56);
			bArray[startIndex + 1] = (byte) (number >>> 48);
			bArray[startIndex + 2] = (byte) (number >>> 40);
			bArray[startIndex + 3] = (byte) (number >>> 32);
			bArray[startIndex + 4] = (byte) (number >>> 24);
			bArray[startIndex + 5] = (byte) (number >>> 16);
			bArray[startIndex + 6] = (byte) (number >>> 8);
			bArray[startIndex + 7] = (byte) (number);
		}

		public static void dump(byte[] params) {
			for (int i = 0; i < params.length; i++) {
				System.out.printf("%x\t", params[i]);
				if (i % 8 == 7)
					System.out.println();
			}
		}

	}

	/**
	 * Writes J0 at J0Offset: a 12-byte IV is followed by a 32-bit value 1, while any other IV
	 * length is hashed with the subkey. It runs before init copies the key into the block, so the
	 * key is passed in.
	 */
	private void updateJ0( byte[] key, byte[]IV){

		byte[] J = new byte[_blockSize];
		int blockSize = _blockSize;
		// Function code from the key length: 16 bytes give 18, 24 give 19, anything else 20.
		int fc = (key.length == 16 ? 18 : (key.length == 24 ? 19 : 20));
		if(IV.length ==12) {
			J[_blockSize-1] = 1;
			System.arraycopy(IV, 0, J, 0, IV.length);
		}else{
			int ivLength = IV.length;
			int offset = 0;
			byte[] hashSubkey = new byte[blockSize];
			byte[] zeros = new byte[blockSize];
			byte[] hashSubkeyParamBlock = new byte[_keyLengthBytes];
			System.arraycopy(key, 0, hashSubkeyParamBlock, 0,_keyLengthBytes);
			z_km(zeros, blockSize, 0, hashSubkey, 0,hashSubkeyParamBlock, fc);
			
			/* Set default to zero ghash in init step. */
			byte[] ghashParamBlock = new byte[2*blockSize];
			System.arraycopy(hashSubkey, 0, ghashParamBlock, blockSize, blockSize);
			// Example: a 20-byte IV hashes its first 16 bytes here and leaves 4 at offset 16.
			if (ivLength >= blockSize) {
				int len = ivLength - (ivLength % blockSize);
				JITFullHardwareDigest.z_kimd(IV, len, offset, ghashParamBlock, 65);
				ivLength = ivLength - len;
				offset += len;
			}
			byte[] lastIV = null;
			// The 4 leftover bytes start a 32-byte block whose last 8 bytes get the IV length in
			// bits, 160 for 20 bytes; an IV filling whole blocks needs only a 16-byte length
			// block.
			if (ivLength > 0) {
				lastIV = new byte[2 * blockSize];
				System.arraycopy(IV, offset, lastIV, 0, ivLength);

			} else {
				// Use the temporary buffer for the computation
				lastIV = new byte[blockSize];
			}
			AESGCMParams.putLongtoByteArray(IV.length * 8, lastIV,
					lastIV.length - 8);
			JITFullHardwareDigest.z_kimd(lastIV, lastIV.length, 0, ghashParamBlock, 65);
			System.arraycopy(ghashParamBlock, 0, J, 0, blockSize);
		}
		System.arraycopy(J, 0, _AESGCMParameterBlock, AESGCMParams.J0Offset, J.length);
	}
	



	/**
	 * Maps a mode name to its template table for getCrypto and isSupportedByHardware.
	 */
	private static final Map<String, JITFullHardwareCrypt[]> supportedCiphers = new HashMap<>();
	static {
		supportedCiphers.put("GCM", supportedGCMCipher);
		supportedCiphers.put("ECB", supportedECBCipher);
		supportedCiphers.put("CBC", supportedCBCCipher);
		supportedCiphers.put("CFB", supportedCFBCipher);
		supportedCiphers.put("CTR", supportedCTRCipher);
		supportedCiphers.put("OFB", supportedOFBCipher);

		// Only s390 and s390x allocate the bitmaps and query native support; x86 and amd64 become
		// xseries and any other architecture pseries.
		if (JITAESCryptInHardware.osArch.equals("s390x")
				|| JITAESCryptInHardware.osArch.equals("s390")) {
			hardware = hw.zseries;
			supportedECB = new byte[16];
			supportedCBC = new byte[16];
			supportedOFB = new byte[16];
			supportedCFB = new byte[16];
			supportedCTR = new byte[16];
			supportedGCM = new byte[16];
			// Any value of DISABLEKMA, even an empty one, turns off hardware GCM, so cipherFinal
			// uses z_gcmWithKMCTR unless FORCEKMA is set.
			final String disableKMA = System.getenv("DISABLEKMA");
			hardwareGCMSupport = disableKMA == null ? true : false;

			z_km_supported(supportedECB);
			z_kmc_supported(supportedCBC);
			z_kmo_supported(supportedOFB);
			z_kmf_supported(supportedCFB);
			z_kmctr_supported(supportedCTR);
			z_kmgcm_supported(supportedGCM);
		} else if (JITAESCryptInHardware.osArch.equals("x86")
				|| JITAESCryptInHardware.osArch.equals("amd64")) {
			hardware = hw.xseries;
		} else {
			hardware = hw.pseries;
		}
	}
	
	



}
