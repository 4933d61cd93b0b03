/*
 * Runs Feature against the stub server on loopback, which serves a temporary folder whose package
 * XML files and component bytes the tests write themselves. Class setup writes a package with
 * three features and two malformed packages, then starts plain HTTP on a free port. Each test
 * calls getFeature, then download or compareVersion, and asserts on the fields, the written files
 * or the exception code. All tests share the served folder, so a test that rewrites a file changes
 * what later requests see.
 */
package com.fentanix.download.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.fentanix.download.api.exception.ClientDownloadExceptionCode;
import com.fentanix.download.api.exception.ClientDownloadRuntimeException;
import com.fentanix.download.stub.ClientDownloadServer;
import com.sun.net.httpserver.HttpServer;

public class FeatureTest
{
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static File served;
    private static HttpServer server;
    private static ServerConnectionData http;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The folder must exist before write runs, because write resolves every path against it.
        served = temp.newFolder("served");
        write("lib/a.jar", "AAAA");
        write("lib/b.jar", "BBBB");
        // No test writes lib/missing.jar, so the CEWS feature's second component gets 404 when it
        // is downloaded.
        write("pkg.xml", "<package id=\"pkg\">"
            + feature(Feature.JAVA_EJB_CLIENT_FEATURE_ID, "dap501.100", "lib/a.jar", "lib/b.jar")
            + feature(Feature.JAVA_CEWS_CLIENT_FEATURE_ID, "dap501.100", "lib/a.jar", "lib/missing.jar")
            + feature(Feature.PE_EE_INTEGRATION_API_FEATURE_ID, "dap501.100", "lib/a.jar")
            + "</package>");
        // The feature element is never closed, so the package XML itself is not well formed.
        write("broken.xml", "<package id=\"broken\"><feature id=\"x\"></package>");
        // The package is well formed, but the description holds an element instead of plain text,
        // which getFeature is expected to report as a feature parse error.
        write("badfeature.xml", "<package id=\"badfeature\"><feature id=\"x\"><description>a<b/></description>"
            + "</feature></package>");
        // Port 0 lets the system choose a free port; a null key store and password give plain
        // HTTP.
        server = ClientDownloadServer.start(0, served, null, null);
        http = new ServerConnectionData(Protocol.HTTP, "localhost", server.getAddress().getPort(), true);
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    /**
     * Builds one feature element; every component is declared with size 4 to match the four-byte
     * files written above. The download test looks for this exact text in the manifest, so its
     * layout must stay in step with what the server sends.
     */
    static String feature(String id, String buildNumber, String... paths)
    {
        StringBuilder xml = new StringBuilder("<feature id=\"" + id + "\"><description>EJB client</description>"
            + "<buildnumber>" + buildNumber + "</buildnumber><language>en</language>"
            + "<applicationservertype>WebSphere</applicationservertype><keyfile>a.jar</keyfile><components>");
        for (String path : paths)
        {
            xml.append("<component type=\"jar\" size=\"4\">" + path + "</component>");
        }
        return xml + "</components><configuration><value type=\"url\">iiop://localhost:2809</value>"
            + "</configuration></feature>";
    }

