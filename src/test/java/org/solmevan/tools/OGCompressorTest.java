/*
 * Tests OGCompressor's directory mode end to end. Each test writes source files with fixed
 * modification times into a temporary folder, runs main with "-dir", the source path and the
 * destination path, then reads the destination tree back. The tests check that scripts and style
 * sheets are minified into the same relative paths, other files and unparsable scripts produce no
 * output, outputs take their source's time, and a second run rewrites only the copies whose time
 * differs from their source.
 */
package org.solmevan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OGCompressorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets a fixed modification time after writing so the compressor's time comparison gives the
	 * same result on every run.
	 */
	private static File write(final File file, final String text, final long time) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		file.setLastModified(time);
		return file;
	}

	private static String read(final File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private void run(final File src, final File dest) {
		OGCompressor.main(new String[] { "-dir", src.getPath(), dest.getPath() });
	}

	@Test
	public void minifiesScriptsAndStyleSheetsIntoMirroredFolders() throws IOException {
		final File src = tmp.newFolder("src");
		final File dest = new File(tmp.getRoot(), "dest");
		write(new File(src, "app.js"), "// note\nfunction add(first, second) {\n    var total = first + second;\n    return total;\n}\nvar x = add(1, 2);\n", 1500000000000L);
		write(new File(src, "sub/Style.CSS"), "body {\n  color: #ffffff;\n  margin: 0px;\n}\n", 1500000001000L);
		write(new File(src, "notes.txt"), "text\n", 1500000002000L);

		run(src, dest);

		// The comment and whitespace are dropped and the parameters and local are renamed, while
		// the top-level names add and x keep theirs.
		assertEquals("function add(c,a){var b=c+a;return b}var x=add(1,2);", read(new File(dest, "app.js")));
		// The upper-case extension is still treated as a style sheet, #ffffff shortens to #fff and
		// 0px to 0.
		assertEquals("body{color:#fff;margin:0}", read(new File(dest, "sub/Style.CSS")));
		assertFalse(new File(dest, "notes.txt").exists());
		assertEquals(1500000000000L, new File(dest, "app.js").lastModified());
		assertEquals(1500000001000L, new File(dest, "sub/Style.CSS").lastModified());
	}

	@Test
	public void redoesOnlyCopiesWhoseSourceTimeDiffersAndSkipsBrokenScripts() throws IOException {
		final File src = tmp.newFolder("src");
		final File dest = new File(tmp.getRoot(), "dest");
		final File same = write(new File(src, "same.css"), "a { color: red; }\n", 1500000000000L);
		final File changed = write(new File(src, "changed.css"), "b { color: red; }\n", 1500000000000L);
		write(new File(src, "broken.js"), "function (\n", 1500000000000L);
		write(new File(src, "good.js"), "var good = 1;\n", 1500000000000L);

		run(src, dest);

		assertFalse(new File(dest, "broken.js").exists());
		assertEquals("var good=1;", read(new File(dest, "good.js")));

		// a copy as new as its source is left alone, one whose source time changed is redone
		write(new File(dest, "same.css"), "kept", same.lastModified());
		write(new File(dest, "changed.css"), "stale", changed.lastModified());
		// The source moves from 1500000000000 to 1600000000000, so it no longer matches the stale
		// copy's time and that copy must be redone.
		write(changed, "i { color: blue; }\n", 1600000000000L);

		run(src, dest);

		assertEquals("kept", read(new File(dest, "same.css")));
		assertEquals("i{color:blue}", read(new File(dest, "changed.css")));
		assertEquals(1600000000000L, new File(dest, "changed.css").lastModified());
	}
}
