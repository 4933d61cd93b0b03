/*
 * Trust manager whose two check methods return without throwing, so every client or server chain
 * passes, and which names no accepted issuers.
 */
package com.fentanix.download.api;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Dummy trust manager that accepts any certificate chain.
 *
 */
class TrustManager implements X509TrustManager
{
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
	{
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
}
