package com.iqiyi.game.bingo.crashreporter;

import java.io.File;

/**
 * Callbacks for detection over a data source file.
 */
public interface IDetectCallback {
	/**
	 * Data source file does not exist.
	 */
	void onFileNotExist();
	
	/**
	 * Data source file cannot be read.
	 */
	void onFileCannotRead();
	
	void onANR(File file, boolean fixed, long time);
}
