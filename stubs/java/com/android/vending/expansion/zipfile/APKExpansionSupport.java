/*
 * Stand-in for Google Play's APK expansion zip library (not served by any registry): a small
 * working replacement that opens the app's main and patch expansion files.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/**
	 * Opens main.<mainVersion>.<package>.obb and patch.<patchVersion>.<package>.obb from the
	 * app's OBB folder on external storage, each where it exists.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ZipResourceFile zip = new ZipResourceFile();
		zip.addPatchFile(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
		zip.addPatchFile(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
		// Returns an empty ZipResourceFile when neither file exists; the library's version returns
		// null then.
		return zip;
	}
}
