package com.lanlenix.core.util;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class provides convenience functions for ZIP compression and
 * decompression.
 */
public class ZipUtils {
	/**
	 * Updates a ZIP file by adding all files in the specified list to the
	 * ZIP, each stored under its file name without the path. Missing files are
	 * skipped. The ZIP is rewritten through a temporary file
	 * "zipFileName.keep", which then replaces the original ZIP.
	 * 
	 * @param zipFileName
	 * @param fileList
	 * @return Number of added files.
	 * @throws IOException
	 */
	public static int updateZip(String zipFileName, List<String> fileList)
			throws IOException {
		boolean debugFlag = MessageBundle.debugFlag;
		int uncompressedFiles = 0;
		// The input ZIP must already exist; otherwise FileNotFoundException is thrown before any
		// temporary file is created.
		ZipInputStream inZipStream = new ZipInputStream(new FileInputStream(
				zipFileName));
		ZipOutputStream outZipStream = new ZipOutputStream(new FileOutputStream(
				zipFileName + ".keep"));
		outZipStream.setLevel(Deflater.BEST_COMPRESSION);

		// first copy the old entries

		ZipEntry inZipEntry = inZipStream.getNextEntry();
		byte[] bytes = new byte[1024];
		while (inZipEntry != null) {
			// Reusing the read entry carries over its name, time, method and sizes into the output
			// ZIP.
			outZipStream.putNextEntry(inZipEntry);
			int count;
			// A ZIP entry's data ends when read() returns -1; the loop copies the whole entry in
			// 1024-byte chunks.
			while ((count = inZipStream.read(bytes)) > 0) {
				outZipStream.write(bytes, 0, count);
				if (debugFlag) {
					SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
					break;
				}
			}
			outZipStream.closeEntry();
			inZipEntry = inZipStream.getNextEntry();
			if (debugFlag)
				break;
		}
		// The input must be closed before the original file is deleted below; on some platforms an
		// open file cannot be deleted.
		inZipStream.close();

		// now the new files

		int fileListSize = fileList.size();
		for (int h = 0; h < fileListSize; ++h) {
			String filename = (String) fileList.get(h);
			FileInputStream inFileStream;
			long filedate = -1;
			try {
				File f = new File(filename);
				// Missing files are skipped and not counted, so the return value can be less than
				// the list size.
				if (f.exists() == false && debugFlag == false)
					continue;
				filedate = f.lastModified();
				inFileStream = new FileInputStream(filename);
			} catch (FileNotFoundException fnf) {
				continue;
			}

			int lastslash = filename.lastIndexOf(File.separatorChar);
			// Only the last path segment is kept, so two listed files with the same name in
			// different directories produce duplicate entry names and putNextEntry fails with a
			// ZipException.
			String storedfile = filename.substring(lastslash + 1);
			ZipEntry z = new ZipEntry(storedfile);
			z.setTime(filedate);
			// The entry time is the file's last-modified time; if the file vanished after the
			// exists() check, lastModified() gives 0.
			outZipStream.putNextEntry(z);

			int count;
			while ((count = inFileStream.read(bytes)) > 0) {
				outZipStream.write(bytes, 0, count);
				if (debugFlag)
					break;
			}
			outZipStream.closeEntry();
			inFileStream.close();
			++uncompressedFiles;
			if (debugFlag)
				break;
		}
		// The output must be closed before the old ZIP is deleted and replaced, or the central
		// directory is not yet written. The delete and rename results are not checked.
		outZipStream.close();
		(new File(zipFileName)).delete();
		(new File(zipFileName + ".keep")).renameTo((new File(zipFileName)));
		return uncompressedFiles;
	}

	/**
	 * Creates a ZIP file consisting of all the files in the specified list.
	 * This will overwrite a ZIP file if one by the same name already exists.
	 * 
	 * @param zipFileName
	 * @param fileList
	 * @return Number of compressed files.
	 * @throws IOException
	 */
	public static int compressFiles(String zipFileName, List fileList)
			throws IOException {
		boolean debugFlag = MessageBundle.debugFlag;

		int uncompressedFiles = 0;

		byte[] bytes = new byte[1024];
		ZipOutputStream outZipStream = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		outZipStream.setLevel(Deflater.BEST_COMPRESSION);

		int fileListSize = fileList.size();
		for (int h = 0; h < fileListSize; ++h) {
			String filename = (String) fileList.get(h);

			FileInputStream inFileStream;
			long filedate = -1;
			try {
				File f = new File(filename);
				if (f.exists() == false && debugFlag == false)
					continue;
				filedate = f.lastModified();
				inFileStream = new FileInputStream(filename);
			} catch (FileNotFoundException fnf) {
				continue;
			}

			// The entry is named by the full path as given, so absolute paths or drive letters end
			// up in the entry name.
			ZipEntry z = new ZipEntry(filename);
			z.setTime(filedate);
			outZipStream.putNextEntry(z);

			int count;
			while ((count = inFileStream.read(bytes)) > 0) {
				outZipStream.write(bytes, 0, count);
				if (debugFlag)
					break;
			}
			outZipStream.closeEntry();
			inFileStream.close();
			++uncompressedFiles;
			if (debugFlag)
				break;
		}
		outZipStream.close();

		return uncompressedFiles;
	}

