package com.ibm.jscript.debugger.comm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the lists the debugged JVM's ServerThread and JVMProxy answer with: one string holding the
 * entries, one per line.
 */
public class ArrayListUtil {

    public static ArrayList<String> stringToArrayList(String s) {
        ArrayList<String> list = new ArrayList<String>();
        if (s != null && s.length() > 0) {
            // Limit -1 keeps trailing empty entries, so an empty last value still counts; null or
            // "" gives an empty list.
            list.addAll(Arrays.asList(s.split("\n", -1)));
        }
        return list;
    }
}
