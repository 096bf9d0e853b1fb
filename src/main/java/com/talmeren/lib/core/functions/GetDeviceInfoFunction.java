/*
 * Gathers device, install and network details into one JSON string. apply calls one private getter
 * per key and most getters catch their own failures, falling back to an empty string, "|" or "0",
 * so a failed probe only blanks its own field. Only a JSONException inside apply turns the whole
 * result into an empty string. The getters that read Cocos2dxActivityWrapper.getContext() need the
 * activity context to be set before apply is called.
 */
package com.talmeren.lib.core.functions;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.utils.DeviceUuidFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoFunction {
    final static String TAG = GetDeviceInfoFunction.class.getSimpleName();

    public static String apply() {
        String data = "";
        try {
            JSONObject object = new JSONObject();
            object.put("deviceId", getDeviceId());
            object.put("deviceName", getDeviceAccount());
            object.put("deviceModel", getDeviceModel());
            object.put("installInfo", getInstallInfo());
            object.put("cpuInfo", getCpuInfo());
            object.put("ramSize", getTotalRAMSize());
            object.put("simNum", getSimNumber());
            object.put("networkType", getNetworkType());
            object.put("macAddress", getMacAddress());
            object.put("mccAndMncInfo", getMccAndMncInfo());
            object.put("countryIso", getCountryIso());
            object.put("androidId", getAndroidId());
            object.put("adId", getAdId());
            data = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Unlike the other getters this has no try/catch, so an exception from DeviceUuidFactory
     * propagates out of apply.
     */
    private static String getDeviceId(){
        Cocos2dxActivityWrapper mainActivity = Cocos2dxActivityWrapper.getContext();
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(mainActivity);
        return deviceUuidFactory.getDeviceUuid().toString();
    }

    /**
     * Returns the text before the first '@' of the first Google-type account name. If there is no
     * such account, or the lookup throws, it returns an empty string.
     */
    private static String getDeviceAccount() {
        String account = null;
        try {
            AccountManager manager = (AccountManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.ACCOUNT_SERVICE);
            if(manager != null){
                Account[] accounts = manager.getAccountsByType("com.google");
                List<String> possibleEmails = new ArrayList<String>();
                if(accounts != null && accounts.length > 0){
                    for (Account a : accounts) {
                        possibleEmails.add(a.name);
                    }
                }
                // Every account name is collected, but only the first one is used.
                if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                    String[] aa = possibleEmails.get(0).split("@");
                    if (aa != null && aa.length > 0 && aa[0] != null) {
                        account = aa[0];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(account == null){
            account = "";
        }
        return account;
    }

    /**
     * Produces BRAND_MODEL|SDK_INT|RELEASE; for example brand B, model M, level 30 and release
     * "11" give "B_M|30|11".
     */
    private static String getDeviceModel(){
        String brand = "";
        String model = "";
        int sdkLevel = 0;
        String versionName = "";
        try{
            brand = Build.BRAND;
            model = Build.MODEL;
            sdkLevel = Build.VERSION.SDK_INT;
            versionName = Build.VERSION.RELEASE;
        }catch(Exception e){
            e.printStackTrace();
        }
        StringBuilder buf = new StringBuilder();
        buf.append(brand);
        buf.append("_");
        buf.append(model);
        buf.append("|");
        buf.append(sdkLevel);
        buf.append("|");
        buf.append(versionName);
        return buf.toString();
    }

    /**
     * Returns "first|last" install times formatted as yyyy-M-dd HH:mm:ss in the default locale. If
     * there is no context or a failure occurs, both halves stay empty and the result is "|".
     */
    @SuppressLint("NewApi")
    private static String getInstallInfo(){
        String firstTime = "";
        String updateTime = "";
        try {
            Context context = Cocos2dxActivityWrapper.getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                // Above Gingerbread the PackageInfo timestamps are used. Otherwise both halves
                // come from the APK file's last-modified time, so they are identical.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-M-dd HH:mm:ss", Locale.getDefault());
                    firstTime = formatter.format(new Date(
                            packageInfo.firstInstallTime));
                    updateTime = formatter.format(new Date(
                            packageInfo.lastUpdateTime));
                } else {
                    String sourceDir = packageInfo.applicationInfo.publicSourceDir;
                    File file = new File(sourceDir);
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-M-dd HH:mm:ss", Locale.getDefault());
                    firstTime = formatter.format(new Date(file.lastModified()));
                    updateTime = formatter.format(new Date(file.lastModified()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder buf = new StringBuilder();
        buf.append(firstTime);
        buf.append("|");
        buf.append(updateTime);
        return buf.toString();
    }

    /**
     * Reads the first two lines of /proc/cpuinfo. Tokens from index 2 onward of line one are
     * joined with trailing spaces, and the third token of line two is added after a "|". For
     * example "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ". A missing line or too few tokens
     * throws and the result is "|".
     */
    private static String getCpuInfo(){
        String[] cpuInfo = {"", ""};
        String[] tokens;
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr, 8192);
            tokens = reader.readLine().split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] = (cpuInfo[0] + tokens[i] + " ");
            }
            tokens = reader.readLine().split("\\s+");
            cpuInfo[1] = (cpuInfo[1] + tokens[2]);
            // The finally block closes the reader again; closing an already closed BufferedReader
            // has no effect.
            reader.close();

            StringBuilder buf = new StringBuilder();
            buf.append(cpuInfo[0]);
            buf.append("|");
            buf.append(cpuInfo[1]);
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "|";
    }

    /**
     * Takes the second token of the first /proc/meminfo line, read as kB. For example "MemTotal:
     * 2048000 kB" gives 2048000 × 1024 = 2097152000. The 1024L keeps the product in long range,
     * and any failure gives "0".
     */
    private static String getTotalRAMSize(){
        long totalRAMSize = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            int sizeInfo = Integer.valueOf(reader.readLine()
                    .split("\\s+")[1]).intValue();
            totalRAMSize = 1024L * sizeInfo;
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(totalRAMSize);
    }

    /**
     * Always returns an empty string, so the simNum key is present with no value.
     */
    private static String getSimNumber(){
        return "";
    }

    /**
     * Returns "mobile_" plus the subtype name, for example "mobile_LTE", or "wifi" for Wi-Fi. Any
     * other type, no active network, or any exception ends with an empty string.
     */
    private static String getNetworkType(){
        String networkType = null;
        try {
            Context context = Cocos2dxActivityWrapper.getContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetInfo == null){
                networkType = "";
            }
            int type = activeNetInfo.getType();
            if(type == ConnectivityManager.TYPE_MOBILE){
                networkType = "mobile_" + activeNetInfo.getSubtypeName();
            }else if(type == ConnectivityManager.TYPE_WIFI){
                networkType = "wifi";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(networkType == null)
            networkType = "";
        return networkType;
    }

    /**
     * Always returns an empty string for the macAddress key.
     */
    private static String getMacAddress() {
        String macAddress = "";
        return macAddress;
    }

    /**
     * Always returns an empty string for the mccAndMncInfo key.
     */
    private static String getMccAndMncInfo(){
        String mccAndMncInfo = "";
        return mccAndMncInfo;
    }

    /**
     * Uses the SIM's country code and falls back to the network's country code when that is empty.
     * If neither is available or the lookup throws, it returns an empty string.
     */
    private static String getCountryIso(){
        String countryIso = null;
        try {
            Context context = Cocos2dxActivityWrapper.getContext();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null){
                countryIso = telephonyManager.getSimCountryIso();
                if(TextUtils.isEmpty(countryIso)){
                    countryIso = telephonyManager.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(countryIso == null)
            countryIso = "";
        return countryIso;
    }

    /**
     * Looks up the ANDROID_ID key through Settings.System; a null result or an exception gives an
     * empty string.
     */
    private static String getAndroidId(){
        String androidId = null;
        try {
            androidId = Settings.System.getString(Cocos2dxActivityWrapper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = null;
            e.printStackTrace();
        }
        if(androidId == null)
            androidId = "";
        return androidId;
    }


    /**
     * The ad id is only requested when Play services report SUCCESS. getAdvertisingIdInfo blocks,
     * and on the main thread it throws IllegalStateException, which is caught here. Every failure
     * path ends with an empty string.
     */
    private static String getAdId(){
        String adid = null;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int availableResult = googleApiAvailability.isGooglePlayServicesAvailable(Cocos2dxActivityWrapper.getContext());
        if (availableResult == ConnectionResult.SUCCESS) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxActivityWrapper.getContext());
                adid = adInfo.getId();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                adid = null;
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage(), e);
                adid = null;
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                Log.e(TAG,e.getMessage(),e);
                adid = null;
            } catch (GooglePlayServicesRepairableException e) {
                Log.e(TAG,e.getMessage(),e);
                adid = null;
            }
        }
        if(adid == null){
            adid = "";
        }
        return adid;
    }
}
