/*
 * Stand-in for the MPEG audio decoder library (com.ibm.mpeg4.audio) that the voice client uses to
 * turn an MP3 file into PCM for the voice engine. This stand-in decodes what the JDK's sound API
 * reads (WAV, AU, AIFF); an MP3 file fails to open with an IOException, as no decoder is served.
 */
package com.ibm.mpeg4.audio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/** Decoded PCM (signed, little-endian) of an audio file, with its format and duration. */
public class AudioInputStream extends InputStream {
	private final javax.sound.sampled.AudioInputStream pcm;
	private final long durationMs;

	public AudioInputStream(String fileName) throws IOException {
		try {
			javax.sound.sampled.AudioInputStream in = AudioSystem.getAudioInputStream(new File(fileName));
			AudioFormat f = in.getFormat();
			AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
					f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false);
			pcm = AudioSystem.getAudioInputStream(target, in);
			durationMs = (long) (in.getFrameLength() * 1000 / f.getFrameRate());
		} catch (UnsupportedAudioFileException e) {
			throw new IOException("no decoder for " + fileName);
		}
	}

	/** Duration in milliseconds. */
	public long getDuration() {
		return durationMs;
	}

	public int getSampleRate() {
		return (int) pcm.getFormat().getSampleRate();
	}

	public int getBitsPerSample() {
		return pcm.getFormat().getSampleSizeInBits();
	}

	public int getNumChannels() {
		return pcm.getFormat().getChannels();
	}

	/** A RIFF/WAVE header for dataLength bytes of this stream's PCM. */
	public byte[] getWaveHeader(int dataLength) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(44);
		DataOutputStream out = new DataOutputStream(bytes);
		int blockAlign = getNumChannels() * getBitsPerSample() / 8;
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + dataLength));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) getNumChannels()));
		out.writeInt(Integer.reverseBytes(getSampleRate()));
		out.writeInt(Integer.reverseBytes(getSampleRate() * blockAlign));
		out.writeShort(Short.reverseBytes((short) blockAlign));
		out.writeShort(Short.reverseBytes((short) getBitsPerSample()));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataLength));
		return bytes.toByteArray();
	}

	public int read() throws IOException {
		return pcm.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return pcm.read(b, off, len);
	}

	public void close() throws IOException {
		pcm.close();
	}
}
