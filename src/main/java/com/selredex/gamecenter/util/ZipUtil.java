/*
 * Streams a zip archive into a directory using one shared buffer. Each entry's canonical path is
 * checked against the canonical target root before anything is written.
 */
package com.selredex.gamecenter.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips the inner-page package.
 */
public class ZipUtil {

	/**
	 * Extracts every entry of the zip at zipPath under outDir, creating directories as needed and
	 * overwriting files already there. Entries whose path would land outside outDir (e.g.
	 * "../x") are skipped.
	 */
	public static void UnZipFolder(String zipPath, String outDir) throws Exception {
		// Canonical form makes the prefix test below compare resolved paths; otherwise ".." or a
		// symlink in outDir would make valid entries fail the check.
		File outRoot = new File(outDir).getCanonicalFile();
		if (!outRoot.exists() && !outRoot.mkdirs()) {
			throw new IOException("cannot create " + outRoot);
		}
		// The trailing separator stops a sibling such as /d/pages2 from matching the root
		// /d/pages; it also means an entry that resolves to the root itself is skipped.
		String rootPrefix = outRoot.getPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(outRoot, entry.getName()).getCanonicalFile();
				// With root /d/pages, "a/b.html" resolves to /d/pages/a/b.html and is written,
				// while "../x" resolves to /d/x and is passed over.
				if (!target.getPath().startsWith(rootPrefix)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				// The parent is created here as well, because an archive may list a file without a
				// separate entry for its directory.
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					int len;
					// zis.read returns -1 at the end of the current entry, so this loop copies one
					// entry's bytes only.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Each output file is closed in finally so a write error does not leave it
					// open; the outer finally closes the archive.
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
