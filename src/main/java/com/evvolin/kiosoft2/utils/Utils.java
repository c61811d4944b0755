/*
 * Static helpers for a kiosk-style Android client. They frame outgoing byte packets with a length
 * field and an LRC byte, and read status codes, balances and prices back out of response arrays at
 * fixed offsets. They also format cent amounts as currency text and store values in
 * SharedPreferences, files and MMKV. Further helpers check connectivity and location, compare
 * versions, switch locales and throttle clicks. The only shared state is the application context
 * captured when the class loads and the last-click timestamp used by isFastClick. Packets place
 * the length at bytes 1–2, which getLengthFromToken reads back, while the response parsers read a
 * status byte at index 5 and values from index 6.
 */
package com.evvolin.kiosoft2.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.tencent.mmkv.MMKV;
import com.evvolin.kiosoft2.MyApplication;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

public final class Utils {
    /**
     * Window in milliseconds for isFastClick: a call less than this long after the previous call
     * counts as a fast click.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;

    /**
     * Application instance taken once at class load and used by the helpers that take no Context
     * parameter (currency formatting, balance text, asset reading); methods with a Context
     * parameter use their own argument instead.
     */
    private static Context context = MyApplication.getInstance();

    /**
     * Time of the latest isFastClick call, shared by every caller in the process; starts at 0, so
     * the first call is never a fast click.
     */
    private static long lastClickTime = 0;

