// Stand-in for the Facebook SDK 3 request: there is no Facebook server here, so every request ends with an error response.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;

public class Request {
	private final Bundle parameters = new Bundle();
	private final Callback callback;

	private Request(Callback callback) {
		this.callback = callback;
	}

	public static Request newUploadVideoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
		if (!file.canRead())
			throw new FileNotFoundException(file.getPath());
		return new Request(callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	/** Answers on the main thread, as the SDK does. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCompleted(new Response(new FacebookRequestError(-1, "No Facebook server here")));
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
