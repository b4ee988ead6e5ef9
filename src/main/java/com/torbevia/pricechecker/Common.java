/*
 * Static helpers shared across the app for directories, toasts and dialogs, string, number and
 * Base64 conversion, window flags, asset reading and sound playback. Most helpers catch exceptions
 * and return a fallback such as false, 0, null or "" instead of throwing. Many of them log the
 * message through EventLogger, while createDirectory and sleep drop it silently. The only state
 * they keep is the single MediaPlayer used by playSound.
 */
package com.torbevia.pricechecker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Common {
    /**
     * Returns true when the path already exists or mkdirs creates it, along with any missing
     * parents; it returns false on any exception.
     */
    public static boolean createDirectory(final String name) {
        boolean result = false;

        try {
            File dir = new File(name);

            if (dir.exists()) result = true;
            else if (dir.mkdirs()) result = true;
        }
        catch (Exception e) { }

        return result;
    }

    public static void showToast(Context context, String message) {
        // A null message is shown as an empty toast rather than passed on.
        message = message == null ? "" : message;
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void infoMes(Context context, final String message, final String title) {
        final String mes = message == null ? "" : message;

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setMessage(mes);
        dlgAlert.setTitle(title);
        // The empty listener is only there so the OK button exists; pressing it just closes the
        // dialog.
        dlgAlert.setPositiveButton("OK", (dialog, id) -> {
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * An interruption is swallowed, so the call can return earlier than asked without any sign.
     */
    public static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        }
        catch (Exception e) { }
    }

    /**
     * Returns null when the text is not valid Base64; decodeByteArray also gives null when the
     * bytes are not a decodable image.
     */
    public static Bitmap bitmapFromBase64(String base64image) {
        try {
            byte[] bytes = Base64.decode(base64image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        catch (Exception e) {
            EventLogger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Show a message box with yes/no options
     * @param context current context/activity
     * @param text Message box text
     * @param title Message box title
     * @param onClick Specify an action which should be executed when yes or no is clicked
     */
    public static void yesNo(Context context, String text, final String title, Action1<Boolean> onClick) {
        // @onClick: true - yes; false - no

        yesNo(context,
                text,
                title,
                context.getString(R.string.common_yesno_yes),
                context.getString(R.string.common_yesno_no),
                null,
                false,
                null,
                false,
                null,
                false,
                (bool, flags) -> {
                    // Only the yes/no answer is passed on; the flags list is dropped, and it is
                    // null here anyway because no checkbox captions are given.
                    onClick.run(bool);
                });
    }

    /**
     * Shows a message box with yes/no options
     * @param context Current context
     * @param text Message text
     * @param title Message title
     * @param yesCaption Caption of first button answer true
     * @param noCaption Caption of second button answer false
     * @param flag1Caption Caption of first checkbox
     * @param flag1 Value of first checkbox
     * @param flag2Caption Caption of second checkbox
     * @param flag2 Value of second checkbox
     * @param flag3Caption Caption of third checkbox
     * @param flag3 Value of third checkbox
     * @param onClick Specify an action which should be executed when yes or no is clicked
     */
    public static void yesNo(
            Context context,
            String text,
            final String title,
            final String yesCaption,
            final String noCaption,
            final String flag1Caption,
            final boolean flag1,
            final String flag2Caption,
            final boolean flag2,
            final String flag3Caption,
            final boolean flag3,
            Action2<Boolean, List<Boolean>> onClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        // Only checkboxes with a non-null caption are shown, in order, so indexes are compacted:
        // with only flag2Caption and flag3Caption given, index 0 is flag2.
        List<Pair<String, Boolean>> values = new ArrayList<>();
        if (flag1Caption != null) values.add(new Pair<String, Boolean>(flag1Caption, flag1));
        if (flag2Caption != null) values.add(new Pair<String, Boolean>(flag2Caption, flag2));
        if (flag3Caption != null) values.add(new Pair<String, Boolean>(flag3Caption, flag3));

        // Stays null when there are no checkboxes, and onClick then receives null as its list.
        List<Boolean> flags = null;
        if (values.size() > 0) {
            String[] captions = new String[values.size()];
            boolean[] items = new boolean[values.size()];
            flags = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                captions[i] = values.get(i).first;
                items[i] = values.get(i).second;
                flags.add(values.get(i).second);
            }
            final List<Boolean> finalFlags = flags;
            // Keeps the list in step with the checkbox states so the button callbacks report what
            // the user left ticked.
            builder.setMultiChoiceItems(captions, items, (dialog, which, isChecked) -> {
                finalFlags.set(which, isChecked);
            });
        }
        else {
            // The message is set only when there is no checkbox list, so text is not shown once
            // any flag caption is given.
            builder.setMessage(text);
        }

        final List<Boolean> finalFlags1 = flags;
        builder
                .setPositiveButton(yesCaption, (dialog, id) -> {
                    if (onClick != null) onClick.run(true, finalFlags1);
                })
                .setNegativeButton(noCaption,  (dialog, id) -> {
                    if (onClick != null) onClick.run(false, finalFlags1);
                });
        // Cancelling with back or an outside tap closes the dialog without calling onClick.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static int strToInt(final String str) {
        // Stays 0 when parsing fails, so "12a" and a null string both give 0, the same as "0".
        int i = 0;

        try {
            i = Integer.parseInt(str);
        }
        catch (Exception e) {
            EventLogger.error(e.getMessage());
        }

        return i;
    }

    public static void toFullScreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            // Sticky immersive mode hides the navigation bar and lets it reappear only briefly on
            // a swipe.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void screenAlwaysOn(Activity activity, boolean on) {
        int flags = activity.getWindow().getAttributes().flags;
        if (on) {
            // Reads the current flags first so that the window is changed only when the
            // keep-screen-on state differs.
            if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        else {
            if ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public static void screenOrientation(Activity activity, int orientation) { // 0 - landscape, 1 - portrait
        activity.setRequestedOrientation(orientation);
    }


    public static byte[] getAssetAsByteArray(Context context, String filename) {
        byte[] buffer = null;
        try {
            InputStream is = context.getAssets().open(filename);
            // The buffer is sized from available(), and the asset is read with a single read call;
            // null is returned if the asset cannot be opened.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
        }
        catch (Exception e) {
            EventLogger.error(e.getMessage());
        }

        return buffer;
    }

    public static String byteArrayToBase64(byte[] data) {
        try {
            // NO_WRAP gives one line without newline characters; an empty string comes back on
            // failure.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
        catch (Exception e) {
            EventLogger.error(e.getMessage());
            return "";
        }
    }

    /**
     * Only one sound plays at a time: each call releases the previous player, cutting off any
     * sound still playing.
     */
    private static MediaPlayer mediaPlayer = null;

    public static void playSound(Context context, int resource) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null when the resource cannot be prepared, and the
            // following start then throws into the catch below.
            mediaPlayer = MediaPlayer.create(context, resource);
            mediaPlayer.start();
        }
        catch (Exception e) {
            EventLogger.error(e.getMessage());
        }
    }

    public static void memoryUsage(Context context) {

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // 1048576 is 1024 × 1024, converting bytes to whole megabytes rounded down.
        final long availableMegs = memoryInfo.availMem / 1048576L;
        final long totalMegs = memoryInfo.totalMem / 1048576L;
        String message = "Avail: " + availableMegs + "MB, Total: " + totalMegs + "MB";
        if (memoryInfo.lowMemory) message += ", LOW MEMORY!";

        showToast(context, message);
    }

    public static String left(String text, int len) {
        // Returns at most len leading characters: left("abc", 5) gives "abc", and left("abcdef",
        // 2) gives "ab".
        return text.substring(0, Math.min(len, text.length()));
    }
}
