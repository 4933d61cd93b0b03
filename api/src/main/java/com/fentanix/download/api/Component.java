/*
 * Holds one downloadable piece of a feature: its type, server path and byte size; the
 * package-private constructors and setters let only this package fill it, and the public getters
 * feed downloading, size totals and the manifest.
 */
package com.fentanix.download.api;

/**
 * Bean class to encapsulate some information about a feature's component.
 *
 */
public class Component
{
    private String type;
    private String path;
    private long size;
    
    Component(String type, long size, String path)
    {
        this.type = type;
        this.size = size;
        this.path = path;
    }
    
    /**
     * Used by the XML parser; a size that is not a decimal long throws NumberFormatException.
     */
    Component(String type, String size, String path)
    {
        this.type = type;
        this.size = Long.parseLong(size);
        this.path = path;
    }
    
    void setType(String type)
    {
        this.type = type;
    }
    
    public String getType()
    {
        return type;
    }
    
    void setPath(String path)
    {
        this.path = path;
    }
    
    public String getPath()
    {
        return path;
    }
    
    void setSize(long size)
    {
        this.size = size;
    }
    
    public long getSize()
    {
        return size;
    }
}
