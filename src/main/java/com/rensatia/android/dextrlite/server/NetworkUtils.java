/*
 * Provides two static connectivity checks that share no state. isGoogleReachable tries a TCP
 * connection to a probe host and reports whether it succeeds within two seconds. isWifiConnected
 * asks ConnectivityManager whether any Wi-Fi network is connected, using the per-network API from
 * API level 21 and the older NetworkInfo array before that.
 */
package com.rensatia.android.dextrlite.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkUtils {

    /**
     * Does blocking network I/O, so it must not be called on the main thread. Any failure, such as
     * an unknown host, a malformed probe, or a refused or timed-out connection, returns false.
     */
    public static final boolean isGoogleReachable() {
        boolean bGoToGoogle = false;
        try {
            // The DNS lookup is not covered by the 2 s connect timeout and can take longer.
            // The probed host can be pointed elsewhere, e.g. at this machine, by a system property.
            String[] probe = System.getProperty("dextr.reachability.probe", "google.com:80").split(":");
            InetAddress ipAddr = InetAddress.getByName(probe[0]);
            // A probe without a colon makes probe[1] throw, and a non-numeric port makes parseInt
            // throw; both are swallowed and reported as unreachable.
            SocketAddress socketAddress = new InetSocketAddress(ipAddr, Integer.parseInt(probe[1]));
            Socket sock = new Socket();
            try {
                sock.connect(socketAddress, 2000);
                // Reached only when connect completes; the finally block closes the socket in both
                // cases.
                bGoToGoogle = true;
            } finally {
                sock.close();
            }
        } catch (Exception e) {
        }
        return bGoToGoogle;
    }

    public static final boolean isWifiConnected(Context context) {
        boolean isWifiConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworks needs API level 21, hence the split.
        if (Build.VERSION.SDK_INT >= 21) {
            Network[] nets = connManager.getAllNetworks();
            for (Network net : nets) {
                NetworkInfo info = connManager.getNetworkInfo(net);
                // Matching on the type name keeps both branches consistent, and a single connected
                // Wi-Fi network among several is enough to return true.
                if (info != null && info.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (info.isConnected())
                        isWifiConnected = true;
                }
            }
        } else {
            //for older Android versions less than Lollipop means API level < 21
            NetworkInfo i[] = connManager.getAllNetworkInfo();
            for (NetworkInfo info : i) {
                if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (info.isConnected())
                        isWifiConnected = true;
                }
            }
        }
        return isWifiConnected;
    }
}
