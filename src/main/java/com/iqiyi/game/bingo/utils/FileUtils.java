package com.iqiyi.game.bingo.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
	/**
	 * writes the content of the origin file into the target file (created if missing,
	 * truncated otherwise)
	 * 
	 * @param newFile
	 *            output target file
	 * @param originFile
	 *            input file path
	 */
	public static void writeContentFromFile(String newFile, String originFile) {
		AppLog.d("restoreFile: in, originFile=" + originFile);
		if (TextUtils.isEmpty(originFile)) {
			AppLog.e("restoreFileIfUploadFailed: originFile or json null");
			return;
		}

		// write
		FileOutputStream os = null;
		BufferedWriter bw = null;
		try {
			os = new FileOutputStream(newFile);
			bw = new BufferedWriter(new OutputStreamWriter(os));
			writeFileWithOutputStream(os, originFile);

			bw.flush();
			os.close();
			bw.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (bw != null)
					bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * write file to FileOutputStream
	 * 
	 * @param fos
	 *            outputStream
	 * @param fromFile
	 *            input filePath
	 */
	public static void writeFileWithOutputStream(FileOutputStream fos, String fromFile) {
		// fos is flushed but left open; the caller owns and closes it. Every exception is printed
		// and swallowed, so a failed copy is not reported.
		FileInputStream fis = null;
		// write file
		try {
			fis = new FileInputStream(fromFile);
			// Copies in 1024-byte chunks until read returns -1 at end of file; a 2500-byte file
			// takes writes of 1024, 1024 and 452 bytes.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			fis.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param writer
	 *            output file writer
	 * @param inputStream
	 *            inputstream with lines inside,separate by "\n"
	 */
	public static void writeLogWithFileWriter(FileWriter writer, InputStream inputStream) {
		// readLine strips line terminators, so each line is rewritten ending in \n; "\r\n" input
		// becomes "\n" and a last unterminated line gains one. The writer is neither flushed nor
		// closed here; closing br also closes inputStream.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;

		try {
			line = br.readLine();
			while (line != null) {

				writer.write(line + "\n");

				line = br.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * @param fos
	 *            output outputStream
	 * @param inputStream
	 *            inputstream with lines inside,separate by "\n"
	 */
	public static void writeLogWithFileOutputStream(FileOutputStream fos, InputStream inputStream) {
		// Lines are encoded with the platform default charset through getBytes. Both reader and
		// input stream are closed; fos stays open for the caller.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;

		try {
			line = br.readLine();
			while (line != null) {

				fos.write((line + "\n").getBytes());

				line = br.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			try {
				if (br != null)
					br.close();

				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * copy file content from one file to another
	 * 
	 * @param toFile
	 *            output file path
	 * @param fromFile
	 *            input file path
	 * @param append
	 *            true to append, false to create a new file
	 */
	public static void writeFileFromFile(String toFile, String fromFile, boolean append) {
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(fromFile);
			// With append false an existing target is truncated; a missing one is created. The
			// source is opened first, so a missing source leaves the target untouched.
			fos = new FileOutputStream(toFile, append);

			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}

			// action
			fos.flush();
			fis.close();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Runs on every path; a second close after the normal-path close has no effect.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
