package com.ibm.collaboration.realtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Reading lines from the named pipe. */
public class NamedPipeTest {

    @Test
    public void fileAtPipeNameIsNeitherReadNorOverwritten() throws Exception {
        File script = new File(NamedPipe.READ_PIPE_COMMAND);
        File file = new File(System.getProperty("java.io.tmpdir"), "namedpipetest." + ProcessHandle.current().pid());
        Files.write(script.toPath(), "cat \"$1\"\n".getBytes(StandardCharsets.US_ASCII));
        script.setExecutable(true);
        Files.write(file.toPath(), "kept\n".getBytes(StandardCharsets.US_ASCII));
        try {
            List<String> lines = new ArrayList<String>();
            NamedPipe pipe = new NamedPipe("namedpipetest.");
            pipe.addListener(line -> lines.add(line));
            assertTrue(pipe.startReading());
            Thread.sleep(500);
            pipe.stopReading();
            assertEquals("[]", lines.toString());
            assertEquals("kept\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
        } finally {
            script.delete();
            file.delete();
        }
    }
}