	/**
	 * Same as {@link #compressFiles(String, List)} except the param list
	 * consists of File objects.
	 * 
	 * @param zipFileName
	 * @param fileListFileObjects
	 * @param storeOnly
	 *            if true, entries are named by the file name without the path.
	 * @throws IOException
	 * @return Number of compressed files.
	 */
	public static int compressFileObjects(String zipFileName,
			List fileListFileObjects, boolean storeOnly) throws IOException {
		boolean debugFlag = MessageBundle.debugFlag;

		int uncompressedFiles = 0;

		byte[] bytes = new byte[1024];
		ZipOutputStream outZipStream = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		outZipStream.setLevel(Deflater.BEST_COMPRESSION);

		int fileListSize = fileListFileObjects.size();
		for (int h = 0; h < fileListSize; ++h) {
			File f = (File) fileListFileObjects.get(h);
			String filename = f.getPath();

			FileInputStream inFileStream;
			long filedate = -1;
			try {
				File f2 = new File(filename);
				if (f2.exists() == false && debugFlag == false)
					continue;
				filedate = f2.lastModified();
				inFileStream = new FileInputStream(filename);
			} catch (FileNotFoundException fnf) {
				continue;
			}

			ZipEntry z = new ZipEntry(filename);
			// With storeOnly the entry name is the bare file name, so same-named files from
			// different directories collide.
			if (true == storeOnly) {
				z = new ZipEntry(f.getName());
			}
			z.setTime(filedate);
			outZipStream.putNextEntry(z);

			int count;
			while ((count = inFileStream.read(bytes)) > 0) {
				outZipStream.write(bytes, 0, count);
				if (debugFlag)
					break;
			}
			outZipStream.closeEntry();
			inFileStream.close();
			++uncompressedFiles;
			if (debugFlag)
				break;
		}
		outZipStream.close();

		return uncompressedFiles;
	}

	/**
	 * Extracts a ZIP file to the specified target directory. This will
	 * overwrite all files in the directory that have the same name as one of
	 * the uncompressed files. Entries whose target file cannot be opened are
	 * skipped.
	 * 
	 * @param zipFileName
	 * @param targetDirectory
	 * @return Number of extracted files.
	 * @throws IOException
	 *             if the ZIP file cannot be read.
	 */
	public static int extractZip(String zipFileName, String targetDirectory)
			throws IOException {
		boolean debugFlag = MessageBundle.debugFlag;
		int extractedFiles = 0;
		File targetDir = new File(targetDirectory);
		if (targetDir.exists()) {
			if (!targetDir.isDirectory()) {
			}
		}
		// The canonical base path is compared with each canonical target below, so entries using
		// ".." or absolute paths cannot write outside it.
		File baseDir = targetDir.getCanonicalFile();
		String basePath = baseDir.getPath();
		// The trailing separator stops a sibling such as "ttt2" from passing the prefix test for
		// base "ttt".
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		ZipInputStream inZipStream = new ZipInputStream(new FileInputStream(
				zipFileName));
		ZipEntry inZipEntry;

		while ((inZipEntry = inZipStream.getNextEntry()) != null) {
			String fn = inZipEntry.getName();
			// Colons are not allowed in file names, e.g. drive letters.
			String fnfixed = fn.replace(':', '_');

			// Allocate a target file, create requisite target directories.
			File targetFile = new File(baseDir, fnfixed).getCanonicalFile();
			// Entries resolving outside the target directory are skipped.
			if (!targetFile.getPath().startsWith(basePath))
				continue;
			// Entries for directories create the directory and are not counted as extracted files.
			if (inZipEntry.isDirectory()) {
				targetFile.mkdirs();
				continue;
			}
			targetFile.getParentFile().mkdirs();

			// Ready to go.
			OutputStream out = null;
			try {
				out = new FileOutputStream(targetFile);
			} catch (FileNotFoundException fnf) {
				// An unopenable target is skipped and not counted; the loop moves on with
				// getNextEntry, which discards the unread entry data.
				continue;
			}
			byte[] bytes = new byte[1024];
			int count;
			while ((count = inZipStream.read(bytes)) > 0) {
				out.write(bytes, 0, count);
				if (debugFlag)
					break;
			}
			out.close();
			++extractedFiles;
			if (debugFlag)
				break;
		}
		inZipStream.close();
		return extractedFiles;
	}

	/**
	 * Paths below are examples for a Windows system; missing files are skipped by compressFiles.
	 */
	public static void runDemo(String args[]) {
		Vector fileList = new Vector();
		fileList.add("C:\\AUTOEXEC.BAT");
		fileList.add("C:/CONFIG.SYS");
		fileList.add("C:\\WINDOWS\\notepad.exe");

		try {
			int filesCompressed = compressFiles("outfile.zip", fileList);
			System.out.println(filesCompressed + " files compressed");
			int filesUncompressed = extractZip("outfile.zip", "ttt");
			System.out.println(filesUncompressed + " files uncompressed");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		System.out.println("Done");

	}
}
