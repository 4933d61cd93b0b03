/*
 * Holds the protocol, host, port and certificate-validation flag for one server, all fixed at
 * construction; package-private getters expose the URL prefix, the protocol and the flag.
 */
package com.fentanix.download.api;

/**
 * Bean class to encapsulate the information needed to connect to a client download server.
 *
 */
public class ServerConnectionData
{
    private Protocol protocol;
    private String host;
    private int port;
    private boolean validateCertificate;
    
    public ServerConnectionData(Protocol protocol, String host, int port, boolean validateCertificate)
    {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.validateCertificate = validateCertificate;
    }
    
    String getConnectionString()
    {
        return protocol + "://" + host + ":" + port;
    }
    
    Protocol getProtocol()
    {
        return protocol;
    }
    
    boolean getValidateCertificate()
    {
        return validateCertificate;
    }
}
