/*
 * Stand-in for the client download server, which these machines lack: a small HTTP(S) server on
 * loopback that serves a folder of real files, for trying and testing the library.
 *
 * At /clientDownload, command=getPackage&packageId=P answers with the file P.xml of the folder and
 * command=download&filePath=F with the bytes of the file F under the folder; a missing file gets
 * 404. With a PKCS12 key store and its password it serves HTTPS.
 *
 * java stubs/src/main/java/com/fentanix/download/stub/ClientDownloadServer.java PORT FOLDER [KEYSTORE PASSWORD]
 */
package com.fentanix.download.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ClientDownloadServer
{
    /**
     * Starts serving the folder on 127.0.0.1 at the port (0 for a free one), over HTTPS when a key
     * store is given.
     */
    public static HttpServer start(int port, File folder, String keyStore, String password) throws Exception
    {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server;
        if (keyStore == null)
        {
            server = HttpServer.create(address, 0);
        }
        else
        {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore))
            {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            server = httpsServer;
        }
        server.createContext("/clientDownload", exchange -> serve(exchange, folder));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException
    {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null) ? new String[0] : query.split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
            {
                params.put(pair.substring(0, equals),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }

        File file = null;
        if ("getPackage".equals(params.get("command")) && params.containsKey("packageId"))
        {
            file = new File(folder, params.get("packageId") + ".xml");
        }
        else if ("download".equals(params.get("command")) && params.containsKey("filePath"))
        {
            file = new File(folder, params.get("filePath"));
        }

        if (file == null || !file.isFile())
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else
        {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody())
            {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception
    {
        boolean https = args.length > 3;
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]),
            https ? args[2] : null, https ? args[3] : null);
        System.out.println("Serving " + args[1] + " at " + (https ? "https" : "http") + "://localhost:"
            + server.getAddress().getPort() + "/clientDownload");
    }
}
