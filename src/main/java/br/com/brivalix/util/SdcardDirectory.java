/*
 * Gives a storage path that is checked again on each read.
 */
package br.com.brivalix.util;

import java.io.File;

public class SdcardDirectory {

	private String dSdcard;

	public String getdSdcard() {

		// Each read overwrites any value passed to the setter.
		dSdcard = checkDirectory();
		return dSdcard;
	}

	public void setdSdcard(String dSdcard) {

		this.dSdcard = dSdcard;
	}

	private String checkDirectory() {

		// Uses the external_sd folder when it exists as a directory, and otherwise falls back to
		// "/sdcard".
		File f = new File("/sdcard/external_sd");

		if (f.isDirectory()) {

			dSdcard = f.getPath();
		} else {
			dSdcard = "/sdcard";
		}

		return dSdcard;
	}

}
