/*
 * Tests two line readers. The first test puts a script at NamedPipe.READ_PIPE_COMMAND that prints
 * the file named by its first argument, puts an ordinary file at the pipe's path, and checks that
 * reading yields no lines and leaves the file as it was. The second checks that an
 * OutputWatcherThreadCopier told to finish before it starts still copies all of its stream to the
 * writer.
 */
package com.ibm.collaboration.realtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Reading lines from the named pipe and from a process's output. */
public class NamedPipeTest {

    @Test
    public void fileAtPipeNameIsNeitherReadNorOverwritten() throws Exception {
        File script = new File(NamedPipe.READ_PIPE_COMMAND);
        // The file is named from the prefix given to NamedPipe below plus this process's id, in
        // the temp directory, so it sits at the path the test treats as the pipe's.
        File file = new File(System.getProperty("java.io.tmpdir"), "namedpipetest." + ProcessHandle.current().pid());
        Files.write(script.toPath(), "cat \"$1\"\n".getBytes(StandardCharsets.US_ASCII));
        // The script is made executable so that it can be run as a command.
        script.setExecutable(true);
        Files.write(file.toPath(), "kept\n".getBytes(StandardCharsets.US_ASCII));
        try {
            List<String> lines = new ArrayList<String>();
            NamedPipe pipe = new NamedPipe("namedpipetest.");
            pipe.addListener(line -> lines.add(line));
            assertTrue(pipe.startReading());
            // Half a second gives reading time to happen before it is stopped; had the file been
            // read, "kept" would be in lines.
            Thread.sleep(500);
            pipe.stopReading();
            assertEquals("[]", lines.toString());
            assertEquals("kept\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
        } finally {
            script.delete();
            file.delete();
        }
    }

    @Test
    public void outputStillPendingWhenFinishedIsCopiedWhole() throws Exception {
        String text = "a".repeat(5000);
        StringWriter copy = new StringWriter();
        // more than one 2048-char buffer is left to read once the watcher is told to finish
        OutputWatcherThread watcher = new OutputWatcherThreadCopier(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), new PrintWriter(copy));
        watcher.setFinished();
        watcher.start();
        watcher.join(5000);
        // Line breaks the copier writes are removed before counting, so only the 5000 copied
        // characters are compared.
        assertEquals(text.length(), copy.toString().replaceAll("\\R", "").length());
    }
}
