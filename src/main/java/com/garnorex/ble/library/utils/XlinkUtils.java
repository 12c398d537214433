package com.garnorex.ble.library.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.security.SecureRandom;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the library and the app: byte and bit conversions, toasts, list and
 * keyboard helpers, QR codes and the weekday text of a scene timer.
 */
public class XlinkUtils {

    /**
     * 62 characters, each drawn with equal chance by getRandomString.
     */
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Weekday bits: bit 0 = Sunday, bit 1 = Monday ... bit 6 = Saturday; 0x7F is every day.
     */
    private static final int EVERY_DAY = 0x7F;
    /**
     * 0x3E = 0b0111110: bits 1 to 5, Monday to Friday.
     */
    private static final int MONDAY_TO_FRIDAY = 0x3E;

    public static String reverse(String value) {
        return new StringBuilder(value).reverse().toString();
    }

    /**
     * Big-endian: {0, R, G, B} gives 0x00RRGGBB.
     */
    public static int bytesToInt(byte[] src) {
        // Needs at least four bytes; any after the fourth are ignored. The & 0xFF stops sign
        // extension, which would turn byte 0x80 into 0xFFFFFF80. Example: {0x00, 0x12, 0x34, 0x56}
        // gives 0x00123456.
        return ((src[0] & 0xFF) << 24) | ((src[1] & 0xFF) << 16) | ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
    }

    /**
     * Big-endian: [high byte, low byte].
     */
    public static byte[] shortToByteArray(short value) {
        // The (byte) casts keep the low 8 bits. Example: 0x1234 gives {0x12, 0x34}, and -2
        // (0xFFFE) gives {0xFF, 0xFE}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static float applyDimension(int unit, float value) {
        // Uses the system display metrics, so no Context is needed.
        return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Shows a toast when the phone has no Bluetooth LE or no Bluetooth adapter.
     */
    public static boolean checkBluetooth(Activity activity) {
        // Checked first because a phone with classic Bluetooth but no LE would still pass the
        // adapter check.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_unsupport), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            Toast.makeText(activity, activity.getString(R.string.device_bluetooth_unsupport), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean checkEmail(String email) {
        // matches() needs the whole string to be an address, so leading or trailing spaces fail.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void closeSoftInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token is used, so this works whichever view currently has focus.
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * A black-on-white QR code of size x size pixels, or null when the content cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A quiet zone of 1 module instead of ZXing's default 4 lets the code fill more of the
            // bitmap.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The matrix is size x size, stored row by row at y * size + x. Set modules
                    // become opaque black, all others opaque white.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * View-holder cache: the child views found in a row are kept in a SparseArray set as the row's
     * tag, so each id is looked up only once per row.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getAdapterView(View convertView, int id) {
        // The row's tag must be unset or this SparseArray; any other tag makes the cast throw
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            // An id that is not found is stored as null, which get() cannot tell from absent, so
            // it is searched again on the next call.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Decodes the params of an EVENT_GET_GROUP notification: pairs of bytes [lo, hi], each a
     * 16-bit group id (lo | hi << 8). A pair holding 0xFF is an empty slot and is skipped; a
     * trailing odd byte is ignored.
     */
    public static List<Integer> getLightGroups(byte[] params) {
        List<Integer> groups = new ArrayList<>();
        // Example: {0x01, 0x80, 0xFF, 0xFF} gives [0x8001].
        for (int i = 0; i + 1 < params.length; i += 2) {
            // Either byte being 0xFF skips the pair, so ids such as 0x01FF or 0xFF01 are never
            // returned.
            if (params[i] == (byte) 0xFF || params[i + 1] == (byte) 0xFF)
                continue;
            groups.add((params[i] & 0xFF) | ((params[i + 1] & 0xFF) << 8));
        }
        return groups;
    }

    public static String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        // Length 0 gives an empty string; a negative length makes the StringBuilder constructor
        // throw.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    public static boolean readFlagsBit(byte flags, int bit) {
        // flags is sign-extended by the shift, but & 0x01 keeps only the wanted bit, so bit 7 of
        // (byte) 0x80 reads true.
        return ((flags >> bit) & 0x01) == 1;
    }

    public static byte setByteBit(int bit, byte flags, boolean value) {
        // Returns a new byte and leaves flags unchanged. Example: setting bit 3 on 0x01 gives
        // 0x09; clearing it on 0x09 gives 0x01.
        return value ? (byte) (flags | (1 << bit)) : (byte) (flags & ~(1 << bit));
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, for a list inside a scroll view.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED in both directions, so each row is measured at its
            // unwrapped width.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers; the max keeps an empty list at 0. Example: 3 rows of 40 px
        // with 2 px dividers give 124. The list's padding is not added.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Like setListViewHeightBasedOnChildren, but rows are measured at the list's own width, so
     * rows whose text wraps get their real height.
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void shortTips(String tips) {
        ToastHelper.makeText(BaseApplication.getApp(), tips);
    }

    /**
     * 0 = once, 0x7F = every day, Monday to Friday = manday; otherwise the short names of the set
     * days, Monday first.
     */
    public static String weekToString(byte week) {
        Context context = BaseApplication.getApp();
        // Bit 7 is dropped before comparing, so 0xFF also reads as every day.
        int days = week & EVERY_DAY;
        if (days == 0)
            return context.getString(R.string.once);
        if (days == EVERY_DAY)
            return context.getString(R.string.everyday);
        if (days == MONDAY_TO_FRIDAY)
            return context.getString(R.string.manday);
        // Day names follow the default locale, not the app's string resources.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder builder = new StringBuilder();
        // i % 7 maps 1..7 to bits 1..6 and then 0, so Sunday comes last.
        for (int i = 1; i <= 7; i++) {
            int bit = i % 7;
            if (readFlagsBit(week, bit)) {
                if (builder.length() > 0)
                    builder.append(' ');
                // getShortWeekdays is indexed by the Calendar constants (SUNDAY = 1) and its index
                // 0 is empty, hence SUNDAY + bit. Example: 0x41 (Sunday and Saturday) gives "Sat
                // Sun" in an English locale.
                builder.append(names[Calendar.SUNDAY + bit]);
            }
        }
        return builder.toString();
    }
}