    static void write(String path, String content) throws IOException
    {
        File file = new File(served, path);
        // Creates missing parent folders, for example served/lib for "lib/a.jar".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static ClientDownloadExceptionCode codeOf(ThrowingRunnable call)
    {
        // Fails the test unless the call throws ClientDownloadRuntimeException, and returns that
        // exception's code.
        return assertThrows(ClientDownloadRuntimeException.class, call).getExceptionCode();
    }

    @Test
    public void getFeatureReadsEveryField() throws Exception
    {
        Feature f = Feature.getFeature(http, "pkg", Feature.JAVA_EJB_CLIENT_FEATURE_ID);

        assertEquals(Feature.JAVA_EJB_CLIENT_FEATURE_ID, f.getId());
        assertEquals("EJB client", f.getDescription());
        assertEquals("dap501.100", f.getBuildNumber());
        assertEquals("en", f.getLanguage());
        assertEquals(ApplicationServerType.WEBSPHERE, f.getApplicationServerType());
        assertEquals("a.jar", f.getKeyFile());
        assertEquals(2, f.getComponents().size());
        assertEquals("jar", f.getComponents().get(1).getType());
        assertEquals("lib/b.jar", f.getComponents().get(1).getPath());
        assertEquals(1, f.getConfigurationValues().size());
        assertEquals("url", f.getConfigurationValues().get(0).getType());
        assertEquals("iiop://localhost:2809", f.getConfigurationValues().get(0).getValue());
        // The sum of the declared component sizes: 4 + 4 = 8.
        assertEquals(8, f.getSize());
    }

    @Test
    public void getFeatureErrors()
    {
        // No nopkg.xml is written, so the server answers 404.
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_SPECIFIED_PACKAGE_NOT_FOUND,
            codeOf(() -> Feature.getFeature(http, "nopkg", Feature.JAVA_EJB_CLIENT_FEATURE_ID)));
        // The package exists but lists no feature with this id.
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_SPECIFIED_FEATURE_NOT_FOUND,
            codeOf(() -> Feature.getFeature(http, "pkg", Feature.DOTNET_API_DLL_FEATURE_ID)));
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_PACKAGE_XML_PARSE_EXCEPTION,
            codeOf(() -> Feature.getFeature(http, "broken", "y")));
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_XML_PARSE_EXCEPTION,
            codeOf(() -> Feature.getFeature(http, "badfeature", "x")));
    }

    @Test
    public void downloadWritesComponentsAndManifest() throws Exception
    {
        File destination = new File(temp.getRoot(), "new/ejb");
        // The folder "new/ejb" does not exist yet, so download has to create it.
        Feature.getFeature(http, "pkg", Feature.JAVA_EJB_CLIENT_FEATURE_ID).download(destination.getPath());

        // Only the file name is kept: lib/a.jar is written as a.jar directly in the destination.
        assertArrayEquals("AAAA".getBytes(), Files.readAllBytes(new File(destination, "a.jar").toPath()));
        assertArrayEquals("BBBB".getBytes(), Files.readAllBytes(new File(destination, "b.jar").toPath()));
        String manifest = new String(Files.readAllBytes(new File(destination, "ejb_manifest.xml").toPath()),
            StandardCharsets.UTF_8);
        assertTrue(manifest, manifest.contains(feature(Feature.JAVA_EJB_CLIENT_FEATURE_ID, "dap501.100",
            "lib/a.jar", "lib/b.jar")));

        File peee = new File(temp.getRoot(), "peee");
        Feature.getFeature(http, "pkg", Feature.PE_EE_INTEGRATION_API_FEATURE_ID).download(peee.getPath());
        // The manifest name follows the feature: ejb_manifest.xml above, peee_manifest.xml for the
        // PE/EE feature.
        assertTrue(new File(peee, "peee_manifest.xml").exists());

        Feature cews = Feature.getFeature(http, "pkg", Feature.JAVA_CEWS_CLIENT_FEATURE_ID);
        // lib/a.jar is served but lib/missing.jar is not, so download ends with the missing
        // component code.
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_MISSING_COMPONENT_ERROR,
            codeOf(() -> cews.download(new File(temp.getRoot(), "cews").getPath())));
    }

    @Test
    public void compareVersionWithTheDownloadedCopy() throws Exception
    {
        String ejb = Feature.JAVA_EJB_CLIENT_FEATURE_ID;
        String dotnet = Feature.DOTNET_API_DLL_FEATURE_ID;
        // The server reads the file on each request, so rewriting cmp.xml below changes what the
        // next getFeature returns.
        write("cmp.xml", "<package id=\"cmp\">" + feature(ejb, "dap501.100", "lib/a.jar") + "</package>");
        String destination = new File(temp.getRoot(), "cmp").getPath();
        Feature.getFeature(http, "cmp", ejb).download(destination);
        assertEquals(DaphneBuildNumber.IS_SAME_BUILD, Feature.getFeature(http, "cmp", ejb).compareVersion(destination));

        write("cmp.xml", "<package id=\"cmp\">" + feature(ejb, "dap501.101", "lib/a.jar")
            + feature(dotnet, "dap501.101", "lib/a.jar") + "</package>");
        Feature newer = Feature.getFeature(http, "cmp", ejb);
        // The server now lists dap501.101 against the downloaded dap501.100, so the server's build
        // is higher.
        assertEquals(DaphneBuildNumber.IS_HIGHER_BUILD, newer.compareVersion(destination));

        // A fresh folder holds no key file a.jar.
        String empty = temp.newFolder("empty").getPath();
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_KEY_FILE_NOT_FOUND,
            codeOf(() -> newer.compareVersion(empty)));
        // The .NET feature reports its own key-file code instead of the Java one.
        assertEquals(ClientDownloadExceptionCode.CLIENT_DOWNLOAD_API_FEATURE_DOTNET_KEY_FILE_NOT_FOUND,
            codeOf(() -> Feature.getFeature(http, "cmp", dotnet).compareVersion(empty)));
    }

    @Test
    public void httpsDownloadsWithoutValidationAndRefusesAnUntrustedCertificate() throws Exception
    {
        File keyStore = new File(temp.getRoot(), "server.p12");
        // The running JDK's keytool makes a self-signed RSA key pair for CN=localhost in a PKCS12
        // store, valid for two days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        HttpServer httpsServer = ClientDownloadServer.start(0, served, keyStore.getPath(), "changeit");
        try
        {
            int port = httpsServer.getAddress().getPort();
            File destination = new File(temp.getRoot(), "https");
            // validateCertificate false lets the download succeed against the self-signed
            // certificate.
            Feature.getFeature(new ServerConnectionData(Protocol.HTTPS, "localhost", port, false), "pkg",
                Feature.JAVA_EJB_CLIENT_FEATURE_ID).download(destination.getPath());
            assertArrayEquals("BBBB".getBytes(), Files.readAllBytes(new File(destination, "b.jar").toPath()));

            // With validation on, the self-signed certificate is not trusted by default, so the
            // handshake fails already in getFeature.
            assertThrows(SSLException.class, () -> Feature.getFeature(
                new ServerConnectionData(Protocol.HTTPS, "localhost", port, true), "pkg",
                Feature.JAVA_EJB_CLIENT_FEATURE_ID));
        }
        finally
        {
            // Stopped in finally so that the port is freed even when an assertion fails.
            httpsServer.stop(0);
        }
    }
}
