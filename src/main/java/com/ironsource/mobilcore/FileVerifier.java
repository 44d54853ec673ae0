package com.ironsource.mobilcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class FileVerifier {

	/**
	 * A .zip is unpacked into dir and passes when it held at least one file; any other file
	 * passes when it is not empty.
	 */
	static boolean verify(String dir, File file) {
		if (!file.getName().endsWith(".zip")) {
			// A missing file has length 0, so it fails too.
			return file.length() > 0;
		}
		int files = 0;
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
			try {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					File out = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(out);
					byte[] buffer = new byte[8192];
					for (int n; (n = zip.read(buffer)) != -1;) {
						fos.write(buffer, 0, n);
					}
					fos.close();
					// Directory entries are not counted, so a zip that holds only folders fails.
					files++;
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			return false;
		}
		return files > 0;
	}
}
