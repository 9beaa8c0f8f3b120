package com.brilevex.common.utils;

import android.graphics.Bitmap;

import com.brilevex.motioncamera.codeModel.TrackObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the missing native (JNI) tracker with plain Java. initEco keeps the grey values of the
 * box as a template; updateEco searches a window around the last box for the position with the
 * smallest sum of absolute grey differences, moves the TrackObject's centre there in place and
 * blends the matched patch into the template. Both report failure as the callers keep it
 * (isFailed): a box without contrast cannot be told from its surroundings, and a best match that
 * differs from the template by more than LOST_DIFFERENCE a pixel means the object is lost.
 * Handles stand for trackers kept in a map.
 */
public class NDKTrackerUtils {

    private static final String TAG = "NDKTrackerUtils";
    /** Weight of the newly matched patch when the template is refreshed. */
    private static final float TEMPLATE_UPDATE = 0.2f;
    /** Least grey range in a box that can be tracked, and the mean grey difference at which the object is lost. */
    private static final float MIN_CONTRAST = 24;
    private static final float LOST_DIFFERENCE = 48;

    private static final Map<Long, Tracker> trackers = new HashMap<>();
    private static long nextHandle = 1;

    private static class Tracker {
        float[] template;
        int templateWidth;
        int templateHeight;
    }

    public static synchronized long createEco() {
        long handle = nextHandle++;
        trackers.put(handle, new Tracker());
        return handle;
    }

    /**
     * Takes the box's template from the bitmap. Returns whether that failed, as the caller keeps
     * it (isFailed): true when the handle is unknown, the box holds no pixel of the bitmap or its
     * pixels have no contrast.
     */
    public static synchronized boolean initEco(long handle, Bitmap bitmap, TrackObject trackObject) {
        Tracker tracker = trackers.get(handle);
        if (tracker == null || bitmap == null || trackObject == null) {
            return true;
        }
        int width = Math.round(trackObject.width);
        int height = Math.round(trackObject.height);
        int left = Math.round(trackObject.x - trackObject.width / 2);
        int top = Math.round(trackObject.y - trackObject.height / 2);
        // The box is clipped to the bitmap and the centre moved to the clipped box.
        int right = Math.min(left + width, bitmap.getWidth());
        int bottom = Math.min(top + height, bitmap.getHeight());
        left = Math.max(left, 0);
        top = Math.max(top, 0);
        if (right - left < 1 || bottom - top < 1) {
            Log.e(TAG, "initEco: box outside the frame " + trackObject + " , frame " + bitmap.getWidth() + "x" + bitmap.getHeight());
            tracker.template = null;
            return true;
        }
        tracker.templateWidth = right - left;
        tracker.templateHeight = bottom - top;
        tracker.template = grey(bitmap, left, top, tracker.templateWidth, tracker.templateHeight);
        float min = 255, max = 0;
        for (float g : tracker.template) {
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        if (max - min < MIN_CONTRAST) {
            tracker.template = null;
            return true;
        }
        trackObject.x = left + tracker.templateWidth / 2f;
        trackObject.y = top + tracker.templateHeight / 2f;
        trackObject.width = tracker.templateWidth;
        trackObject.height = tracker.templateHeight;
        return false;
    }

    /**
     * Moves the box to its best match within half a box of its last place. Returns whether
     * tracking failed: the box stays as it was when the tracker has no template, the frame is
     * smaller than the box or the best match is too far from the template (the object is lost).
     */
    public static synchronized boolean updateEco(long handle, Bitmap bitmap, TrackObject trackObject) {
        Tracker tracker = trackers.get(handle);
        if (tracker == null || tracker.template == null || bitmap == null || trackObject == null) {
            return true;
        }
        int tw = tracker.templateWidth;
        int th = tracker.templateHeight;
        int frameWidth = bitmap.getWidth();
        int frameHeight = bitmap.getHeight();
        if (frameWidth < tw || frameHeight < th) {
            return true;
        }
        float[] frame = grey(bitmap, 0, 0, frameWidth, frameHeight);
        int lastLeft = Math.round(trackObject.x - tw / 2f);
        int lastTop = Math.round(trackObject.y - th / 2f);
        int reachX = Math.max(tw / 2, 1);
        int reachY = Math.max(th / 2, 1);
        int minLeft = Math.max(lastLeft - reachX, 0);
        int maxLeft = Math.min(lastLeft + reachX, frameWidth - tw);
        int minTop = Math.max(lastTop - reachY, 0);
        int maxTop = Math.min(lastTop + reachY, frameHeight - th);
        if (minLeft > maxLeft || minTop > maxTop) {
            // The last box lies wholly outside the frame: search from the nearest place inside.
            minLeft = maxLeft = Math.min(Math.max(lastLeft, 0), frameWidth - tw);
            minTop = maxTop = Math.min(Math.max(lastTop, 0), frameHeight - th);
        }
        int bestLeft = minLeft;
        int bestTop = minTop;
        float bestDifference = Float.MAX_VALUE;
        for (int top = minTop; top <= maxTop; top++) {
            for (int left = minLeft; left <= maxLeft; left++) {
                float difference = 0;
                for (int row = 0; row < th && difference < bestDifference; row++) {
                    int frameRow = (top + row) * frameWidth + left;
                    int templateRow = row * tw;
                    for (int column = 0; column < tw; column++) {
                        difference += Math.abs(frame[frameRow + column] - tracker.template[templateRow + column]);
                    }
                }
                if (difference < bestDifference) {
                    bestDifference = difference;
                    bestLeft = left;
                    bestTop = top;
                }
            }
        }
        if (bestDifference > LOST_DIFFERENCE * tw * th) {
            return true;
        }
        for (int row = 0; row < th; row++) {
            for (int column = 0; column < tw; column++) {
                int i = row * tw + column;
                tracker.template[i] += TEMPLATE_UPDATE * (frame[(bestTop + row) * frameWidth + bestLeft + column] - tracker.template[i]);
            }
        }
        trackObject.x = bestLeft + tw / 2f;
        trackObject.y = bestTop + th / 2f;
        return false;
    }

    public static synchronized boolean destroyEco(long handle) {
        return trackers.remove(handle) != null;
    }

    private static float[] grey(Bitmap bitmap, int left, int top, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            grey[i] = (((pixel >> 16) & 0xff) * 77 + ((pixel >> 8) & 0xff) * 150 + (pixel & 0xff) * 29) >> 8;
        }
        return grey;
    }
}
