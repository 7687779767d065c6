/*
 * Adds string reads to a buffered byte stream. readString decodes one read() chunk with the
 * default charset. readLine maps each byte to the char with the same code and strips LF or CRLF
 * line endings.
 */
package com.ibm.collaboration.realtime.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedInputStreamEx extends BufferedInputStream {

    private static final int CR = 0x0D;
    private static final int LF = 0x0A;
    
    private static final int BUFF_SIZE = 200;
    
	public BufferedInputStreamEx(InputStream is) {
		super(is);
	}
	
	public BufferedInputStreamEx(InputStream is, int size) {
		super(is, size);
	}
	
	/**
	 * One read may fill fewer than size bytes; end of stream gives null and size 0 gives "".
	 */
	public String readString(int size) throws IOException{
		
		String s = null;
		
		byte bytes[] = new byte[size];
		
		int len = read(bytes);
		
		if(len >= 0) {
			s = new String(bytes, 0, len);
		}
		
		return s;
	}
	
	/**
	 * Stops at LF, CRLF or end of stream. An empty line gives null, the same as end of stream,
	 * because a line is returned only when it has characters.
	 */
	public String readLine() throws IOException {

        String line = null;
        
        StringBuffer buf = new StringBuffer(BUFF_SIZE);
		
		boolean done = false;
		while(!done)	{
			final int c = read();
			switch(c) {
			case -1:
                done = true;
				break;
			case LF:
                done = true;
				break;
			case CR:
				// DOS file? convert CR&LF -> LF				
				final int c1 = read();
				if(c1 == LF) {
					done = true;
				} else if(c1 == -1) {
					buf.append((char)c);		
					done = true;
				} else {
					buf.append((char)c);
                }
				break;
			default:
				buf.append((char)c);
				break;
			}
		}
        
        if (buf.length() > 0) {
            line = buf.toString(); 
        }
        
		return line;
	}
	
}
