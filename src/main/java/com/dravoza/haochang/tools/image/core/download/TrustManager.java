/*
 * Makes an SSLContext whose trust checks go to the platform's default X509 trust manager. The
 * private constructor finds that manager once, and the static factory puts the new instance into a
 * TLS context, or SSL if TLS is missing. If no default manager was found, both certificate checks
 * throw CertificateException and no issuers are accepted.
 */
package com.dravoza.haochang.tools.image.core.download;

import com.dravoza.haochang.tools.log.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManager implements javax.net.ssl.TrustManager,X509TrustManager {

	// platform trust manager that performs the real certificate checks
	private final X509TrustManager defaultTrustManager;

	private TrustManager(){  
		// Null when the platform has no X509 trust manager or the lookup fails.
		defaultTrustManager = findDefaultTrustManager();
	}  

	private static X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trust store.
			factory.init((KeyStore) null);
			for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
				// The first X509TrustManager returned is used, and any others are ignored.
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			Logger.i("TrustManager", "default TrustManager unavailable");
		}
		return null;
	}

    /** 
     * @return SSLContext, or null if neither TLS nor SSL is available
     */  
    public static SSLContext createSslContextForTrustedCertificates() {  
		final TrustManager trustManager = new TrustManager();  
  
		//Create SSL context with this trust manager
		SSLContext sslContext = null;  
		try {  
			// TLS is tried first, and "SSL" only if TLS is not available.
			sslContext = SSLContext.getInstance("TLS");  
		} catch(NoSuchAlgorithmException e) {  
			Logger.i("TrustManager", "NoSuchAlgorithmException TLS");  
			try {
				sslContext = SSLContext.getInstance("SSL");
			} catch (NoSuchAlgorithmException e1) {
				Logger.i("TrustManager", "NoSuchAlgorithmException SSL");  
				sslContext = null;
			}
		}
		if (null != sslContext) {
			try {
				// KeyManagementException is only logged here, and sslContext is returned all the
				// same.
				sslContext.init(null, new TrustManager[] { trustManager },new SecureRandom());
			} catch (KeyManagementException e) {  
				Logger.i("TrustManager", "KeyManagementException");  
			}
		}
		return sslContext;  
    }

	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType)  
			throws CertificateException {  
		// Without a default manager, every server chain is refused instead of being accepted.
		if (null == defaultTrustManager) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkServerTrusted(certs, authType);
    }  

	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType)  
			throws CertificateException {  
		if (null == defaultTrustManager) {
			throw new CertificateException("No default trust manager");
		}
		defaultTrustManager.checkClientTrusted(certs, authType);
    }  

    public boolean isClientTrusted(X509Certificate[] certs) {  
        return true;  
    }  

    public boolean isServerTrusted(X509Certificate[] certs) {  
        return true;  
    }  

    @Override
    public X509Certificate[] getAcceptedIssuers() {  
        if (null == defaultTrustManager) {
            // An empty array rather than null when no default manager exists.
            return new X509Certificate[0];
        }
        return defaultTrustManager.getAcceptedIssuers();  
    }  
}
