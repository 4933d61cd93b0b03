/*
 * Builds a connection to the server's clientDownload endpoint by appending the request arguments
 * to the configured connection string. Non-HTTPS connections are returned unopened. For HTTPS
 * without certificate validation it installs a custom trust manager and a host name verifier that
 * accepts every host, then connects at once, trying TLS, TLSv1.1, TLSv1.2 and SSL in turn until
 * one connect succeeds.
 */
package com.fentanix.download.api;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * The ConnectionManager knows how to build HTTP(s) connections with the 
 * appropriate SSL settings. 
 *
 */
class ConnectionManager
{

	/**
	 * Returns null rather than throwing when a non-IO exception occurs, such as
	 * NoSuchAlgorithmException from SSLContext.getInstance.
	 */
	static URLConnection getURLConnection(ServerConnectionData serverConnectionData,
        String[] args) throws IOException
    {
		try
		{
            String urlAsString = serverConnectionData.getConnectionString();
            // append the client download path and the request parameters
            urlAsString += "/clientDownload";
            // Arguments are appended as given, the first after ? and the rest after &; for example
            // {"command=download", "filePath=a/b.jar"} yields
            // .../clientDownload?command=download&filePath=a/b.jar.
            for (int i = 0; i < args.length; i++)
            {
                if (i == 0)
                {
                    urlAsString += "?";
                }
                else
                {
                    urlAsString += "&";
                }

                urlAsString += args[i];
            }

            URL url = new URL(urlAsString);
			
            if (serverConnectionData.getProtocol() == Protocol.HTTPS)
			{
                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
				
                // Each attempt opens a fresh connection, because a connection that failed to
                // connect is discarded and nulled.
                if (serverConnectionData.getValidateCertificate() == false)
                {
                    // Try TLS first, then fall back to the other protocols one after another
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new X509TrustManager[] { new TrustManager() }, null);
                    httpsConnection.setHostnameVerifier(new NoCheckHostNameVerifier());
					
                    httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                    // A failed handshake is swallowed here; the nulled connection is the signal
                    // that makes the next block retry with another protocol.
                    try {
                    	httpsConnection.connect();
                    } catch (IOException ioe) {
                        httpsConnection.disconnect();
                        httpsConnection = null;
                        context = null;
                    }
                    
                    if (httpsConnection == null)
                    {
                        // Retry with TLS 1.1
                    	httpsConnection = (HttpsURLConnection) url.openConnection();
                        context = SSLContext.getInstance("TLSv1.1");
                        context.init(null, new X509TrustManager[] { new TrustManager() }, null);
                        httpsConnection.setHostnameVerifier(new NoCheckHostNameVerifier());
                        
                        httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                        try {
                        	httpsConnection.connect();
                        } catch (IOException ioe) {
                        	httpsConnection.disconnect();
                        	httpsConnection = null;
                        	context = null;
                        }
                    }

                    if (httpsConnection == null)
                    {
                        // Retry with TLS 1.2
                    	httpsConnection = (HttpsURLConnection) url.openConnection();
                        context = SSLContext.getInstance("TLSv1.2");
                        context.init(null, new X509TrustManager[] { new TrustManager() }, null);
                        httpsConnection.setHostnameVerifier(new NoCheckHostNameVerifier());
                        
                        httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                        try {
                        	httpsConnection.connect();
                        } catch (IOException ioe) {
                        	httpsConnection.disconnect();
                        	httpsConnection = null;
                        	context = null;
                        }
                    }

                    // Only reached when all three TLS attempts failed.
                    if (httpsConnection == null)
                    {
                        // Last attempt with SSL; a failure here is passed on to the caller
                    	httpsConnection = (HttpsURLConnection) url.openConnection();
                        context = SSLContext.getInstance("SSL");
                        context.init(null, new X509TrustManager[] { new TrustManager() }, null);
                        httpsConnection.setHostnameVerifier(new NoCheckHostNameVerifier());
                        
                        httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                        try {
                        	httpsConnection.connect();
                        }
                        catch (IOException ioe) {
                        	throw ioe;
                        }
                    }
                }
                // With validation enabled this returns the HTTPS connection unconnected, leaving
                // the connect to the caller's first read with default SSL settings.
                return httpsConnection;
            }
            else
            {
                // Opening does no network work; the request is sent when the caller reads the
                // input stream.
                return url.openConnection();
            }
		}
		catch (IOException ioe)
		{
		    // IO failures, including the final SSL connect failure, reach the caller unchanged.
		    throw ioe;
		}
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