    /**
     * Turns an integer count of minor units into display text, e.g. "1234" becomes "12.34" with
     * the currency sign in front, or after it when the current language is "fr". Non-numeric input
     * skips conversion but still gets the sign attached.
     */
    public static String toCurrency(String amount) {
        try {
            // A value that does not parse as a long raises NumberFormatException; the empty catch
            // then leaves amount unchanged, so "abc" comes out as the sign plus "abc".
            long holder = Long.valueOf(amount);
            // In PILIP mode the whole number is shown as is, always with the sign in front and
            // without the French placement below: "1234" gives sign + "1234".
            if (AppDict.isPILIP()) {
                amount = context.getResources().getString(R.string.currency_sign) + holder;
                return amount;
            }
            BigDecimal bigDecimal = new BigDecimal(holder).movePointLeft(2);

            amount = bigDecimal.toString();
        } catch (NumberFormatException e) {

        }
        // Sign placement depends only on AppConfig.CURRENT_LANGUAGE being exactly "fr"; every
        // other language puts the sign first.
        if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
            amount = amount + context.getResources().getString(R.string.currency_sign);
        } else {
            amount = context.getResources().getString(R.string.currency_sign) + amount;
        }
        return amount;
    }

    /**
     * Like toCurrency, but an empty string becomes a placeholder ("---" in PILIP mode, "-.--"
     * otherwise). In PILIP mode a non-empty value is used verbatim, with no numeric check.
     */
    public static String formatMoney(String amount) {
        if (AppDict.isPILIP()) {

            if ("".equals(amount)) {
                if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                    amount = "---" + context.getResources().getString(R.string.currency_sign);
                } else {
                    amount = context.getResources().getString(R.string.currency_sign) + "---";
                }
            } else {

                if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                    amount = amount + context.getResources().getString(R.string.currency_sign);
                } else {
                    amount = context.getResources().getString(R.string.currency_sign) + amount;
                }
            }

        } else {

            if ("".equals(amount)) {
                if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                    amount = "-.--" + context.getResources().getString(R.string.currency_sign);
                } else {
                    amount = context.getResources().getString(R.string.currency_sign) + "-.--";
                }
            } else {
                // Shifts the decimal point two places, so "500" becomes "5.00" and "7" becomes
                // "0.07"; unlike toCurrency, non-numeric input is not caught and BigDecimal throws
                // NumberFormatException.
                BigDecimal result = new BigDecimal(amount).movePointLeft(2);

                if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                    amount = result.toString() + context.getResources().getString(R.string.currency_sign);
                } else {
                    amount = context.getResources().getString(R.string.currency_sign) + result.toString();
                }
            }


        }
        return amount;
    }

    /**
     * this function return a byte array for transport which contain header、content and tail
     *
     * @param content input byteStream
     * @param opCode  two-byte operation code
     * @return ByteStream
     */
    public static byte[] packetFormatter(@Nullable byte[] content, String opCode) {
        byte[] returnStream;
        int contentLength = 0;
        if (content != null) {
            contentLength = content.length;
            returnStream = new byte[contentLength + 7];
        } else {
            returnStream = new byte[7];
        }

        // Bytes fed to the checksum: the two length bytes, the two opcode bytes and the content,
        // excluding the leading 2 and trailing 3 of the packet.
        byte[] storage = new byte[contentLength + 4];
        returnStream[0] = 2;
        // The length field counts opcode plus content (n + 2), big-endian, keeping only the low 16
        // bits; a 3-byte content gives 0x00 0x05 and a 10-byte packet.
        storage[0] = returnStream[1] = (byte) ((0xFF00 & (contentLength + 2)) >> 8);
        storage[1] = returnStream[2] = (byte) (0xFF & (contentLength + 2));
        // Only the first two bytes of the opcode's platform-default encoding are used, so the
        // opcode string must encode to at least two bytes.
        byte[] opCodeBytes = opCode.getBytes();
        returnStream[3] = opCodeBytes[0];
        storage[2] = opCodeBytes[0];
        returnStream[4] = opCodeBytes[1];
        storage[3] = opCodeBytes[1];
        for (int i = 0; i < contentLength; i++) {
            returnStream[5 + i] = content[i];
            storage[4 + i] = content[i];
        }
        // Layout ends as [2][lenHi][lenLo][op0][op1][content…][LRC][3]; with null content the
        // packet is 7 bytes and the length field is 2.
        returnStream[returnStream.length - 2] = ByteUtils.calculateLrc(storage);
        returnStream[returnStream.length - 1] = 3;
        return returnStream;
    }

    /**
     * Frames raw bytes without an opcode: [2][lenHi][lenLo][input…][LRC][3], with the length field
     * equal to input.length (n + 5 bytes in total). Returns null for null input, and logs the
     * length and a hex dump to standard output.
     */
    public static byte[] packetFormatter(byte[] input) {
        if (input == null) {
            return null;
        }
        int length = input.length;
        System.out.println("input byte length: " + length);
        byte[] returnStream = new byte[input.length + 5];
        // storage is sized n + 4 but only its first n + 2 bytes are filled; the last two stay zero
        // and are passed to calculateLrc along with the rest.
        byte[] storage = new byte[length + 4];
        printByteAsHex(input);
        returnStream[0] = 2;
        storage[0] = returnStream[1] = (byte) ((0xFF00 & length) >> 8);
        storage[1] = returnStream[2] = (byte) (0xFF & length);
        for (int i = 0; i < length; i++) {
            returnStream[3 + i] = input[i];
            storage[2 + i] = input[i];
        }
        returnStream[returnStream.length - 2] = ByteUtils.calculateLrc(storage);
        returnStream[returnStream.length - 1] = 3;
        return returnStream;
    }

    /**
     * Splits input into chunks of smSize bytes, with the last chunk trimmed to what is left. For
     * 10 bytes and size 4 this gives chunks of 4, 4 and 2; for 8 bytes it gives 4 and 4. smSize
     * must be positive, because zero divides by zero.
     */
    public static byte[][] divideBytes(byte[] input, int smSize) {
        byte[] dest;
        // (len − 1) % size + 1 maps an exact multiple to a full last chunk instead of 0; empty
        // input gives remainder 0 and one empty chunk.
        int remainder = (input.length - 1) % smSize + 1;
        byte[][] returnStream = new byte[(input.length - 1) / smSize + 1][smSize];
        int j = 0;
        for (int i = 0; i < returnStream.length; i++) {
            // copyOfRange pads with zeros when j + smSize runs past the input, which is why the
            // last chunk is trimmed afterwards.
            returnStream[i] = Arrays.copyOfRange(input, j, j + smSize);
            j += smSize;
        }
        dest = new byte[remainder];
        System.arraycopy(returnStream[returnStream.length - 1], 0, dest, 0, remainder);
        returnStream[returnStream.length - 1] = dest;
        return returnStream;
    }

    /**
     * Writes the bytes as lowercase two-digit hex separated by spaces to standard output, e.g.
     * {0x02, 0x1F} prints "02 1f ".
     */
    public static void printByteAsHex(byte... input) {
        StringBuilder result = new StringBuilder();
        for (byte b : input) {
            result.append(String.format("%02x ", b));
        }
        System.out.println(result.toString());
    }

    public static void printByteAsHex(byte[] input, String tag) {
        StringBuilder result = new StringBuilder();
        for (byte b : input) {
            result.append(String.format("%02x ", b));
        }
        System.out.println(tag + ": " + result.toString());
    }

    /**
     * Maps the first character of a status string to a label: '0'–'4' are "In Use", '5'
     * "Finished", '7' "Available", and '6' or anything else "Out of Order". An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String machineStatusMap(String oriSign) {

        switch (oriSign.charAt(0)) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
                return "In Use";
            case '5':
                return "Finished";
            case '6':
                return "Out of Order";
            case '7':
                return "Available";
            default:
                return "Out of Order";
        }
    }

    /**
     * transform two bytes (hex)to decimal System (2^16 = 65536)
     *
     * @param bytes two bytes
     * @return decimal result
     */
    public static int twoBytesToInt(byte[] bytes) {

        // Big-endian unsigned read: {0x01, 0x2C} gives 300, and masking keeps 0xFF as 255 rather
        // than −1.
        return (bytes[0] & 0xff) << 8 | bytes[1] & 0xff;
    }

    /**
     * Reads the 16-bit big-endian length from bytes 1 and 2, the same positions where
     * packetFormatter writes it.
     */
    public static int getLengthFromToken(byte[] rawStream) {
        return (rawStream[1] & 0xff) << 8 | rawStream[2] & 0xff;
    }


    /**
     * Drops the first 8 and last 2 bytes: a 20-byte input returns bytes 8–17. Input shorter than
     * 10 bytes gives a negative array size.
     */
    public static byte[] packVerify(byte[] rawVerify) {
        byte[] result = new byte[rawVerify.length - 10];
        System.arraycopy(rawVerify, 8, result, 0, result.length);
        return result;
    }

    /**
     * True only when the array has a byte at index 5 and that byte equals 3; null or short input
     * gives false.
     */
    public static boolean priceMismatched(byte[] validityResponse) {
        boolean result = false;
        if (validityResponse != null && validityResponse.length > 5 && validityResponse[5] == 0x03) {
            result = true;
        }
        return result;
    }

    /**
     * ts[0] is an entry count and the rest is that many equal-length entries; only the first entry
     * is returned, as hex. Null, a length below 2 or a count of 0 give "".
     */
    public static String getMyTFromTs(byte[] ts) {
        if (ts == null || ts.length < 2) {
            return "";
        }
        int numOfTs = byteToInt(ts[0]);
        if (numOfTs == 0) {
            return "";
        }
        // Integer division: 13 bytes with count 3 gives 12 / 3 = 4 bytes per entry, so bytes 1–4
        // are converted.
        int singleTsLength = (ts.length - 1) / numOfTs;
        byte[] bytes = new byte[singleTsLength];
        System.arraycopy(ts, 1, bytes, 0, singleTsLength);
        return ByteUtils.byteArrayToHexString(bytes);
    }

    /**
     * Checks only the GPS provider; any exception while asking counts as disabled.
     */
    public static boolean locationEnabled(Context context) {
        boolean gpsEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            //do nothing...
        }
        return gpsEnabled;
    }

    /**
     * Asks Play services whether the device's location settings meet a high-accuracy request, with
     * a 10 s interval and a fastest interval of 5 s. If not, it may show the system dialog to
     * change them. The check runs asynchronously and its result arrives in the callback.
     */
    public static void displayLocationSettingRequest(Context context, Activity activity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Asks for the resolution dialog to be shown rather than letting it be skipped.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("Location Not Found", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("Location Not Found", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Any result of the dialog is delivered to the activity's
                            // onActivityResult with request code 333, so the handling code must
                            // match that number.
                            status.startResolutionForResult(activity, 333);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("Location Not Found", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("Location Not Found", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
                // Disconnects in every branch, including unlisted status codes, because the client
                // is created fresh on each call.
                googleApiClient.disconnect();
            }
        });
    }

    /**
     * The three overloads store one value with apply(), which writes asynchronously. A null
     * preferences object is silently ignored.
     */
    public static void addDataToSharedPref(SharedPreferences sp, String key, String value) {
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void addDataToSharedPref(SharedPreferences sp, String key, int value) {
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void addDataToSharedPref(SharedPreferences sp, String key, boolean value) {
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Removes the key with an asynchronous apply(); a null preferences object is ignored.
     */
    public static void removeDataFromSharedPref(SharedPreferences sp, String key) {
        if (sp != null) {
            Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Returns the "message" field of a JSON error body, or "" on any failure: no error body,
     * non-JSON text or a missing key.
     */
    public static String getErrorFromResponse(Response response) {

        String s = "";
        try {
            // string() consumes the OkHttp body, so the error body cannot be read again after this
            // call.
            s = response.errorBody().string();
            JSONObject reader = new JSONObject(s);
            s = reader.getString("message");
        } catch (Exception ignored) {
            s = "";
        }
        return s;
    }

    /**
     * Returns the installed versionName, or "1.0" if the package lookup throws.
     */
    public static String getCurrentVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";

    }

    /**
     * Compares the first three dot-separated numeric parts, e.g. "1.2.10" against "1.10.0" is true
     * because 2 < 10. Extra parts are ignored. Fewer than three parts or non-numeric parts throw.
     */
    public static boolean updateRequired(String currentVersion, String latestVersion) {
        String[] current = currentVersion.split("\\.");
        String[] latest = latestVersion.split("\\.");
        int currentFirst = Integer.valueOf(current[0]);
        int currentSecond = Integer.valueOf(current[1]);
        int currentThird = Integer.valueOf(current[2]);
        int latestFirst = Integer.valueOf(latest[0]);
        int latestSecond = Integer.valueOf(latest[1]);
        int latestThird = Integer.valueOf(latest[2]);

        // Checks the parts from most to least significant, with each later part compared only when
        // the earlier ones are equal; an equal or newer current version falls through to false.
        if (currentFirst < latestFirst) return true;
        if (currentFirst == latestFirst) {
            if (currentSecond < latestSecond) return true;

            if (currentSecond == latestSecond) {
                if (currentThird < latestThird) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Requires an active, connected network. Unless the manufacturer string is exactly "Google",
     * the network must also be validated by isNetSystemUsable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        String manufacturer = Build.MANUFACTURER;
        boolean netAvailable;
        if (manufacturer != null && "Google".equals(manufacturer)) {
            netAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            netAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected() && isNetSystemUsable(context);
        }
        return netAvailable;
    }

    /**
     * Below Android M the check is skipped and returns true; from M on, it requires the active
     * network to be marked VALIDATED.
     */
    public static boolean isNetSystemUsable(Context context) {
        boolean isNetUsable = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            isNetUsable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return isNetUsable;
    }

    /**
     * Reads a value at bytes 6–9 of a response. Input that is null or shorter than 10 bytes gives
     * the currency sign plus "0.00".
     */
    public static String getBalanceFromValue(byte[] responseContent, boolean isShort) {
        if (responseContent == null || responseContent.length < 10) {
            return context.getResources().getString(R.string.currency_sign) + "0.00";
        }
        byte[] balance = new byte[4];
        if (isShort) {
            for (int i = 0; i < 4; i++) {
                balance[i] = responseContent[6 + i];
            }
            // Little-endian short from bytes 6–7 only (bytes 8–9 are copied but not read): E8 03
            // gives 1000, shown as sign + "10.00". The sign is always in front here, whatever the
            // language.
            ByteBuffer buffer = ByteBuffer.wrap(balance);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            short value = buffer.getShort();
            BigDecimal bigDecimal = new BigDecimal(value).movePointLeft(2);
            return context.getResources().getString(R.string.currency_sign) + bigDecimal.toString();
        } else {
            // Little-endian 32-bit value from bytes 6–9, returned as a plain number string with no
            // sign or decimal shift: E8 03 00 00 gives "1000".
            int finalValue = ((responseContent[9 + 0] & 0xFF) << 24)
                    + ((responseContent[8 + 0] & 0xFF) << 16)
                    + ((responseContent[7 + 0] & 0xFF) << 8)
                    + ((responseContent[6 + 0] & 0xFF) << 0);
            return String.valueOf(finalValue);
        }
    }

    /**
     * Starts the target activity and finishes the current one, so Back does not return to it.
     */
    public static void changeActivity(Activity curActivity, java.lang.Class<?> cls) {
        Intent newPage = new Intent(curActivity, cls);
        curActivity.startActivity(newPage);
        curActivity.finish();
    }

    /**
     * Reads a big-endian signed short from bytes 6–7. Null or fewer than 8 bytes give "0".
     */
    public static String getPriceFromValue(byte[] responseContent) {
        if (responseContent == null || responseContent.length < 8) {
            return "0";
        }
        byte[] balance = new byte[2];
        for (int i = 0; i < 2; i++) {
            balance[i] = responseContent[6 + i];
        }
        ByteBuffer buffer = ByteBuffer.wrap(balance);
        // ByteBuffer defaults to big-endian, the opposite byte order to getBalanceFromValue: 01 F4
        // gives "500", and values above 0x7FFF come out negative.
        short value = buffer.getShort();
        return String.valueOf(value);
    }

    /**
     * Same big-endian short read as above, but at a caller-chosen offset.
     */
    public static String getPriceFromValue(byte[] responseContent, int start) {
        // The bounds check makes sure both start and start + 1 are valid indexes; otherwise the
        // method returns "0".
        if (responseContent == null || start < 0 || start > responseContent.length - 2) {
            return "0";
        }
        byte[] balance = new byte[2];
        for (int i = 0; i < 2; i++) {
            balance[i] = responseContent[start + i];
        }
        ByteBuffer buffer = ByteBuffer.wrap(balance);
        short value = buffer.getShort();
        return String.valueOf(value);
    }

    /**
     * Compares integer strings numerically; null on either side gives false, and non-numeric text
     * throws NumberFormatException.
     */
    public static boolean enoughBalance(String curBalance, String price) {

        return curBalance != null && price != null && Integer.valueOf(price) <= Integer.valueOf(curBalance);
    }

    /**
     * Same as above with the price already an int; a null balance gives false.
     */
    public static boolean enoughBalance(String curBalance, int price) {
        return curBalance != null && price <= Integer.valueOf(curBalance);
    }

    /**
     * Interprets the status byte at index 5 of a response: true for success codes, false for
     * errors. When isPopDialog is set, it shows a matching error dialog. Responses of 5 bytes or
     * fewer give false with no dialog.
     */
    public static boolean checkErrorcode(Context context, byte[] avResponse, boolean types, boolean isPopDialog) {
        if (avResponse.length > 5) {
            Log.i("dev_trace", "checkErrorcode: data[5]==" + avResponse[5]);
            switch (avResponse[5]) {
                // Codes 0, 17 and, below, 3 count as success; codes 1 and 2 show the connection
                // dialog and code 6 shows the insufficient-balance dialog.
                case 0:
                case 17:
                    return true;
                case 1:
                    // common error
                    Log.w("ErrorCheck", "Operation failed");
                    if (isPopDialog) {
                        CommonDialog.openSingleDialog(context, context.getString(R.string.err_cannot_connect_title), context.getString(R.string.err_cannot_connect_msg));
                    }
                    return false;
                case 2:
                    // broken data error
                    Log.w("ErrorCheck", "Data sent was broken");
                    if (isPopDialog) {
                        CommonDialog.openSingleDialog(context, context.getString(R.string.err_cannot_connect_title), context.getString(R.string.err_cannot_connect_msg));
                    }
                    return false;

                case 6:
                    // machine in use or insufficient balance
                    Log.w("ErrorCheck", "Machine in use or insufficient balance");
                    if (isPopDialog) {
                        CommonDialog.openSingleDialog(context, context.getString(R.string.insufficient_balance_title), context.getString(R.string.insufficient_balance_msg));
                    }
                    return false;
                case 3:
                    return true;
                default:
                    // With types set, unknown codes fail silently, with no log or dialog.
                    if (types) {
                        return false;
                    }
                    Log.w("Error Check", context.getString(R.string.err_cannot_connect_title));
                    if (isPopDialog) {
                        CommonDialog.openSingleDialog(context, context.getString(R.string.err_cannot_connect_title), context.getString(R.string.err_cannot_connect_msg));
                    }

                    return false;
            }
        }

        return false;
    }

    /**
     * Converts pixels to dp, rounded to nearest: 100 px at density 2.75 gives 36.36 + 0.5,
     * truncated to 36.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dp to pixels, rounded to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dipValue)  {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * Stores any Serializable object as Base64 text of its Java serialization, using commit() so
     * the write finishes before returning.
     */
    public static void saveObjectToSharedPref(SharedPreferences sp, String key, Object value) {
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putString(key, Object2String(value));
            // If serialization failed, Object2String returns null, and putString with null removes
            // the key instead of storing a value.
            editor.commit();
        }
    }

    /**
     * Reverses saveObjectToSharedPref; returns null when the key is absent or the data cannot be
     * deserialized, and the caller must cast the result.
     */
    public static Object getObjectFromSharedPref(SharedPreferences sp, String key) {
        if (sp != null) {
            String result = sp.getString(key, null);
            if (result != null) {
                return String2Object(result);
            }
        }
        return null;
    }

    /**
     * 序列化对象
     */
    private static String Object2String(Object object) {
        String serStr = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // The stream is read after writeObject; the Base64 text uses DEFAULT flags, so it
            // contains line breaks, which String2Object decodes with the same flags.
            serStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return serStr;
    }

    /**
     * 反序列化对象
     */
    private static Object String2Object(String ser) {
        // Any decoding or class-loading failure is caught and logged, and the method returns null.
        byte[] bytes = Base64.decode(ser.getBytes(), Base64.DEFAULT);
        Object object = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Formats the current time with the default locale and time zone, e.g. "2000-01-02 03:04:05".
     */
    public static String getCurrentTimeASyyyyMMdd_HHmmss() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Removes every dot before parsing: "12.34" gives 1234 and "12.3" gives 123. Null or empty
     * gives 0, and other non-digits throw NumberFormatException.
     */
    public static Long getNumberFromString(String s) {
        if (!TextUtils.isEmpty(s)) {
            return Long.parseLong(s.replace(".", ""));
        } else {
            return 0l;
        }
    }

    /**
     * Logs every key and value of the preferences at error level for debugging.
     */
    public static void LOG_SP_DATA(SharedPreferences sp) {
        Map<String, ?> spData = sp.getAll();
        for (String key : spData.keySet()) {
            Log.e("dev_trace", "key==" + key + "   value==" + spData.get(key));
        }
    }

    /**
     * Reads a whole file as text in 1024-char chunks using the default charset. On an I/O error it
     * returns whatever was read so far, possibly "".
     */
    public static String readStringFromFile(String directory, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream fis = null;
        try {
            char[] input = new char[1024];
            // The path is plain string concatenation, so the directory must end with a separator.
            fis = new FileInputStream(new File(directory + fileName));
            InputStreamReader reader = new InputStreamReader(fis);
            int temp = 0;
            while ((temp = reader.read(input)) != -1) {
                String temps = new String(input, 0, temp);
                stringBuilder.append(temps);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();

    }

    /**
     * Creates the directory and file if needed, then overwrites the file with the text encoded in
     * the default charset.
     */
    public static void writeStringToFile(String whatWritten, String directory, String fileName) {


        try {
            File dir = new File(directory);
            //如果文件夹不存在就创建
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //如果文件不存在就创建
            File file = new File(directory + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        String name = directory + fileName;
        FileOutputStream fos = null;
        try {
            File file = new File(name);
            // FileOutputStream without the append flag truncates, so earlier content is replaced
            // rather than extended.
            fos = new FileOutputStream(file);

            fos.write(whatWritten.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the overload with a path, this reads the "tokenList" entry of the default MMKV store,
     * not a file.
     */
    public static String readStringFromFile() {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeString("tokenList");

    }

    /**
     * Writes the "tokenList" entry of the default MMKV store, replacing any previous value.
     */
    public static void writeStringToFile(String whatWritten) {
        MMKV.defaultMMKV().encode("tokenList", whatWritten);
    }


    /**
     * Disables clicks on the view and re-enables them after time milliseconds on the view's
     * message queue.
     */
    public static void preventCritClick(final View view, int time) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, time);
    }

    /**
     * 把dp 转换成px
     *
     * @param dp      要转化的dp值
     * @param context 你想用的上下文环境
     * @return px值
     */
    public static float dp2px(float dp, final Context context) {
        // Returns the exact float, without the rounding dip2px applies.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * Returns true when called less than 2000 ms after the previous call. Calls at 10000, 11000,
     * 12500 and 14600 ms give false, true, true and false.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= FAST_CLICK_DELAY_TIME) {
            flag = false;
        }
        // The timestamp updates on every call, fast or not, so steady rapid tapping keeps
        // returning true.
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * Changes the locale on the application's Resources through the older updateConfiguration
     * path, so later lookups through that Resources object use the new language.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void SwitchLanguage(Context context, String language) {
        Locale myLocale = new Locale(language);
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Reads the language code currently applied to this context's resources, taking the first
     * locale on Android N and above.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String GetAppLocalLanguage(Context context) {
        String language = "en";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        return language;
    }


    /**
     * On Android N and above, returns a new context whose resources follow
     * AppConfig.CURRENT_LANGUAGE; on older versions the context is returned unchanged.
     */
    public static Context attachBaseContext(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = updateResources(context);
        }

        return context;
    }

    /**
     * Sets both the single locale and the locale list to the configured language, then builds a
     * separate context from that configuration.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context) {
        Resources res = context.getResources();
        Log.e("setting_utils", AppConfig.CURRENT_LANGUAGE);
        Locale locale = new Locale(AppConfig.CURRENT_LANGUAGE);
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * 获取系统默认语言
     */
    @SuppressLint("ObsoleteSdkInt")
    public static String GetSysDefaultLanguage() {
        // Reads the device default language rather than the app's, so it can differ from
        // GetAppLocalLanguage after a switch.
        String language = "en";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)// 7.0有多语言设置获取顶部的语言
        {
            language = LocaleList.getDefault().get(0).getLanguage();
        } else
            language = Locale.getDefault().getLanguage();

        return language;
    }

    /**
     * Reads a whole asset file as text. Lines are joined without newlines, which suits JSON, and
     * on an I/O error it returns what was read so far.
     */
    public static String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * For example, byte 0xC8 is −56 as a signed value and 200 after masking.
     */
    public static int byteToInt(byte b) {
        //Java 总是把 byte 当做有符处理；我们可以通过将其和 0xFF 进行二进制与得到它的无符值
        return b & 0xFF;
    }

}
