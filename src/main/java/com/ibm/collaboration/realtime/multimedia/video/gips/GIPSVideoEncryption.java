/*
 * Per-channel callbacks that transform a packet from in_bits into out_bits, using bytes_in and
 * bytes_out as counts. One encrypt/decrypt pair handles ordinary packets and a second pair handles
 * RTCP packets.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

public interface GIPSVideoEncryption {

	void 		encrypt(int channel, byte[] in_bits, 
			byte[] out_bits, int bytes_in, int  bytes_out);

	void 		decrypt(int channel, byte[] in_bits, 
			byte[] out_bits, int bytes_in, int bytes_out);

	void 		encrypt_rtcp(int channel, byte[] in_bits, 
			byte[] out_bits, int bytes_in, int  bytes_out);

	void 		decrypt_rtcp(int channel, byte[] in_bits, 
			byte[] out_bits, int bytes_in, int  bytes_out);
}
