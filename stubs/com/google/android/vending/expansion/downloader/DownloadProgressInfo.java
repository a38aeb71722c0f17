// Stand-in for the APK expansion downloader's progress report (the app reads none of it).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
