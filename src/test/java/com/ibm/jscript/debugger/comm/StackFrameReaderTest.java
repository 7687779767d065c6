/*
 * Feeds newline-joined strings through ArrayListUtil.stringToArrayList into StackFrameReader and
 * checks how the entries group into frames.
 */
package com.ibm.jscript.debugger.comm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stack of a suspended page script, as the debugged JVM lists it: six entries a frame. */
public class StackFrameReaderTest {

    @Test
    public void framesAreReadSixEntriesEach() {
        // Per frame, the asserts read name first, source container third, source path fourth, line
        // fifth and uid sixth; the second entry is not checked.
        StackFrameReader frames = new StackFrameReader(ArrayListUtil.stringToArrayList(
            "onClick\nsrc1\ndb.nsf/page.xsp\n/page.xsp\n12\n3\n"
            + "helper\nsrc2\ndb.nsf/lib.jss\n/lib.jss\n4\n7"));
        assertEquals(2, frames.size());
        assertEquals("onClick", frames.get(0).name);
        assertEquals(12, frames.get(0).line);
        assertEquals("/lib.jss", frames.get(1).sourcePath);
        assertEquals(7, frames.get(1).uid);
        // The container "db.nsf/lib.jss" yields "db.nsf", the part before its "/".
        assertEquals("db.nsf", StackFrameReader.getNSFFromContainer(frames.get(1).sourceContainer));
        // An empty string gives no frames.
        assertEquals(0, new StackFrameReader(ArrayListUtil.stringToArrayList("")).size());
    }

    /** A short last group is skipped, the whole frames before it are read. */
    @Test
    public void truncatedFrameIsSkipped() {
        // Ten entries: one full frame of six, and the four left over are dropped.
        StackFrameReader frames = new StackFrameReader(ArrayListUtil.stringToArrayList(
            "onClick\nsrc1\ndb.nsf/page.xsp\n/page.xsp\n12\n3\nhelper\nsrc2\ndb.nsf/lib.jss\n/lib.jss"));
        assertEquals(1, frames.size());
        assertEquals("onClick", frames.get(0).name);
    }
}
