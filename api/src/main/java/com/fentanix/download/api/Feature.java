/*
 * Describes one downloadable feature of a package and moves it between server and disk. getFeature
 * asks the server for a package document, scans it for the feature with the requested id and
 * builds the instance through parseFeature, which also reads the manifest that writeManifestFile
 * produces, so the two must keep the same element names and attribute order. download fetches
 * every component into a directory and then writes that manifest; compareVersion later finds the
 * manifest by feature id, reads its build number and compares this feature's build against it.
 */
package com.fentanix.download.api;

import com.fentanix.download.api.exception.ClientDownloadExceptionCode;
import com.fentanix.download.api.exception.ClientDownloadRuntimeException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Bean class to encapsulate some information about a feature.
 */
public class Feature
{
    //KEEP THESE CONSTANTS IN SYNC WITH MANIFEST FILENAMES 
	//(SEE Feature.getManifestFileName) BELOW
	public static final String JAVA_EJB_CLIENT_FEATURE_ID = "{D163E5FF-7B4D-4AC0-B0E4-DF0283F66597}";
	/**
	 * Feature ids are matched by exact string equality in getManifestFileName and compareVersion,
	 * so their case must be kept.
	 */
	public static final String JAVA_CEWS_CLIENT_FEATURE_ID = "{94BE1F00-FC5D-4465-B23C-0EDB91EB16C9}";
	public static final String JAVA_COMPATIBILITY_LAYER_FEATURE_ID = "{232955F6-13F6-4FBB-9BD9-17B9EF873A4B}";
    public static final String JAVA_COMPATIBILITY_LAYER_32BIT_FEATURE_ID = "{4E28CEE8-D3BD-46ea-8CB5-F4AF83D582E2}";
    public static final String JAVA_COMPATIBILITY_LAYER_64BIT_FEATURE_ID = "{29870ACC-563A-428a-A403-8958285C465A}"; 
    public static final String DOTNET_API_INSTALLER_FEATURE_ID = "{B66A43E0-7EBB-48CE-81A1-15F7452297FA}";
    public static final String DOTNET_API_DLL_FEATURE_ID = "{07189263-9805-4DF3-B73D-47867F4DDE97}";

    
    // The manifest file names are version agnostic.
    private static final String JAVA_EJB_CLIENT_MANIFEST = "ejb_manifest.xml";
    private static final String JAVA_CEWS_CLIENT_MANIFEST = "cews_manifest.xml";
    private static final String JAVA_COMPATIBILITY_LAYER_MANIFEST = "jcl_manifest.xml";
    private static final String DOTNET_API_INSTALLER_MANIFEST = "dotnet_installer_manifest.xml";
    private static final String DOTNET_API_DLL_MANIFEST = "dotnet_api_manifest.xml";
    
	// KEEP THESE CONSTANTS IN SYNC WITH MANIFEST NAMES FOR CONSISTENCY 
    public static final String PE_JAVA_API_FEATURE_ID = "{5568E570-9C57-48aa-9694-A63B5265D2FD}";
    public static final String PE_REST_API_FEATURE_ID = "{93ADCABB-234F-42e3-AB98-0186CA193295}";
    public static final String PE_RULES_ENGINE_INTEGRATION_API_FEATURE_ID = "{EAC00D1F-EDDC-4add-A264-ED9310F5A165}";
    public static final String PE_ACM_WID_INTEGRATION_API_FEATURE_ID = "{00C6C3F2-9078-41fe-B4C8-E9941F79D42D}";
    public static final String PE_EE_INTEGRATION_API_FEATURE_ID = "{220611B4-8298-45b8-A8A9-3BB7501D58D6}";

    private static final String MANIFEST_PE_JAVA_API = "pe_manifest.xml";
    private static final String MANIFEST_PE_REST_API = "peREST_manifest.xml";
    private static final String MANIFEST_PE_RE_API = "perules_manifest.xml";
    private static final String MANIFEST_PE_ACMWID_API = "peacmwid_manifest.xml";
    private static final String MANIFEST_PE_EE_API = "peee_manifest.xml";
	 
	// KEEP THESE CONSTANTS IN SYNC WITH MANIFEST NAMES FOR CONSISTENCY  
    public static final String CLIENT_DOWNLOAD_JAVA_API_FEATURE_ID = "{256DF23A-32A2-49ED-AEDE-836903F5BF52}";
    private static final String MANIFEST_CLIENT_DOWNLOAD = "client_download_manifest.xml";
    
