/*
 * Cordova plugin that answers the "getInfo" action with the device's local IP, DNS and gateway as
 * dotted strings. On Wi-Fi, the values come from the Wi-Fi manager's DHCP info and are stored in
 * instance fields. On any other active network, only the IP is looked up, by scanning network
 * interfaces, and DNS and gateway are zeroed. Those fields are shared across calls on the same
 * plugin instance.
 */
package com.rentedex.cmp.plugins.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetInfoPlugin extends CordovaPlugin {
    private static final String IP_KEY="lanip";
    private static final String GATEWAY_KEY="wanip";
    private static final String DNS_KEY="dnsip";
    // WIFI服务管理对象
    private WifiManager wifiManager;
    // DHCP对象
    private DhcpInfo dhcpInfo;
    // IP地址
    private String ipAddress;
    // DNS地址
    private int dns1;
    // 备用DNS地址
    private int dns2;
    // 网关
    private int gateway;
    // 租用期
    private int leaseDuration;
    // 子网掩码
    private int netmask;
    // 服务地址
    private int serverAddress;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean boo = false;
        // Only "getInfo" is handled; any other action returns false, which Cordova reports to
        // JavaScript as an invalid action.
        if (action.equals("getInfo")) {
            boo = true;
            getInfo(callbackContext);
        }
        return boo;
    }

    /**
     * 获取当前网络的IP、DNS及网关信息并回调给JS
     *
     * @param callbackContext 回调接口
     */
    private void getInfo( CallbackContext callbackContext){
        // 网络连接服务管理对象
        ConnectivityManager mConnectivityManager =(ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null active network and an unavailable one both fall through to the "No available
        // network" error below.
        if (mNetworkInfo != null) {
            if (mNetworkInfo.isAvailable()) {
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // 获取WIFI服务
                    wifiManager = (WifiManager) cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
                    dhcpInfo = wifiManager.getDhcpInfo();
                    // When getDhcpInfo gives null, the fields keep whatever an earlier call
                    // stored, and those older values are what gets sent.
                    if (dhcpInfo != null) {
                        ipAddress = intToIp(dhcpInfo.ipAddress);
                        dns1 = dhcpInfo.dns1;
                        dns2 = dhcpInfo.dns2;
                        gateway = dhcpInfo.gateway;
                        // leaseDuration, netmask, serverAddress and dns2 are stored but never put
                        // into the reply.
                        leaseDuration = dhcpInfo.leaseDuration;
                        netmask = dhcpInfo.netmask;
                        serverAddress = dhcpInfo.serverAddress;
                    }
                } else {
                    ipAddress=getLocalIpAddress();
                    dns1 = 0;
                    gateway = 0;
                }
                JSONObject json=new JSONObject();
                try {
                    json.put(IP_KEY,ipAddress);
                    json.put(DNS_KEY,intToIp(dns1));
                    // The gateway address is sent under the key "wanip", not a key named for the
                    // gateway.
                    json.put(GATEWAY_KEY,intToIp(gateway));
                    callbackContext.success(json);
                } catch (JSONException e) {
                    callbackContext.error(e.getMessage());
                }
                return;
            }
        }
        callbackContext.error("No available network");
    }

    /**
     * 获取本地IP函数
     */
    public  String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address across all interfaces in enumeration
            // order. Returns null when there is none or on SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + "." + (ip >> 24 & 0xFF);
    }
}
