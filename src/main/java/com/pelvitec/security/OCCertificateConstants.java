/*
 * Holds constants for creating and checking a local certificate authority. They cover flags for
 * which certificate errors to ignore, key and signature algorithm names, validity spans in
 * milliseconds, distinguished names, keystore settings, and file paths under the home directory
 * reported by Configuration. The private constructor prevents instances. The path constants are
 * computed once when the class loads, so Configuration must be able to report its home path by
 * then.
 */
package com.pelvitec.security;

import com.pelvitec.asimov.install.Configuration;

import java.io.File;

public final class OCCertificateConstants
{
	
	private OCCertificateConstants ( )
	{

	}

	/*
	 * Just a quick check for bogus certificates: matches names mentioning SEVEN or AdClear.
	 */
	public static final String STRANGE_CERTS_REGEXP = "(.*)((SEVEN|Seven)( Networks)?)(.*)|(.*)Ad.?Clear(.*)";


	/**
	 * The values 1, 2 and 4 are distinct bits, so they can be OR-ed together; -1 has every bit set
	 * and therefore covers all of them as a mask.
	 */
	public static final int OC_IGNORE_ALL_CERTIFICATE_EXCEPTIONS = -1;

	public static final int OC_CHECK_ALL_CERTIFICATE_EXCEPTIONS = 0;

	public static final int OC_IGNORE_CERTIFICATE_AUTHORITY_EXCEPTIONS = 1;

	public static final int OC_IGNORE_CERTIFICATE_NOT_YET_VALID_EXCEPTION = 2;

	public static final int OC_IGNORE_CERTIFICATE_EXPIRED_EXCEPTION = 4;

	public static final int RSA_KEY_SIZE = 1024;

	/**
	 * These are milliseconds with 365-day years and no leap days. The l suffixes keep each product
	 * in long, since 25 years is about 7.9e11 ms and would overflow int.
	 */
	public static final long YEARS_25 = 25l * 365l * 24l * 3600l * 1000l;

	public static final long DAYS_365 = 365l * 24l * 3600l * 1000l;

	public static final long DAYS_1 = 24l * 3600l * 1000l;

	public static final String ROOT_DN = "C=US, O=SEVEN Networks Inc., OU=AdClear Primary Certificate";

	public static final String UNTRUSTED_ROOT_DN =  "C=US, O=SEVEN Networks Inc., OU=Untrusted Certificate";

	public static final String SIG_ALG_SHA_1 = "SHA1WithRSA";

	public static final String KP_ALG_RSA = "RSA";

	public static final String PROV_TYPE_BC = "BC";

	public static final char[] DEFAULT_KS_PWD = "changeit".toCharArray();

	public static final char[] EMPTY_PWD = "".toCharArray();

	public static final String KEYSTORE_TYPE_BKS = "BKS";

	/**
	 * The trailing separator lets the file names below be appended directly to this path.
	 */
	public static final String OC_HOME_PATH = Configuration.getOCHomePath ( ) + File.separator;

	public static final String OC_CA_PRIVATE_KEY_NAME = "private.key";

	public static final String OC_CA_PRIVATE_KEY_PATH = OCCertificateConstants.OC_HOME_PATH + OCCertificateConstants.OC_CA_PRIVATE_KEY_NAME;

	public static final String OC_CA_PUBLIC_KEY_NAME = "public.key";

	public static final String OC_CA_PUBLIC_KEY_PATH = OCCertificateConstants.OC_HOME_PATH + OCCertificateConstants.OC_CA_PUBLIC_KEY_NAME;

	public static final String OC_CA_CERTIFICATE_FILE_NAME = "adclear.crt";

	public static final String OC_CA_CERTIFICATE_FILE_PATH = OCCertificateConstants.OC_HOME_PATH + OCCertificateConstants.OC_CA_CERTIFICATE_FILE_NAME;


	public static final String OC_ROOT_ALIAS = "ocroot";

}
