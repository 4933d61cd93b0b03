/*
 * Defines a fixed set of download error codes, each pairing a lookup key, an English message
 * pattern and an id, and turns a code plus arguments into message text. Each constant registers
 * itself by key in a shared static map as it is built, so a lookup by key finds only the constants
 * declared below. Text comes from a resource bundle for the requested locale when that bundle has
 * the key, otherwise from the English pattern, and is then filled in with MessageFormat.
 */
package com.fentanix.download.api.exception;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ClientDownloadExceptionCode
{
   /**
    * Static initializers run in source order, so this map must stay declared above the constants;
    * otherwise the constructor's put would hit a null map while the class loads.
    */
   private static Map mapNameToClientDownloadExceptionCodeInstance = new HashMap();
   private static final String RES_BASE_NAME = "res/ClientDownloadExceptionCode";
   private String id;

   /**
    * Captured once when the class loads, so later changes to the JVM default locale do not affect
    * toString(Object[]).
    */
   public static final Locale stDefaultLocale = Locale.getDefault();

   protected String getBaseName()
   {
      return RES_BASE_NAME;
   }

   protected String mKey;
   protected String mEnglishString;

   /**
    * Private, so the constants below are the only instances; a later constant with the same key
    * would replace the earlier one in the map.
    */
   private ClientDownloadExceptionCode(String key, String englishString, String id)
   {
      mKey = key;
      mEnglishString = englishString;
      this.id = id;

      mapNameToClientDownloadExceptionCodeInstance.put(key, this);
   }

   /**
    * Returns null for a key that no constant was created with.
    */
   public static ClientDownloadExceptionCode getClientDownloadExceptionCode(String key)
   {
      return (ClientDownloadExceptionCode)mapNameToClientDownloadExceptionCodeInstance.get(key);
   }

   public String getKey()
   {
      return mKey;
   }

   public String getId()
   {
      return this.id;
   }

   public String getDefaultEnglishString()
   {
      return mEnglishString;
   }

   public String toString(Object[] args)
   {
      return toStringHelper(stDefaultLocale, args);
   }
  
   public String toString(Locale le, Object[] args)
   {
      return toStringHelper(le, args);
   }
   
   /**
    * Falls back in two stages: a null locale or key, a missing bundle or a missing entry gives the
    * English pattern, and any formatting failure gives the English pattern unformatted. For
    * example, with no bundle, CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR and args {"core.jar"}
    * yield "An exception was thrown when attempting to download a Feature component: core.jar".
    */
   private synchronized String toStringHelper(Locale le, Object[] args)
   {
      String patternString;
      try
      {
         if ((le == null) || (mKey == null))
         {
            patternString = mEnglishString;
         }
         else
         {
            ResourceBundle bundle = ResourceBundle.getBundle(RES_BASE_NAME, le);
            patternString = bundle.getString(mKey);
         }
      }
      catch (MissingResourceException ex)
      {
         patternString = mEnglishString;
         // The English pattern is then formatted with US conventions instead of the requested
         // locale.
         le = Locale.US;
      }

      String formattedString;
      try
      {
         MessageFormat form = new MessageFormat(patternString, le);
         formattedString = form.format(args);
      }
      catch (Exception ex)
      {
         formattedString = mEnglishString;
      }

      return formattedString;
   }
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION", "An error occurred while parsing the feature XML received from the server.", "FNRDS0001");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_PACKAGE_XML_PARSE_EXCEPTION = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_PACKAGE_XML_PARSE_EXCEPTION", "An error occurred while parsing the package XML received from the server.", "FNRDS0002");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_VERSION_XML_PARSE_EXCEPTION = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_VERSION_XML_PARSE_EXCEPTION", "An error occurred while parsing the server version XML received from the server.", "FNRDS0003");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND", "The package specified cannot be found.", "FNRDS0004");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_SPECIFIED_FEATURE_NOT_FOUND = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_SPECIFIED_FEATURE_NOT_FOUND", "The feature specified cannot be found.", "FNRDS0005");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_FEATURE_KEY_FILE_NOT_FOUND = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_FEATURE_KEY_FILE_NOT_FOUND", "The directory specified by the user does not contain the key file required for version comparison.: {0}", "FNRDS0006");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_MANIFEST_FILE_WRITE_ERROR = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_MANIFEST_FILE_WRITE_ERROR", "Attempt to write Feature manifest file failed: {0}", "FNRDS0008");
   public static final ClientDownloadExceptionCode CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR = new ClientDownloadExceptionCode("CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR", "An exception was thrown when attempting to download a Feature component: {0}", "FNRDS0009");
}
