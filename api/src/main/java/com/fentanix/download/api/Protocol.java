package com.fentanix.download.api;

/**
 * Specifies the protocol used to reach the client download server.
 *
 */
public enum Protocol
{
    HTTP("http"),
    HTTPS("https");
    
    private final String displayName;
    
    private Protocol(String displayName)
    {
        this.displayName = displayName;
    }
    
    public String toString()
    {
        return displayName;
    }
}
