/*
 * Blurs a bitmap with a triangular weighted average split into a horizontal pass and then a
 * vertical pass over one int pixel array. doBlur chooses the bitmap to write into, copies its
 * pixels out, runs blurPass twice with the strides swapped and writes the pixels back.
 */
package com.ralroren.ralroren.util;

import android.graphics.Bitmap;

/**
 * Stack blur（按行、按列的滑动窗口模糊）
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The input is reused only when allowed and mutable; otherwise a mutable copy is made, in
        // ARGB_8888 when the config is unknown, and the input stays untouched.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
        // A radius below 1 returns the possibly copied bitmap without blurring.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Rows first: length w, h lines, neighbours 1 apart and lines w apart; the column pass
        // swaps both strides.
        blurPass(pix, w, h, radius, 1, w);
        blurPass(pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** 沿一个方向做 stack blur：len 为该方向的长度，step 为相邻像素的下标差，lineStep 为相邻行的下标差 */
    private static void blurPass(int[] pix, int len, int lines, int radius, int step, int lineStep) {
        int sum = (radius + 1) * (radius + 1);
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                // The line is copied out first so values written back into pix never feed later
                // averages along the same line.
                line[i] = pix[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Indices past either end clamp to the edge pixel.
                    int p = line[Math.min(len - 1, Math.max(0, i + k))];
                    // Weights fall from radius+1 at the centre to 1 at the ends and total
                    // (radius+1)²; radius 1 gives 1, 2, 1, which sum to 4, equal to sum.
                    int weight = radius + 1 - Math.abs(k);
                    a += ((p >>> 24) & 0xff) * weight;
                    r += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                }
                // Dividing each channel by sum keeps it within 0–255, and alpha is blurred like
                // the colours.
                pix[base + i * step] = (int) (a / sum) << 24 | (int) (r / sum) << 16 | (int) (g / sum) << 8 | (int) (b / sum);
            }
        }
    }
}
