/*
 * Checks that JSOptionsBuilder writes name: value options, quoting the value when the third
 * argument is true, and that remove deletes an option.
 */
package com.ibm.xsp.ajax.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JSOptionsBuilderTest {

    /** The options of a partial refresh call, quoted or not, and removed again. */
    @Test
    public void buildsPartialRefreshOptions() {
        JSOptionsBuilder b = new JSOptionsBuilder().add("immediate", "true", false).add("execId", "view:_id1", true);
        String s = b.toString();
        assertTrue(s, s.contains("immediate: true") && s.contains("execId: \"view:_id1\""));
        // remove returns the builder. Each remaining option is written followed by a newline.
        assertEquals("execId: \"view:_id1\"\n", b.remove("immediate").toString());
    }

    @Test
    public void nullValueOrEmptyNameIsIgnored() {
        // Neither the null value nor the empty name produces any output.
        assertEquals("", new JSOptionsBuilder().add("a", null, true).add("", "x", false).toString());
    }
}
