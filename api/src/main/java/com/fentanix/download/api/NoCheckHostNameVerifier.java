package com.fentanix.download.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Dummy host name verifier that lets any host pass the verification step.
 *
 */
class NoCheckHostNameVerifier implements HostnameVerifier
{
	public boolean verify(String urlHostName, SSLSession session)
	{
		return true;
	}
}
