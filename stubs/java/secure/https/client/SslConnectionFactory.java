// Stand-in for the secure HTTPS client library's SslConnectionFactory: opens a TLS connection that
// trusts what the platform trusts (javax.net.ssl.trustStore where the run sets one).
package secure.https.client;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SslConnectionFactory {

    public static HttpsURLConnection openConnection(URL url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        return connection;
    }
}
