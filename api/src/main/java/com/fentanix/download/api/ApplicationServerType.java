/*
 * Enumerates the supported application server kinds, each carrying a display name that toString
 * returns; a static map built from those names lets fromString turn manifest text such as
 * "WebLogic" back into the constant.
 */
package com.fentanix.download.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies the kind of application server the feature requires.
 *
 */
public enum ApplicationServerType
{
    WEBSPHERE("WebSphere"),
    WEBLOGIC("WebLogic"),
    JBOSS("JBoss");
    
    private final String displayName;
    
    /**
     * Keyed by display name, so lookups are exact and case-sensitive.
     */
    private static final Map<String, ApplicationServerType> stringToEnum =
        new HashMap<String, ApplicationServerType>();
    static
    {
        for (ApplicationServerType type : values())
        {
            stringToEnum.put(type.toString(), type);
        }
    }
    
    private ApplicationServerType(String displayName)
    {
        this.displayName = displayName;
    }
    
    public String toString()
    {
        return displayName;
    }
    
    /**
     * Returns null for any text that is not exactly a display name, e.g. "weblogic".
     */
    public static ApplicationServerType fromString(String displayName)
    {
        return stringToEnum.get(displayName);
    }
}
