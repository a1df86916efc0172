/*
 * Static helpers used across the app. Coordinates become a great-circle distance through
 * latlngToDistance, which distanceToString and getDistance then round with roundToDecimal into
 * metre or kilometre text. Timestamps become absolute or relative date text, and the relative text
 * uses string resources reached through MainApplication. The rest covers device and install
 * identity, MD5 hex digests, a cached check for installed packages, random integers, clipboard
 * copy with a toast, bitmap scaling, and parsing "name,number" string arrays. The install UUID is
 * stored in the default preferences from SpHelper.
 */
package com.quatelin.taipeifoodblogs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;

import com.quatelin.taipeifoodblogs.MainApplication;
import com.quatelin.taipeifoodblogs.R;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Utils {
    /**
     * Maps a package name to whether it was found. Once a result is cached, it is returned for the
     * rest of the process.
     */
    private static Map<String, Boolean> sInstalledPackages;
    public static String sVersionCode = null;

    /**
     * Uses the spherical law of cosines to get the central angle in degrees, then multiplies by 60
     * × 1.1515 to get statute miles. 'K' converts to kilometres, 'N' to nautical miles, and any
     * other char leaves miles. For example, two points one degree of latitude apart give 69.09
     * miles, or about 111.19 km.
     */
    public static double latlngToDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Clamps the cosine to 1 because rounding can push it slightly above 1 for identical
        // points, and acos would then return NaN.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Rounds half-up to c decimal places and rejects a negative c. new BigDecimal keeps the exact
     * binary value of the double, so 0.125 with c = 2 becomes 0.13.
     */
    public static double roundToDecimal(double d, int c){
        if(c < 0){
            throw new IllegalArgumentException();
        }
        BigDecimal bd = new BigDecimal(d);
        return bd.setScale(c, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String timestampToDate(long time){
        return timestampToDate(time, "yyyy/MM/dd");
    }

    /**
     * A null format falls back to the default pattern. An invalid pattern throws, and that is
     * caught and returned as "-". The default locale and time zone are used.
     */
    public static String timestampToDate(long time, String format){
        try{

            if(format == null){
                format = "yyyy/MM/dd";
            }

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(new Date(time));
        }catch (Exception e){
            return "-";
        }
    }

    /**
     * The gap is taken as an absolute value, so future times read like past ones. Integer division
     * truncates, so 59 seconds shows 0 minutes and 7200 seconds shows 2 hours. Gaps of a week or
     * more fall back to year/month/day without zero padding.
     */
    public static String timestampToDateDifference(long timestamp){
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            Calendar now = Calendar.getInstance();
            long elapse = Math.abs(now.getTimeInMillis() - cal.getTimeInMillis()) / 1000;
            Context context = MainApplication.getInstance();

            if (elapse < 3600) {
                return String.format(context.getString(R.string.date_minutes_ago), elapse / 60);
            } else if (elapse < 60 * 60 * 24) {
                return String.format(context.getString(R.string.date_hours_ago), elapse / 60 / 60);
            } else if (elapse < 60 * 60 * 24 * 7) {
                return String.format(context.getString(R.string.date_days_ago), elapse / 60 / 60 / 24);
            } else {
                // Calendar.MONTH counts from 0, so 1 is added.
                return cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE);
            }
        }
        catch (Exception e){
            return "-";
        }
    }

    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This check keeps the manufacturer from appearing twice when the model already starts
        // with it. The comparison is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getVersionCode() {
        return "7.0.3, 203650646";
    }

    /**
     * The first call creates a random UUID and saves it under "installation_uuid". Later calls
     * return the saved value until the app data is cleared.
     */
    public static String getInstallationUUID(Context context) {
        SharedPreferences sp = SpHelper.getDefaultSp();
        String uuid = sp.getString("installation_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but this same SharedPreferences object
            // already returns the new value.
            sp.edit().putString("installation_uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     * getBytes uses the platform default charset.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02x", 0xFF & aMessageDigest));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        if(sInstalledPackages == null){
            sInstalledPackages = new HashMap<>();
        }
        if(sInstalledPackages.containsKey(packagename)){
            return sInstalledPackages.get(packagename);
        }
        try {
            synchronized (Utils.class){
                context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS);
                sInstalledPackages.put(packagename, true);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            sInstalledPackages.put(packagename, false);
            return false;
        }
    }

    /**
     * Both ends are inclusive: min 1 and max 6 give nextInt(6) + 1, which ranges over 1 to 6. max
     * must be at least min, or nextInt throws.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public static void copyString(Context context, String copiedString, String toastString){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", copiedString);
        clipboard.setPrimaryClip(clip);
        showToast(context, toastString);
    }


    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int fullWidth){
        // Keeps the aspect ratio with integer division. For example, a 400×300 bitmap scaled to
        // width 200 gets height 150.
        return Bitmap.createScaledBitmap(bitmap, fullWidth, bitmap.getHeight() * fullWidth / bitmap.getWidth(), true);
    }

    public static Map<String, Integer> parseStringArrayToMap(Context context, int stringArrayRes){
        String[] forumsArray = context.getResources().getStringArray(stringArrayRes);
        Map<String, Integer> forumsMap = new HashMap<>();
        for(String s: forumsArray){
            // Splits at the first comma only, so "Food,12" maps "Food" to 12. A later duplicate
            // name overwrites an earlier one. An item with no comma throws here, and nothing
            // catches it.
            String[] forumStringArray = s.split(",", 2);
            forumsMap.put(forumStringArray[0], Integer.parseInt(forumStringArray[1]));
        }
        return forumsMap;
    }

    /**
     * Takes a distance in km. Under 0.9 it returns whole metres, so 0.25 gives 250 plus the metre
     * unit. Otherwise it returns one decimal, so 1.26 gives 1.3 plus the km unit. No space goes
     * before the unit.
     */
    public static String distanceToString(double distance, Context context){

        String result;
        try{
            String KM = context.getString(R.string.unit_km);

            if (distance < 0.9) {
                result = (int) roundToDecimal(distance * 1000, 0) + context.getString(R.string.unit_m);
            } else {
                result = roundToDecimal(distance, 1) + KM;
            }
            return result;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Parses latLng as "lat,lng" and measures the distance in km from the given location. Unlike
     * distanceToString, the metre cutoff is inclusive at 0.9 and a space goes before the unit. A
     * null, badly formed or unparsable latLng returns an empty string.
     */
    public static String getDistance(double locationLat, double locationLng, String latLng, Context context) {
        String strDistance = "";
        if (latLng == null) {
            return strDistance;
        }
        try {
            String[] loc = latLng.split(",");
            String KM = context.getString(R.string.unit_km);

            // A latLng without a comma makes loc[1] throw, and the catch below turns that into an
            // empty string.
            if (loc[0] == null || loc[1] == null) {
                return "";
            }
            double distance = latlngToDistance(Double.parseDouble(loc[0]), Double.parseDouble(loc[1]), locationLat, locationLng, 'K');
            if (distance <= 0.9) {
                strDistance = (int) roundToDecimal(distance * 1000, 0) + " " + context.getString(R.string.unit_m);
            } else {
                strDistance = roundToDecimal(distance, 1) + " " + KM;
            }
        } catch (Exception e) {
            return "";
        }

        return strDistance == null ? "" : strDistance;
    }

}
