/*
 * Tests ReadFile's listing of files that need processing. For each such input file, main prints a
 * line holding the source path, a space, and the destination path. The run helper captures that
 * output and turns it into a set of lines, so the tests ignore line order.
 */
package org.solmevan.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File touch(File file, long time) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] { 'x' });
        file.setLastModified(time);
        return file;
    }

    private static Set<String> run(String... args) {
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            ReadFile.main(args);
        } finally {
            // Restoring in finally keeps later tests printing to the real console even if main
            // throws.
            System.setOut(saved);
        }
        // The \R pattern splits on any line-break sequence, so results match on every platform.
        return new HashSet<String>(Arrays.asList(buffer.toString().split("\\R")));
    }

    private static Set<String> lines(String... lines) {
        return new HashSet<String>(Arrays.asList(lines));
    }

    @Test
    public void listsFilesWhoseOutputIsMissingOrOlder() throws IOException {
        File in = tmp.newFolder("in");
        File out = tmp.newFolder("out");
        File fresh = touch(new File(in, "fresh.txt"), 1500000000000L);
        touch(new File(in, "current.txt"), 1500000000000L);
        touch(new File(out, "current.txt"), 1500000000000L);
        touch(new File(in, "backup/old.txt"), 1500000000000L);

        // current.txt has an output with the same time and is not listed, and nothing is expected
        // for backup/old.txt even though its output is missing.
        assertEquals(lines(fresh + " " + new File(out, "fresh.txt")), run(in.getPath(), out.getPath()));
    }

    @Test
    public void swapsSuffixesWithoutRegardToCase() throws IOException {
        File in = tmp.newFolder("in");
        File out = new File(tmp.getRoot(), "out");
        File upper = touch(new File(in, "sub/A.TXT"), 1500000000000L);
        touch(new File(in, "sub/style.css"), 1500000000000L);

        // The extra arguments swap ".txt" for ".md", matching A.TXT regardless of case, while
        // style.css has no matching suffix and is not listed.
        assertEquals(lines(upper + " " + new File(out, "sub/A.md")), run(in.getPath(), out.getPath(), ".txt", ".md"));
    }
}
