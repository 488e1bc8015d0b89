/*
 * Walks a source directory tree and writes minified copies of its .js and .css files into a
 * matching destination tree, using the YUI compressor with UTF-8 on both sides. main only acts
 * when given "-dir" followed by a source and a destination. copyFile recurses through
 * subdirectories and calls exec for each file whose output timestamp differs from its input. After
 * a successful compression the output's modification time is set to the input's, so the file is
 * skipped on later runs until the source changes. Progress, warnings and errors all go to standard
 * error.
 */
package org.solmevan.tools;

import com.yahoo.platform.yui.compressor.CssCompressor;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

public class OGCompressor {

	public static void main(final String[] args) {
		// Any other argument shape silently does nothing.
		if (args.length == 3 && "-dir".equals(args[0])) {
			copyFile(new File(args[1]), new File(args[2]));
		}
	}

	private static void copyFile(final File srcDir, final File destDir) {

		// Subdirectories pass so they can be recursed into; files pass only with a .js or .css
		// ending, in any letter case.
		final File[] in = srcDir.listFiles(new FileFilter() {
			public boolean accept(final File pathname) {
				if (pathname.isDirectory())
					return true;
				final String filename = pathname.getName().toLowerCase();
				return (filename.endsWith(".js") || filename.endsWith(".css"));
			}
		});
		// listFiles returns null when srcDir is not a readable directory.
		if (in == null) {
			System.err.println("\n[ERROR] " + srcDir + "フォルダが読み込めませんでした。");
			return;
		}

		// フォルダの作成
		if (!destDir.exists() && !destDir.mkdirs()) {
			System.err.println("\n[ERROR] " + destDir + "フォルダが作成できませんでした。");
			return;
		}

		// 処理
		for (int i = 0; i < in.length; i++) {
			final File out = new File(destDir, in[i].getName());
			if (in[i].isDirectory()) {
				copyFile(in[i], out);

			} else {

				// 更新日時が異なる場合のみ圧縮する
				final long inLM = in[i].lastModified();
				// This checks inequality, not "newer", so a missing output (lastModified 0) or any
				// differing time triggers compression.
				if (inLM != out.lastModified()) {

					// The timestamp is copied only on success, so a failed file is retried on the
					// next run.
					if (exec(in[i], out))
						out.setLastModified(inLM);
				}
			}
		}

	}

	private static boolean exec(final File inFile, final File outFile) {

		boolean done = false;
		System.err.println("IN:" + inFile);
		Reader in = null;
		Writer out = null;

		try {
			final String charset = "UTF-8";
			// A value of -1 asks the compressor for no forced line breaks.
			final int linebreakpos = -1;

			in = new InputStreamReader(new FileInputStream(inFile), charset);

			final String filename = inFile.getName().toLowerCase();

			if (filename.endsWith(".js")) {

				try {
					final JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() {
						public void warning(final String message, final String sourceName, final int line, final String lineSource, final int lineOffset) {
							if (line < 0) {
								System.err.println("\n[WARNING] " + inFile + ": " + message);
							} else {
								System.err.println("\n[WARNING] " + inFile + "(" + line + ':' + lineOffset + "): " + message);
							}
							System.err.println("\t" + lineSource);
						}

						public void error(final String message, final String sourceName, final int line, final String lineSource, final int lineOffset) {
							if (line < 0) {
								System.err.println("\n[ERROR] " + inFile + ": " + message);
							} else {
								System.err.println("\n[ERROR] " + inFile + "(" + line + ':' + lineOffset + "): " + message);
							}
							System.err.println("\t" + lineSource);
						}

						// The returned exception is thrown by the parser and caught below, so a
						// syntax error makes exec return false.
						public EvaluatorException runtimeError(final String message, final String sourceName, final int line, final String lineSource, final int lineOffset) {
							error(message, sourceName, line, lineSource, lineOffset);
							return new EvaluatorException(message);
						}
					});

					// The reader is closed and nulled here so that finally does not close it a
					// second time.
					in.close();
					in = null;

					out = new OutputStreamWriter(new FileOutputStream(outFile), charset);
					// The flags are munge on, with verbose, preserve-all-semicolons and
					// disable-optimizations off.
					compressor.compress(out, linebreakpos, true, false, false, false);
					done = true;

					System.err.println("OUT:" + outFile);

				} catch (final EvaluatorException e) {
					e.printStackTrace();
				}

			} else if (filename.endsWith(".css")) {

				final CssCompressor compressor = new CssCompressor(in);
				in.close();
				in = null;

				out = new OutputStreamWriter(new FileOutputStream(outFile), charset);
				compressor.compress(out, linebreakpos);
				done = true;

				System.err.println("OUT:" + outFile);

			}

		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					// A failing close may leave output unflushed, so the file counts as not done.
					done = false;
					e.printStackTrace();
				}
			}
		}
		return done;
	}

}
