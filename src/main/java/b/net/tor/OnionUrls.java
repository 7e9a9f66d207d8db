/*
 * Tells whether a URL's host ends with the .onion suffix.
 */
package b.net.tor;

import java.net.URL;

public class OnionUrls {

    public static boolean isOnion(URL url)
    {
        return url.getHost().endsWith(".onion");
    }

}
