/*
 * Package name and byte count that OptimizationCalculate uses to split connected time.
 */
package com.pelvitec.statistic;

public class PackageFactors {
	String package_name;
	int app_bytes;

	PackageFactors(String package_name, int app_bytes) {
		this.package_name = package_name;
		this.app_bytes = app_bytes;
	}
}
