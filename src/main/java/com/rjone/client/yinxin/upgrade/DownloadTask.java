/*
 * Holds the service and the apk name, so that download runs on the thread DownloadService starts
 * and not on the main thread.
 */
package com.rjone.client.yinxin.upgrade;

/**
 * DownloadService's download, off the main thread.
 */
class DownloadTask implements Runnable {
	final DownloadService service;
	final String apkName;

	DownloadTask(DownloadService service, String apkName) {
		this.service = service;
		this.apkName = apkName;
	}

	@Override
	public void run() {
		service.download(apkName);
	}
}
