package com.zenvetra;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A real MP4 from res/raw copied to a file, with the duration and frame a device's retriever reads from it. */
final class ClipFiles {
	private ClipFiles() {
	}

	static File copy(File file) throws IOException {
		Files.copy(new File("src/main/res/raw/cover_drive.mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		return file;
	}
}
