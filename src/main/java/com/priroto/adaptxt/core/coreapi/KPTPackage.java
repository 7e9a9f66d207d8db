/*
 * Holds one package's id, name and component list, each filled in by its own setter.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * One installed or available package and its components.
 */
public class KPTPackage {

	private int mPackageId;
	private String mPackageName;
	/**
	 * This count is stored apart from the components array; nothing here keeps the two equal.
	 */
	private int mNumComponents;
	private KPTPackageComponentInfo[] mComponents;

	public void setPackageId(int packageId) {
		mPackageId = packageId;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public void setNumComponents(int numComponents) {
		mNumComponents = numComponents;
	}

	public void setComponents(KPTPackageComponentInfo[] components) {
		mComponents = components;
	}
}
