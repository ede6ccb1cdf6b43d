package com.pelvitec.asimov.install;

import android.content.Context;

import com.pelvitec.asimov.cert.CertUtils;
import com.pelvitec.security.OCCertificateConstants;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The root CA the engine signs its SSL filtering certificates with. Its key pair and certificate
 * (DER) are kept in the OC home directory and made on first use; the user installs the
 * certificate through the system's KeyChain screen (see OCEngineAdapter.installCA).
 */
public class CACertInstaller {
	private static final Logger logger = Logger.getLogger(CACertInstaller.class);

	private static final CACertInstaller instance = new CACertInstaller();

	private X509Certificate rootCert = null;
	private PrivateKey rootKey = null;

	private CACertInstaller() {
	}

	public static CACertInstaller getInstance() {
		return instance;
	}

	private static String homeFile(String name) {
		return Configuration.getOCHomePath() + File.separator + name;
	}

	public static String getCertificateFilePath() {
		return homeFile(OCCertificateConstants.OC_CA_CERTIFICATE_FILE_NAME);
	}

	/**
	 * Loads the root CA from the OC home directory, making and saving a new one when its files are
	 * missing.
	 */
	public synchronized void loadRootCACert() throws Exception {
		if (rootCert != null) {
			return;
		}
		File keyFile = new File(homeFile(OCCertificateConstants.OC_CA_PRIVATE_KEY_NAME));
		File certFile = new File(getCertificateFilePath());
		if (keyFile.exists() && certFile.exists()) {
			KeyFactory keyFactory = KeyFactory.getInstance(OCCertificateConstants.KP_ALG_RSA);
			rootKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(readFile(keyFile)));
			rootCert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(readFile(certFile)));
			logger.debug("root CA loaded");
			return;
		}
		KeyPair keyPair = CertUtils.generateKeyPair();
		X509Certificate cert = CertUtils.createCertificate(OCCertificateConstants.ROOT_DN, keyPair,
				OCCertificateConstants.ROOT_DN, keyPair.getPrivate(), null);
		writeFile(keyFile, keyPair.getPrivate().getEncoded());
		writeFile(new File(homeFile(OCCertificateConstants.OC_CA_PUBLIC_KEY_NAME)), keyPair.getPublic().getEncoded());
		writeFile(certFile, cert.getEncoded());
		rootKey = keyPair.getPrivate();
		rootCert = cert;
		logger.info("root CA created");
	}

	/**
	 * Makes sure the root CA and its certificate file exist, so the system installer and the
	 * browser installer (CACertInstallerServer) can hand it to the user.
	 */
	public void install(Context context) throws Exception {
		loadRootCACert();
		File certFile = new File(getCertificateFilePath());
		if (!certFile.exists()) {
			writeFile(certFile, rootCert.getEncoded());
		}
	}

	public synchronized X509Certificate getOCRootCert() throws Exception {
		loadRootCACert();
		return rootCert;
	}

	public synchronized PrivateKey getOCRootKey() throws Exception {
		loadRootCACert();
		return rootKey;
	}

	/**
	 * True when the device trusts this installation's root CA.
	 */
	public boolean isCACertInstalled() {
		try {
			X509Certificate root = getOCRootCert();
			for (X509Certificate issuer : CertUtils.getAcceptedIssuers()) {
				if (root.equals(issuer)) {
					return true;
				}
			}
		} catch (Exception e) {
			logger.warn("Can't check the root CA", e);
		}
		return false;
	}

	/**
	 * True when the device trusts an AdClear root CA that is not this installation's one (left by
	 * an earlier installation), so filtered connections would fail.
	 */
	public boolean isCACertInvalid() {
		if (isCACertInstalled()) {
			return false;
		}
		for (X509Certificate issuer : CertUtils.getAcceptedIssuers()) {
			if (issuer.getSubjectX500Principal().getName().matches(OCCertificateConstants.STRANGE_CERTS_REGEXP)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] readFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} finally {
			IOUtils.safeClose(in);
		}
	}

	private static void writeFile(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			IOUtils.safeClose(out);
		}
	}
}
