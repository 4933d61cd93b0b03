package com.fentanix.download.api;

/**
 * Bean class to encapsulate a configuration value of a feature.
 *
 */
public class ConfigurationValue
{
    private String type;
    private String value;
    
    ConfigurationValue(String type, String value)
    {
        this.type = type;
        this.value = value;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getValue()
    {
        return value;
    }
}
