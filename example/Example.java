import java.io.File;

import com.fentanix.download.api.Component;
import com.fentanix.download.api.ConfigurationValue;
import com.fentanix.download.api.Feature;
import com.fentanix.download.api.Protocol;
import com.fentanix.download.api.ServerConnectionData;

/**
 * The README's example: gets a feature from a client download server, prints it, compares its build
 * with the copy already downloaded into the folder, if there is one, and downloads it into the folder.
 * Arguments: PROTOCOL HOST PORT PACKAGE_ID FEATURE_ID FOLDER
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // false: the server's certificate is not validated, so a self-signed one is accepted
        ServerConnectionData server = new ServerConnectionData(Protocol.valueOf(args[0].toUpperCase()), args[1],
            Integer.parseInt(args[2]), false);

        Feature feature = Feature.getFeature(server, args[3], args[4]);
        System.out.println(feature.getId() + ": " + feature.getDescription() + ", build " + feature.getBuildNumber()
            + ", " + feature.getLanguage() + ", " + feature.getApplicationServerType() + ", "
            + feature.getSize() + " bytes");
        for (Component c : feature.getComponents())
        {
            System.out.println("  component " + c.getType() + " " + c.getPath() + " (" + c.getSize() + " bytes)");
        }
        for (ConfigurationValue v : feature.getConfigurationValues())
        {
            System.out.println("  configuration " + v.getType() + " = " + v.getValue());
        }

        if (new File(args[5]).isDirectory())
        {
            // 0: the same build; 1: the server has a newer build; -1: an older one
            System.out.println("compareVersion: " + feature.compareVersion(args[5]));
        }

        feature.download(args[5]);
        System.out.println("Downloaded into " + args[5]);
    }
}
