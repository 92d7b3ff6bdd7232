package com.galnovio.sdk.pay.net.chain;

import java.io.File;
import java.io.FileFilter;

/** The files that Utils.writeSmsInfoPayment writes: SMS payments still to post. */
public class SmsFileFilter implements FileFilter {
	public static final String PREFIX = "smspay_";

	public boolean accept(File file) {
		// Directories are skipped even when their names carry the prefix.
		return file.isFile() && file.getName().startsWith(PREFIX);
	}
}