	// KEEP THESE CONSTANTS IN SYNC WITH MANIFEST NAMES FOR CONSISTENCY  
    public static final String DEPLOYMENT_MANAGER_INTEGRATION_API_FEATURE_ID = "{66A2E8DC-9F07-407a-89CF-BADB964D9CD5}";
    private static final String MANIFEST_DEPLOYMENT_MANAGER_FEATURE = "fdm_manifest.xml";

    private String description;
    private String buildNumber;
    private String language;
    private ApplicationServerType applicationServerType;
    /**
     * parseFeature sets this only when a components element is present; otherwise it stays null,
     * and getSize, download and writeManifestFile iterate it.
     */
    private List<Component> components;
    private String id;
    /**
     * Likewise set by parseFeature only when a configuration element is present.
     */
    private List<ConfigurationValue> configurationValues;
    private String packageId;
    /**
     * getFeature sets this; a Feature built by parseFeature alone, such as one read from a
     * manifest, has none.
     */
    private ServerConnectionData serverConnectionData;
    /**
     * Written into the manifest and read back; compareVersion checks for this file before reading
     * the manifest.
     */
    private String keyFile;
    
    /**
     * Instances come only from parseFeature, which fills the fields through the package-private
     * setters.
     */
    private Feature(){}
    
    public String getId()
    {
        return id;
    }
    
    void setId(String id)
    {
        this.id = id;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    void setDescription(String description)
    {
        this.description = description;
    }
    
    public String getBuildNumber()
    {
        return buildNumber;
    }
    
    void setBuildNumber(String buildNumber)
    {
        this.buildNumber = buildNumber;        
    }
    
    public String getLanguage()
    {
        return language;
    }
    
    void setLanguage(String language)
    {
        this.language = language;        
    }
    
    public ApplicationServerType getApplicationServerType()
    {
        return applicationServerType;
    }
    
    void setApplicationServerType(ApplicationServerType applicationServerType)
    {
        this.applicationServerType = applicationServerType;
    }
    
    /**
     * Sum of the component sizes in bytes; an empty list gives 0.
     */
    public long getSize()
    {
        long size = 0;
        
        for (Component c : components)
        {
            size += c.getSize();
        }
        
        return size;
    }
    
    public List<Component> getComponents()
    {
        return components;
    }
    
    void setComponents(List<Component> components)
    {
        this.components = components;           
    }
    
    public List<ConfigurationValue> getConfigurationValues()
    {
        return configurationValues;
    }
    
    void setConfigurationValues(List<ConfigurationValue> configurationValues)
    {
        this.configurationValues = configurationValues;   
    }
    
    /**
     * Downloads each component in list order with its own request, then writes the manifest; an IO
     * failure stops the loop, leaving earlier files in place and no manifest.
     */
    public void download (String destination) throws IOException
    {
        // will create the download directory if it does not exist; its parents, if they are missing, will also 
    	// be created in the process. 
        File destinationDir = new File(destination);
        if (!destinationDir.exists() || !destinationDir.isDirectory()) {
        	destinationDir.mkdirs();
        }

        for (Component c : getComponents())
        {
            String[] params = new String[] {
                "command=download", 
                "filePath=" + c.getPath()
            };
            
            // Keeps the text after the last slash, e.g. "lib/x/a.jar" gives "a.jar"; a path with
            // no slash gives lastIndexOf -1, so the whole path is used. Components with the same
            // file name overwrite each other.
            String fileName = c.getPath().substring(c.getPath().lastIndexOf("/") + 1);
            
            URLConnection connection = ConnectionManager.getURLConnection(getServerConnectionData(), params);
            writeDownloadedFile(connection, destination, fileName);
        }
        
        // Written last, so its presence implies all component writes completed.
        writeManifestFile(destinationDir);
    }
    
    /**
     * Returns 1 when this feature's build sorts after the installed one, -1 when before and 0 when
     * equal, via DaphneBuildNumber; both build numbers must start with "dap" or
     * IllegalArgumentException is thrown.
     */
    public int compareVersion (String directory) throws IOException
    {
        // the key file shows that a copy of this feature was downloaded into the directory
        File keyFile = new File(directory, getKeyFile());
        if (!keyFile.exists())
        {
            // Only the two .NET ids get a separate error code; every other id uses the generic
            // one.
            boolean dotnet = getId().equals(DOTNET_API_INSTALLER_FEATURE_ID) || getId().equals(DOTNET_API_DLL_FEATURE_ID);
            throw new ClientDownloadRuntimeException(dotnet
                ? ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_DOTNET_KEY_FILE_NOT_FOUND
                : ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_KEY_FILE_NOT_FOUND, 
                keyFile.getPath());
        }
        
        // the installed build number is read from the manifest that download wrote
        FileInputStream manifest = new FileInputStream(new File(directory, getManifestFileName(this)));
        try
        {
            XMLStreamReader parser = XMLInputFactory.newInstance().createXMLStreamReader(manifest);
            // nextTag moves to the root feature start element, which parseFeature needs because it
            // reads the id as attribute 0.
            parser.nextTag();
            String installedBuildNumber = parseFeature(parser).getBuildNumber();
            
            return DaphneBuildNumber.getInstance(getBuildNumber()).compareTo(
                DaphneBuildNumber.getInstance(installedBuildNumber));
        }
        catch (XMLStreamException xse)
        {
            throw new ClientDownloadRuntimeException(xse, 
                ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION, 
                null);
        }
        finally
        {
            // Closing in finally releases the file also when parsing or comparison throws.
            manifest.close();
        }
    }
    
    /**
     * Copies one byte at a time; the buffers on both streams keep this from becoming one system
     * call per byte, and try-with-resources closes both.
     */
    private void writeDownloadedFile (URLConnection connection, String destination, String fileName) throws IOException
    {
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
            BufferedOutputStream bufferedOutputStream= new BufferedOutputStream(
                new FileOutputStream(destination + File.separator + fileName)))
        {
            int bytesRead;
            while ((bytesRead = bufferedInputStream.read()) != -1)
            {    
                bufferedOutputStream.write(bytesRead);
            }
        }
        catch (IOException ioe)
        {
            // FileNotFoundException comes from HttpURLConnection when the server answers 404, or
            // from FileOutputStream when the target file cannot be created; both become a missing
            // component error naming the file. Other IO errors pass through.
            if (ioe instanceof FileNotFoundException) 
            {
                throw new ClientDownloadRuntimeException(ioe, 
                    ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR, 
                    new Object [] {fileName});
            }else
            {
                throw ioe;
            }
        }
    }

