// Stand-in for the APK expansion zip library: finds the main/patch expansion files in <external storage>/Android/obb/<package>.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
	/** Null when neither file is there; a patch file's entries replace the main file's. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		List<File> files = new ArrayList<File>();
		if (mainVersion > 0)
			files.add(new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, mainVersion))));
		if (patchVersion > 0)
			files.add(new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, false, patchVersion))));
		ZipResourceFile zip = null;
		for (File f : files)
			if (f.isFile()) {
				if (zip == null)
					zip = new ZipResourceFile();
				zip.addPatchFile(f);
			}
		return zip;
	}
}
