/*
 * Static helpers that read device identifiers: the Wi-Fi MAC through WifiManager, the wlan0 MAC
 * from sysfs via a shell cat, and the manufacturer and model from Build. Both MAC readers strip
 * colons and return an empty string instead of null when no value is read.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceInfo {

    /**
     * Throws so the helper class cannot be instantiated, even through reflection.
     */
    private DeviceInfo() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static String getWifiMac(Context ctx) {
        // 获取wifi管理器
        WifiManager wifiMng = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMng.getConnectionInfo();
        String mac = wifiInfo.getMacAddress();

        String device = "";
        if (mac != null) {
            // For example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            device = mac.replace(":", "");
        }
        return device;
    }

    public static String getWlanMac() {
        String macSerial = null;
        LineNumberReader input = null;
        try {
            // Runs cat as a separate process and reads only the first line of its output; if exec
            // or the read throws an IOException, the trace is printed and an empty string is
            // returned.
            Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(reader);

            String line = input.readLine();
            if (line != null) {
                macSerial = line.replace(":", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String device = "";
        if (macSerial != null) {
            device = macSerial;
        }
        return device;
    }

    /**
     * 获取设备厂商
     * <p>
     * 如Xiaomi
     * </p>
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号
     * <p>
     * 如MI2SC
     * </p>
     */
    public static String getModel() {
        String string = Build.MODEL;
        if (string != null) {
            // Removes every whitespace character, not just the ends, so "MI 2SC" becomes "MI2SC";
            // a null model yields "".
            string = string.trim().replaceAll("\\s*", "");
        } else {
            string = "";
        }
        return string;
    }

}