    /**
     * Writes the feature's fields as XML in the order parseFeature expects, with the id as the
     * feature's only attribute and type before size on each component, because the parser reads
     * attributes by index.
     */
    void writeManifestFile (File dir) throws IOException
    {
        String manifestPath = dir.getAbsolutePath() + File.separator + getManifestFileName(this);
        
        FileOutputStream manifestStream = new FileOutputStream(manifestPath);
        try
        {
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            XMLStreamWriter staxWriter = factory.createXMLStreamWriter(manifestStream, "UTF-8");
            
            staxWriter.writeStartDocument("UTF-8", "1.0");
            
            staxWriter.writeStartElement("feature");
            
            staxWriter.writeAttribute("id", getId());
            
            staxWriter.writeStartElement("description");
            staxWriter.writeCharacters(getDescription());
            staxWriter.writeEndElement();
            
            staxWriter.writeStartElement("buildnumber");
            staxWriter.writeCharacters(getBuildNumber());
            staxWriter.writeEndElement();
            
            staxWriter.writeStartElement("language");
            staxWriter.writeCharacters(getLanguage());
            staxWriter.writeEndElement();
            
            staxWriter.writeStartElement("applicationservertype");
            // toString yields the display name, which ApplicationServerType.fromString maps back
            // when the manifest is read.
            staxWriter.writeCharacters(getApplicationServerType().toString());
            staxWriter.writeEndElement();
            
            staxWriter.writeStartElement("keyfile");
            staxWriter.writeCharacters(getKeyFile());
            staxWriter.writeEndElement();
            
            staxWriter.writeStartElement("components");
            
            for (Component c : getComponents())
            {
                staxWriter.writeStartElement("component");
                staxWriter.writeAttribute("type", c.getType());
                // Size is written as decimal text so Component's String constructor can parse it
                // back.
                staxWriter.writeAttribute("size", Long.toString(c.getSize()));
                                
                staxWriter.writeCharacters(c.getPath());
                
                staxWriter.writeEndElement();
            }
            
            staxWriter.writeEndElement();                       
            
            staxWriter.writeStartElement("configuration");
            
            // Each configuration value becomes a value element with its type attribute, which
            // parseConfigurationValues reads back by index.
            for (ConfigurationValue cv : getConfigurationValues())
            {
                staxWriter.writeStartElement("value");
                staxWriter.writeAttribute("type", cv.getType());
                                
                staxWriter.writeCharacters(cv.getValue());
                
                staxWriter.writeEndElement();
            }
            
            staxWriter.writeEndElement();
                                    
            staxWriter.writeEndDocument();
            
            // The writer is flushed and closed before the finally block closes the file stream,
            // since closing a StAX writer does not close the underlying stream.
            staxWriter.flush();
            
            staxWriter.close();
        }
        catch (XMLStreamException xse)
        {
            // StAX errors are wrapped with the manifest path; IO errors from the stream pass
            // through.
            throw new ClientDownloadRuntimeException(xse, 
                ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_MANIFEST_FILE_WRITE_ERROR, 
                new Object [] {manifestPath});
        }
        finally
        {
            manifestStream.close();
        }
    }

