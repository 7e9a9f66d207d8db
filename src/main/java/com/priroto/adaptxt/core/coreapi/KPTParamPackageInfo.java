/*
 * Carries the installed and available package lists, each with its own count, plus the package
 * directory and the id of the package to uninstall, which are request inputs.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Request and reply of the package commands.
 */
public class KPTParamPackageInfo extends KPTParamBase {

	private KPTPackage[] mInstalledPackages;
	/**
	 * Set apart from mInstalledPackages; it is not checked against that array's length.
	 */
	private int mNumInstalledPackages;
	private KPTPackage[] mAvailPackages;
	private int mNumAvailPackages;
	private String mPackageDirPath;
	private int mPkgIdToUninstall;

	public KPTParamPackageInfo(int parameterType) {
		super(parameterType);
	}

	public void setInstalledPackages(KPTPackage[] installedPackages) {
		mInstalledPackages = installedPackages;
	}

	public void setNumInstalledPackages(int numInstalledPackages) {
		mNumInstalledPackages = numInstalledPackages;
	}

	public void setAvailPackages(KPTPackage[] availPackages) {
		mAvailPackages = availPackages;
	}

	public void setNumAvailPackages(int numAvailPackages) {
		mNumAvailPackages = numAvailPackages;
	}

	/**
	 * The directory and the uninstall id can only be read here; they keep their defaults (null, 0)
	 * unless written from outside this class.
	 */
	public String getPackageDirPath() {
		return mPackageDirPath;
	}

	public int getPkgIdToUninstall() {
		return mPkgIdToUninstall;
	}
}
