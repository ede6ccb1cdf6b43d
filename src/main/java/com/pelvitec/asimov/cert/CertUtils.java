package com.pelvitec.asimov.cert;

import android.content.Context;

import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.security.OCCertificateConstants;
import com.pelvitec.util.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Certificates for the engine's SSL filtering: the stand-in certificate the engine shows an app in
 * place of a server's, and the issuers the device trusts.
 */
public class CertUtils {
	private static final Logger logger = Logger.getLogger(CertUtils.class);

	private static X509Certificate[] acceptedIssuers = null;
	private static KeyPair untrustedRoot = null;
	private static X509Certificate untrustedRootCert = null;

	/**
	 * Makes a certificate for the subject and names of the server certificate given (DER), signed
	 * by the root CA when the server is trusted, else by an untrusted root, so the app sees the
	 * same verdict it would have seen. Returns {certificate DER, its PKCS#8 private key, issuer
	 * DER}, or null when it can't be made.
	 */
	public static Object[] generateFakeCertChain(Context context, boolean isTrust, byte[] encoded) {
		try {
			X509Certificate server = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(encoded));
			X509Certificate issuerCert;
			PrivateKey issuerKey;
			if (isTrust) {
				CACertInstaller installer = CACertInstaller.getInstance();
				installer.loadRootCACert();
				issuerCert = installer.getOCRootCert();
				issuerKey = installer.getOCRootKey();
			} else {
				synchronized (CertUtils.class) {
					if (untrustedRoot == null) {
						untrustedRoot = generateKeyPair();
						untrustedRootCert = createCertificate(OCCertificateConstants.UNTRUSTED_ROOT_DN, untrustedRoot,
								OCCertificateConstants.UNTRUSTED_ROOT_DN, untrustedRoot.getPrivate(), null);
					}
				}
				issuerCert = untrustedRootCert;
				issuerKey = untrustedRoot.getPrivate();
			}
			KeyPair keyPair = generateKeyPair();
			X509Certificate fake = createCertificate(server.getSubjectX500Principal().getName(), keyPair,
					issuerCert.getSubjectX500Principal().getName(), issuerKey, server);
			return new Object[] { fake.getEncoded(), keyPair.getPrivate().getEncoded(), issuerCert.getEncoded() };
		} catch (Exception e) {
			logger.error("generateFakeCertChain failed", e);
			return null;
		}
	}

	public static KeyPair generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(OCCertificateConstants.KP_ALG_RSA);
		generator.initialize(OCCertificateConstants.RSA_KEY_SIZE);
		return generator.generateKeyPair();
	}

	/**
	 * A certificate for subjectDn and the key pair's public key, signed with issuerKey. A root
	 * (template null) is valid for 25 years from a day ago; one made after a server certificate
	 * takes its validity and subject alternative names.
	 */
	public static X509Certificate createCertificate(String subjectDn, KeyPair keyPair, String issuerDn,
			PrivateKey issuerKey, X509Certificate template) throws Exception {
		long now = System.currentTimeMillis();
		Date notBefore = template != null ? template.getNotBefore() : new Date(now - OCCertificateConstants.DAYS_1);
		Date notAfter = template != null ? template.getNotAfter() : new Date(now + OCCertificateConstants.YEARS_25);
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuerDn),
				BigInteger.valueOf(now), notBefore, notAfter, new X500Name(subjectDn), keyPair.getPublic());
		if (template == null) {
			builder.addExtension(Extension.basicConstraints, true,
					new org.bouncycastle.asn1.x509.BasicConstraints(true));
		} else {
			byte[] san = template.getExtensionValue(Extension.subjectAlternativeName.getId());
			if (san != null) {
				builder.addExtension(Extension.subjectAlternativeName, false, GeneralNames.getInstance(
						org.bouncycastle.asn1.ASN1OctetString.getInstance(san).getOctets()));
			}
		}
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder(OCCertificateConstants.SIG_ALG_SHA_1).build(issuerKey)));
	}

	/**
	 * Reads again the issuers the device trusts, e.g. after the user installed the root CA.
	 */
	public static synchronized void reloadAcceptedIssuers() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					acceptedIssuers = ((X509TrustManager) tm).getAcceptedIssuers();
					return;
				}
			}
		} catch (Exception e) {
			logger.error("reloadAcceptedIssuers failed", e);
		}
		acceptedIssuers = new X509Certificate[0];
	}

	public static synchronized X509Certificate[] getAcceptedIssuers() {
		if (acceptedIssuers == null) {
			reloadAcceptedIssuers();
		}
		return acceptedIssuers;
	}
}
