package com.ibm.collaboration.realtime.util;

/**
 * This class is used for encoding/decoding resource IDs whose characters
 * do not fit within a RDN (relative distinguished name).
 * Since we need to support encoding/decoding older and new scenarios, we need to support
 * encoding/decoding using old or new code sequences.
 * The new and old encode/decode calls provide this functionality.
 *
 */
public class EncoderDecoder
{
    
    // Note: Add more delims as we learn about them. The behaviour is the SAME during
    // encode or decode processes and we don't support double encoding.
    private static final String[] delims = { "%", "/", "\\", ":", "<", ">", "?", "#",
            "[", "]", "$", "!", "&", "\"", "*" };
    /**
     * The entries in each replacement table must line up by index with delims; a replacement for
     * delims[i] must sit at index i.
     */
    private static final String[] replsOld = { "%25", "%2f", "%5c", "%3a", "%3c", "%3e",
            "%3f", "%23", "%5b", "%5d", "%24", "%21", "%26", "%22", "*" };
    /**
     * Every new-style code is four characters, wrapping the hex in 'x', so "a/b" becomes "ax2fxb".
     */
    private static final String[] replsNew = { "x25x", "x2fx", "x5cx", "x3ax", "x3cx", "x3ex",
        "x3fx", "x23x", "x5bx", "x5dx", "x24x", "x21x", "x26x", "x22x", "x2ax" };
    /**
     * Underscore encoding cannot be reversed, which is why no matching decode method exists.
     */
    private static final String[] replsUnd = { "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_", "_" };

    public static String encodeOld(String source)
    {
        return encodeSrcRepls(source, replsOld);
    }

    public static String encodeNew(String source)
    {
        return encodeSrcRepls(source, replsNew);
    }
    
    /**
     * This encoder replaces every delimiter with an underscore.
     * 
     * @param source
     *            - resource to encoded
     * @return - return a string with _ substitution format.
     */
    public static String encodeUnd(String source)
    {
        return encodeSrcRepls(source, replsUnd);
    }
    
    private static String encodeSrcRepls(String source, String[] repls)
    {
        int repl_len = repls[0].length();
        
        StringBuffer ret = new StringBuffer(source);
        
        // "%" comes first so that the '%' characters added by later old-style codes are not
        // encoded again.
        for(int i=0;i<delims.length;i++)
        {
            String delim = delims[i];        
            int find = ret.indexOf(delim);
            while(find!=-1)
            {
                ret.deleteCharAt(find);
                ret.insert(find, repls[i]);        
                
                // The search resumes after the text just inserted, so that inserted text is never
                // searched again.
                find = ret.indexOf(delim, find+repls[i].length());
            }
        }
        return ret.toString();
    }
    
    public static String decodeOld(String source)
    {
        return decodeSrcRepls(source, replsOld);
    }
    
    public static String decodeNew(String source)
    {
        return decodeSrcRepls(source, replsNew);
    }
    
    public static String decodeUnk(String source)
    {
        // try the old sequences first, fall back to the new ones if nothing changed
        String ret = decodeSrcRepls(source, replsOld);
        // Old-style decoding is tried first; if it leaves the string unchanged, the new-style
        // codes are tried on the original string.
        if(ret.equals(source))
        {
            ret = decodeSrcRepls(source, replsNew);
        }
        return ret;
    }
        
    private static String decodeSrcRepls(String source, String[] repls)
    {
        int repl_len = repls[0].length();
        
        StringBuffer ret = new StringBuffer(source);
        
        for(int i=repls.length-1;i>=0;i--)
        {
            String delim = repls[i];        
            int find = ret.indexOf(delim);
            while(find!=-1)
            {
                ret.delete(find, find+repls[i].length());
                ret.insert(find, delims[i]);
                
                // The search resumes one past the delimiter just written back, so that delimiter
                // is not matched again.
                find = ret.indexOf(delim, find+1);
            }
        }
        return ret.toString();
    }
}