    void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }
    
    String getPackageId()
    {
        return packageId;
    }
    
    void setServerConnectionData(ServerConnectionData serverConnectionData)
    {
        this.serverConnectionData = serverConnectionData;
    }
    
    ServerConnectionData getServerConnectionData()
    {
        return serverConnectionData;
    }
    
    void setKeyFile(String keyFile)
    {
        this.keyFile = keyFile;
    }
    
    String getKeyFile()
    {
        return keyFile;
    }
    
    /**
     * Requests the package document, streams through it and returns the first feature element
     * whose id attribute equals featureId, after attaching the package id and connection data that
     * download needs.
     */
    public static Feature getFeature(ServerConnectionData serverConnectionData, String packageId, String featureId)
        throws IOException
    {
        String[] params = new String[] {
            "command=getPackage",
            "packageId=" + packageId
        };
        
        URLConnection connection = ConnectionManager.getURLConnection(serverConnectionData, params);
        try
        {
            XMLStreamReader parser = XMLInputFactory.newInstance().createXMLStreamReader(connection.getInputStream());
            
            while (parser.hasNext())
            {
                // featureId.equals puts a missing attribute value on the false side, so feature
                // elements without an id are skipped.
                if (parser.next() == XMLStreamReader.START_ELEMENT && parser.getLocalName().equals("feature")
                    && featureId.equals(parser.getAttributeValue(null, "id")))
                {
                    Feature f = parseFeature(parser);
                    f.setPackageId(packageId);
                    f.setServerConnectionData(serverConnectionData);
                    return f;
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            throw new ClientDownloadRuntimeException(fnfe, 
                ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND, 
                new Object [] {packageId});
        }
        catch (XMLStreamException xse)
        {
            throw new ClientDownloadRuntimeException(xse, 
                ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_PACKAGE_XML_PARSE_EXCEPTION, 
                null);
        }
        
        // Reached when the document ends without a matching feature.
        throw new ClientDownloadRuntimeException(
            ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_SPECIFIED_FEATURE_NOT_FOUND, 
            new Object [] {featureId});
    }
    
    /**
     * The parser must be on a feature start element; attribute 0 is taken as the id. It reads
     * child elements until the feature end element and leaves the parser there; children with
     * other names are passed over.
     */
    static Feature parseFeature(XMLStreamReader parser)
        {
        try
        {
            Feature f = new Feature();

            f.setId(parser.getAttributeValue(0));
            
            boolean done = false;
            while (!done)
            {
                parser.next();
                
                if (parser.getEventType() == XMLStreamReader.START_ELEMENT)
                {
                if (parser.getLocalName().equals("description"))
                    {
                        // getElementText leaves the parser on this element's end tag, so the next
                        // loop pass reads the following sibling.
                        f.setDescription(parser.getElementText());
                }
                else if (parser.getLocalName().equals("buildnumber"))
                {
                    f.setBuildNumber(parser.getElementText());
                }
                else if (parser.getLocalName().equals("language"))
                {
                    f.setLanguage(parser.getElementText());
                }
                else if (parser.getLocalName().equals("applicationservertype"))
                {
                    // Text that matches no display name yields null.
                    f.setApplicationServerType(ApplicationServerType.fromString(parser.getElementText()));
                }
                else if (parser.getLocalName().equals("keyfile"))
                {
                    f.setKeyFile(parser.getElementText());
                } 
                    else if (parser.getLocalName().equals("components"))
                    {
                        // Both helpers return with the parser on their own closing tag, so that
                        // end element is not mistaken for the feature's.
                        parseComponents(parser, f);
                }
                    else if (parser.getLocalName().equals("configuration"))
                    {
                        parseConfigurationValues(parser, f);
                }
                }
                
                // The end check runs on every event, so the loop stops on the feature's own end
                // tag while nested end tags of other names do not end it.
                if ((parser.getEventType() == XMLStreamReader.END_ELEMENT) && parser.getLocalName().equals("feature"))
                {
                    done = true;
                }
                
                }
                
            return f;
                }
        catch (XMLStreamException xse)
            {
            throw new ClientDownloadRuntimeException(xse, 
                ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION, 
                null);
            }
        }
            
    /**
     * Starts on the components start element and collects each component using attribute 0 as type
     * and attribute 1 as size, so the manifest's attribute order matters; stops on the components
     * end tag.
     */
    private static void parseComponents (XMLStreamReader parser, Feature f)
        throws XMLStreamException
    {
        ArrayList<Component> components = new ArrayList<Component>();
        
        boolean done = false;
        while (!done)
        {
            // getElementText moves to the component's end tag, then parser.next advances past it.
            if ((parser.getEventType() == XMLStreamReader.START_ELEMENT) && parser.getLocalName().equals("component"))
            {
                components.add(new Component(
                    parser.getAttributeValue(0), 
                    parser.getAttributeValue(1),
                    parser.getElementText()));
            }
                   
            // An empty components element still yields an empty list, since the loop ends at its
            // end tag.
            if ((parser.getEventType() == XMLStreamReader.END_ELEMENT) && parser.getLocalName().equals("components"))
            {
                done = true;
                break;
            }
                        
            parser.next();
        }
        
        f.setComponents(components);
                }
    
    /**
     * Works like parseComponents for value elements, with attribute 0 as the type and the element
     * text as the value, stopping on the configuration end tag.
     */
    private static void parseConfigurationValues (XMLStreamReader parser, Feature f)
        throws XMLStreamException
    {
        ArrayList<ConfigurationValue> configurationValues = new ArrayList<ConfigurationValue>();
        
        boolean done = false;
        while (!done)
        {
            if ((parser.getEventType() == XMLStreamReader.START_ELEMENT) && parser.getLocalName().equals("value"))
            {
                configurationValues.add(new ConfigurationValue(
                    parser.getAttributeValue(0),
                    parser.getElementText()));
            }
            
            if ((parser.getEventType() == XMLStreamReader.END_ELEMENT) && parser.getLocalName().equals("configuration"))
            {
                done = true;
                break;
            }
            
            parser.next();
        }
        
        f.setConfigurationValues(configurationValues);        
    }
    
	// The manifest file name depends only on the feature id, not on its version
    private static String getManifestFileName(Feature f) {
    	// The three compatibility layer ids share one manifest name, so downloading more than one
    	// of them into the same directory makes the later manifest replace the earlier.
    	if (f.getId().equals(JAVA_EJB_CLIENT_FEATURE_ID)) {
    		return JAVA_EJB_CLIENT_MANIFEST;
    	} else if (f.getId().equals(JAVA_CEWS_CLIENT_FEATURE_ID)) {
    		return JAVA_CEWS_CLIENT_MANIFEST;
    	} else if (f.getId().equals(JAVA_COMPATIBILITY_LAYER_FEATURE_ID)) {
    		return JAVA_COMPATIBILITY_LAYER_MANIFEST;
        } else if (f.getId().equals(JAVA_COMPATIBILITY_LAYER_32BIT_FEATURE_ID)) {
            return JAVA_COMPATIBILITY_LAYER_MANIFEST;
        } else if (f.getId().equals(JAVA_COMPATIBILITY_LAYER_64BIT_FEATURE_ID)) {
            return JAVA_COMPATIBILITY_LAYER_MANIFEST;
        } else if (f.getId().equals(PE_JAVA_API_FEATURE_ID)) {
            return MANIFEST_PE_JAVA_API;
        } else if (f.getId().equals(PE_REST_API_FEATURE_ID)) {
            return MANIFEST_PE_REST_API;
        } else if (f.getId().equals(PE_RULES_ENGINE_INTEGRATION_API_FEATURE_ID)) {
            return MANIFEST_PE_RE_API;
        } else if (f.getId().equals(PE_ACM_WID_INTEGRATION_API_FEATURE_ID)) {
            return MANIFEST_PE_ACMWID_API;
        } else if (f.getId().equals(PE_EE_INTEGRATION_API_FEATURE_ID)) {
            return MANIFEST_PE_EE_API;
        } else if (f.getId().equals(DEPLOYMENT_MANAGER_INTEGRATION_API_FEATURE_ID)) {
            return MANIFEST_DEPLOYMENT_MANAGER_FEATURE;
        } else if (f.getId().equals(DOTNET_API_INSTALLER_FEATURE_ID)) {
            return DOTNET_API_INSTALLER_MANIFEST;
        } else if (f.getId().equals(DOTNET_API_DLL_FEATURE_ID)) {
            return DOTNET_API_DLL_MANIFEST;
        } else if (f.getId().equals(CLIENT_DOWNLOAD_JAVA_API_FEATURE_ID)) {
            return MANIFEST_CLIENT_DOWNLOAD;
        } else {
    	   // Any id not listed falls back to this generic name.
    	   return "manifest.xml";
        }
    }
}
