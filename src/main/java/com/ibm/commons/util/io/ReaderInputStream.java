/*
 * Turns a reader into a byte stream: characters are read in blocks into chars and encoded into
 * bytes, which read hands out one at a time. Malformed or unmappable characters become the
 * encoding's replacement bytes instead of errors.
 */
package com.ibm.commons.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * The characters of a reader as the bytes of an encoding.
 */
public class ReaderInputStream extends InputStream {

    private final Reader reader;
    private final CharsetEncoder encoder;
    private final CharBuffer chars = CharBuffer.allocate(1024);
    private final ByteBuffer bytes = ByteBuffer.allocate(4096);
    private boolean eof;

    public ReaderInputStream(Reader reader, String encoding) {
        this.reader = reader;
        this.encoder = Charset.forName(encoding).newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Both buffers start flipped, so they are empty and in read mode.
        chars.flip();
        bytes.flip();
    }

    @Override
    public int read() throws IOException {
        while (!bytes.hasRemaining()) {
            if (eof && !chars.hasRemaining()) {
                return -1;
            }
            // compact keeps the characters the encoder left unread, such as half of a surrogate
            // pair, before more are added.
            chars.compact();
            int n = eof ? -1 : reader.read(chars);
            chars.flip();
            if (n < 0) {
                eof = true;
            }
            bytes.clear();
            encoder.encode(chars, bytes, eof);
            // The encoder is flushed only once the reader has ended and every character is
            // encoded.
            if (eof && !chars.hasRemaining()) {
                encoder.flush(bytes);
            }
            bytes.flip();
        }
        // Masking returns 0 to 255, so a byte is never mistaken for the -1 that marks the end.
        return bytes.get() & 0xFF;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
