/*
 * Picks a battery icon bitmap from two inputs: style selects one of ten drawable families and
 * position selects one of five drawables within that family. Each bitmap is decoded through
 * BitmapLoader at the sizes read from the battery_width and battery_height dimensions. The two
 * static size fields are shared state, overwritten on every call that has a non-null context, so
 * other code reading them sees the size of the last decode. Two further helpers decode cover
 * drawables sized to the screen.
 */
package com.alretec.reader.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alretec.reader.R;

public class StatusBarIcons {

    /**
     * These are start values only. getStatusIcon replaces both with the pixel sizes of
     * R.dimen.battery_width and battery_height before its first decode, so they hold these numbers
     * only until that call.
     */
    public static int iconWidth = 31;
    public static int iconHeight = 17;

    /**
     * @param position 电量所在位置，0-4
     * @param style    电池样式，1-10，其他值使用样式 1
     * @return 对应的电池图标，未匹配到位置时返回 null
     */
    public static Bitmap getStatusIcon(Context context, int position, int style) {
        // A null context returns null before the static sizes are touched, so they keep their
        // previous values.
        if (context == null) return null;
        // Sizes are read again from resources on every call rather than cached, so every icon uses
        // the current dimension values.
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.battery_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.battery_height);
        // Within styles 1 to 10, positions 0 to 4 map to the drawables ending in _0_face to
        // _4_face. The if-chain tests 3 first, but the tests are exclusive, so their order does
        // not change the result. A position outside 0 to 4 falls through to the case's break and
        // the method returns null.
        switch (style) {
            // Style 1 uses the ic_battery_black set, which also supplies the icon for unknown
            // styles.
            case 1:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_black_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_black_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_black_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_black_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_black_4_face, iconWidth, iconHeight);
                }
                // Reached only when position is not 0 to 4, which leads to the null return at the
                // end.
                break;
            // Style 2 uses the ic_battery_common set; for example, position 0 gives
            // ic_battery_common_0_face.
            case 2:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_common_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_common_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_common_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_common_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_common_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 3 uses the ic_battery_deepgray set; position 4 gives
            // ic_battery_deepgray_4_face.
            case 3:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_deepgray_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_deepgray_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_deepgray_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_deepgray_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_deepgray_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 4 uses the ic_battery_yellow_standard set; for example, position 2 gives
            // ic_battery_yellow_standard_2_face.
            case 4:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_standard_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_standard_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_standard_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_standard_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_standard_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 5 uses the ic_battery_leather set, with the same position-to-suffix mapping.
            case 5:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_leather_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_leather_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_leather_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_leather_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_leather_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 6 uses the ic_battery_green set, with the same position-to-suffix mapping.
            case 6:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_green_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_green_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_green_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_green_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_green_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 7 uses the ic_battery_blue set; position 1 gives ic_battery_blue_1_face.
            case 7:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_blue_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_blue_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_blue_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_blue_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_blue_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 8 uses the ic_battery_yellow set, which is separate from the yellow_standard
            // set of style 4.
            case 8:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_yellow_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 9 uses the ic_battery_gray_standard set, with the same position-to-suffix
            // mapping.
            case 9:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_gray_standard_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_gray_standard_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_gray_standard_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_gray_standard_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_gray_standard_4_face, iconWidth, iconHeight);
                }
                break;
            // Style 10 uses the ic_battery_purple set, with the same position-to-suffix mapping.
            case 10:
                if (position == 3) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_purple_3_face, iconWidth, iconHeight);
                } else if (position == 0) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_purple_0_face, iconWidth, iconHeight);
                } else if (position == 2) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_purple_2_face, iconWidth, iconHeight);
                } else if (position == 1) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_purple_1_face, iconWidth, iconHeight);
                } else if (position == 4) {
                    return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_purple_4_face, iconWidth, iconHeight);
                }
                break;
            // Any style outside 1 to 10, including 0 and negatives, returns the black position-3
            // icon whatever the position. Unlike the numbered styles, this branch never yields
            // null for a bad position.
            default:
                return BitmapLoader.decodeBitmap(context, R.drawable.ic_battery_black_3_face, iconWidth, iconHeight);
        }
        // Only reached through a break, that is, a style from 1 to 10 paired with a position
        // outside 0 to 4. For example, style 7 with position 5 returns null.
        return null;
    }

    /**
     * Decodes the full-size cover drawable, passing the screen width cached in AppConstants and
     * the height measured by DensityUtil as the target size. A null context returns null before
     * any resource access.
     */
    public static Bitmap getDefaultBitmap(Context context) {
        if (context == null) return null;
        return BitmapLoader.decodeBitmap(context, R.drawable.reader_yellow_cover, AppConstants.screenWidth, DensityUtil.getScreenHeight(context));
    }

    /**
     * Works like getDefaultBitmap with the same target size; only the source drawable differs,
     * here the small cover.
     */
    public static Bitmap getFallbackBitmap(Context context) {
        if (context == null) return null;
        return BitmapLoader.decodeBitmap(context, R.drawable.reader_yellow_cover_small, AppConstants.screenWidth, DensityUtil.getScreenHeight(context));
    }
}
