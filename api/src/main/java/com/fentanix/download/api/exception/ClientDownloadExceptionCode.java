package com.fentanix.download.api.exception;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The exception code objects.
 *
 */
public class ClientDownloadExceptionCode
{
    /**
     * A HashMap of ClientDownloadExceptionCode key names and their corresponding instances. Each
     * instance registers itself here when it is created.
     */
    private static Map mapNameToClientDownloadExceptionCodeInstance = new HashMap();

    /*
     * Base name of the localization Resource Bundle. Each locale may have a corresponding
     * ResourceBundle with this name pattern, followed by the locale name.
     */
    private static final String RES_BASE_NAME = "res/ClientDownloadExceptionCode";

    /** The default locale of the JVM. */
    public static final Locale stDefaultLocale = Locale.getDefault();

    /**
     * Creates an exception code and registers it under its key.
     */
    private ClientDownloadExceptionCode(String key, String englishString, String id)
    {
        mKey = key;
        mEnglishString = englishString;
        this.id = id;
        // The registry map is declared above the constants, so it exists when each constant's
        // initializer runs. Moving it below them would make this put fail with a
        // NullPointerException. A repeated key replaces the earlier entry.
        mapNameToClientDownloadExceptionCodeInstance.put(key, this);
    }

    /** Returns the base name for retrieving ResourceBundles. */
    protected String getBaseName()
    {
        return RES_BASE_NAME;
    }

    /** Returns the key for this constant. */
    public String getKey()
    {
        return mKey;
    }

    /** Returns the enumeration id for this constant. */
    public String getId()
    {
        return id;
    }

    /** Returns the default English version of the constant. */
    public String getDefaultEnglishString()
    {
        return mEnglishString;
    }

    /** toString - no locale parameter uses the default locale. */
    public String toString(Object[] args)
    {
        return this.toStringHelper(stDefaultLocale, args);
    }

    /**
     * Converts this object to a string using the specified java.util.Locale, and supplies the
     * values specified in the args array in the string.
     */
    public String toString(Locale le, Object[] args)
    {
        return this.toStringHelper(le, args);
    }

    /**
     * Synchronized on the instance, so concurrent messages from the same code are formatted one at
     * a time.
     */
    private synchronized String toStringHelper(Locale le, Object[] args)
    {
        String patternString;

        try
        {
            // With no locale or no key there is nothing to look up, so the built-in English
            // pattern is used.
            if ((null == le) || (null == mKey))
                patternString = mEnglishString;
            else
            {
                // Get the resource bundle for the base name and locale.
                ResourceBundle bundle = ResourceBundle
                        .getBundle(RES_BASE_NAME, le);
                // getBundle throws MissingResourceException when no bundle matches the base name,
                // and getString throws it when the key is absent. Both cases fall back to the
                // English text below.
                patternString = bundle.getString(mKey);
            }
        }
        catch (MissingResourceException ex)
        {
            patternString = mEnglishString;
            // Locale.US is used so that numbers and dates in the English text are formatted the
            // English way.
            le = Locale.US;
        }

        // Deliver the formatted string.
        try
        {
            // MessageFormat replaces {0} with args[0]. A single quote in a pattern starts quoted
            // text, so translations must double it to show one.
            MessageFormat form = new MessageFormat(patternString, le);
            return form.format(args);
        }
        catch (Exception ex)
        {
            // A malformed pattern, or an argument its format cannot handle, lands here. The raw
            // English string is returned, so placeholders such as {0} appear unfilled.
            return mEnglishString;
        }
    }

    // ////////////////////// Exception codes

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION",
            "An error occurred while parsing the feature XML received from the server.", "FNRDS0001");

    /**
     * Key, field name and bundle entry share one name; renaming one of them breaks
     * getClientDownloadExceptionCode lookups or the translation.
     */
    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_PACKAGE_XML_PARSE_EXCEPTION =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_PACKAGE_XML_PARSE_EXCEPTION",
            "An error occurred while parsing the package XML received from the server.", "FNRDS0002");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_VERSION_XML_PARSE_EXCEPTION =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_VERSION_XML_PARSE_EXCEPTION",
            "An error occurred while parsing the server version XML received from the server.", "FNRDS0003");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND  =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND",
            "The package specified cannot be found.", "FNRDS0004");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_SPECIFIED_FEATURE_NOT_FOUND  =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_SPECIFIED_FEATURE_NOT_FOUND",
            "The feature specified cannot be found.", "FNRDS0005");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_FEATURE_KEY_FILE_NOT_FOUND  =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_FEATURE_KEY_FILE_NOT_FOUND",
            "The directory specified by the user does not contain the key file " +
            "required for version comparison.: {0}", "FNRDS0006");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_MANIFEST_FILE_WRITE_ERROR  =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_MANIFEST_FILE_WRITE_ERROR",
            "Attempt to write Feature manifest file failed: {0}", "FNRDS0008");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR  =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR",
            "An exception was thrown when attempting to download a Feature component: {0}", "FNRDS0009");

    public final static ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_FEATURE_DOTNET_KEY_FILE_NOT_FOUND =
        new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_FEATURE_DOTNET_KEY_FILE_NOT_FOUND",
            "The directory specified by the user does not contain the key file " +
            "required for version comparison: {0}", "FNRDS0010");

    /** Get the ClientDownloadExceptionCode for the specified key name */
    public static ClientDownloadExceptionCode getClientDownloadExceptionCode(String key)
    {
        // Calling this initializes the class, so every constant above is already registered.
        // Returns null for an unknown or null key.
        return (ClientDownloadExceptionCode) mapNameToClientDownloadExceptionCodeInstance.get(key);
    }

    /*
     * The key of this object.
     */
    protected String mKey;

    /*
     * The English version of this string.
     */
    protected String mEnglishString;

    /*
     * The enumeration identification
     */
    private String id;
}
