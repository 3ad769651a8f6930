/*
 * Extracts a zip archive into a directory, writing only entries whose path contains "txt" and
 * returning those paths. Each entry's target is targetDir joined to the entry name by string
 * concatenation, checked by isInsideTarget and skipped if it lands outside the target directory.
 * An error on one entry is logged and extraction moves on; an error opening or reading the archive
 * ends the run and returns the paths gathered so far.
 */
package com.drarerel.ecsh.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Myzip {
	public static List<String> unZip(String zipFile, String targetDir) {
		int BUFFER = 4096; // 这里缓冲区我们使用4KB，
		String strEntry; // 保存每个zip的条目名称

		List<String> file_trees = new ArrayList<String>();

		try {
			BufferedOutputStream dest = null; // 缓冲输出流
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {
				try {
					Log.i("Unzip: ", "=" + entry);
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();

					// Plain concatenation: targetDir needs a trailing separator, or "out" +
					// "a.txt" gives "outa.txt" beside the directory.
					File entryFile = new File(targetDir + strEntry);
					if (!isInsideTarget(targetDir, entryFile)) {
						Log.e("madan", "解压路径超出目标目录~" + strEntry);
						continue;
					}
					// Parent folders are created before the type filter, so skipped entries still
					// leave their directories behind.
					File entryDir = new File(entryFile.getParent());
					if (!entryDir.exists()) {
						entryDir.mkdirs();
					}
					// 这里只解压 txt 类型
					if (entryFile.toString().indexOf("txt") > -1) {
						// Recorded before writing, so the path stays in the list even if writing
						// it then fails.
						file_trees.add(entryFile.toString());
					} else {
						continue;
					}
					
					FileOutputStream fos = new FileOutputStream(entryFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					// Reads to the end of the current entry; getNextEntry then moves on to the
					// next one.
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();

					try {
						fos.flush();
						fos.close();
					} catch (Exception e) {
						Log.e("madan", "妈蛋的异常~" + e.getMessage());
					}
				} catch (Exception e) {
					Log.e("madan", "解压异常~" + e.getMessage());
					e.printStackTrace();
					try {
						if (dest != null)
							dest.close();
					} catch (Exception e2) {
					}
				}

			}
			zis.close();

		} catch (Exception e) {
			Log.e("madan", "未知异常~" + e.getMessage());
			e.printStackTrace();
		}

		return file_trees;
	}

	private static boolean isInsideTarget(String targetDir, File entryFile) throws IOException {
		File base;
		if (targetDir.length() == 0) {
			base = new File(".");
		} else if (targetDir.endsWith("/") || targetDir.endsWith(File.separator)) {
			base = new File(targetDir);
		} else {
			// Without a trailing separator the joined paths land beside targetDir, so its parent
			// is the base: "/data/out" gives base "/data".
			base = new File(targetDir).getAbsoluteFile().getParentFile();
		}
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps "/data/out2/x" from passing as inside "/data/out".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// Canonical paths resolve ".." and links, so "../x.txt" under "/data/out/" becomes
		// "/data/x.txt" and is rejected.
		return entryFile.getCanonicalPath().startsWith(basePath);
	}
}
