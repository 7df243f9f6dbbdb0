package calbelia.mafamily.facesystem;

import android.content.pm.PackageInfo;

/**
 * A face package APK found in files/png: its path and its package info.
 */
public class FacePackage {

	private String pluginPath;
	private PackageInfo packageInfo;

	public String getPluginPath() {
		return pluginPath;
	}

	public void setPluginPath(String pluginPath) {
		this.pluginPath = pluginPath;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}
}
