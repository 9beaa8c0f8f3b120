package com.brilevex.motioncamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.communication.CMD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Panorama compounding: each shot's camera path is queued with addImage, a worker thread
 * downloads the shots over the camera's HTTP one after another, and once the shooting has stopped
 * and every queued shot is in, it joins them into one picture under the Vmate folder.
 * Shots are laid out in one row, except a 9-shot panorama, which is a 3x3 grid filled row by row
 * (as Pano_Recoder_Layout shows its dots). Listener calls come from the worker thread.
 */
public class ImageCompoundUtils {
    private static final String TAG = "ImageCompoundUtils";
    private static final String PANO_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vmate";
    /** Each shot is scaled to at most this height before it is drawn into the panorama. */
    private static final int MAX_SHOT_HEIGHT = 1080;

    private Context context;
    private OkHttpClient client;
    private OnCompoundListener listener;
    /** The run going on, null when none. */
    private CompoundRunnable compoundRunnable;
    private volatile boolean isStartDownload;
    private volatile int addCount;
    private int totalCount;

    public ImageCompoundUtils(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder().build();
    }

    /**
     * Starts a new run unless one is going; a second call during a run only replaces the
     * listener. The number of shots comes from the panorama angle, as in Communication.
     */
    public synchronized void startCompoundThread(OnCompoundListener onCompoundListener) {
        this.listener = onCompoundListener;
        if (compoundRunnable != null && !compoundRunnable.isStop) {
            return;
        }
        switch (MotioncameraAccount.getInstance().userInfo.parameterModel.pictureCommonParameterModel.angle) {
            case 1:
                totalCount = 7;
                break;
            case 2:
                totalCount = 10;
                break;
            case 3:
                totalCount = 9;
                break;
            default:
                totalCount = 4;
                break;
        }
        addCount = 0;
        isStartDownload = false;
        compoundRunnable = new CompoundRunnable();
        compoundRunnable.thread = new Thread(compoundRunnable, TAG);
        compoundRunnable.thread.start();
        listener.onStart();
    }

    /**
     * Queues one shot. path is the camera's file path, or its full http URL. Ignored when no run
     * is going.
     */
    public synchronized void addImage(String path) {
        if (compoundRunnable == null || compoundRunnable.isStop || path == null) {
            return;
        }
        String url = path.startsWith(CMD.CMDHead) ? path : CMD.CMDHead + CMD.CMDIP + "/" + path;
        Log.d(TAG, "addImage: url =" + url);
        addCount++;
        isStartDownload = true;
        compoundRunnable.urlQueue.offer(url);
    }

    /**
     * Ends the run; a compound already under way still finishes. Downloaded shots are deleted.
     */
    public synchronized void stopCompoundThread() {
        if (compoundRunnable != null) {
            compoundRunnable.isStop = true;
            compoundRunnable.thread.interrupt();
            compoundRunnable = null;
        }
    }

    /**
     * The shooting is over: the picture is compounded once the queued shots are downloaded.
     */
    public synchronized void stopTakePicture() {
        if (compoundRunnable != null) {
            compoundRunnable.isStopTakePicture = true;
        }
    }

    public boolean isAddAllFile() {
        return addCount >= totalCount;
    }

    public boolean isStartDownload() {
        return isStartDownload;
    }

    private class CompoundRunnable implements Runnable {
        private final LinkedBlockingQueue<String> urlQueue = new LinkedBlockingQueue<>();
        private final List<String> files = new ArrayList<>();
        private final long startTime = System.currentTimeMillis();
        private Thread thread;
        private volatile boolean isStop;
        private volatile boolean isStopTakePicture;

        @Override
        public void run() {
            try {
                while (!isStop) {
                    String url = urlQueue.poll(200, TimeUnit.MILLISECONDS);
                    if (url != null) {
                        String file = downloadShot(url, startTime + "_" + files.size());
                        files.add(file);
                        if (!isStop && listener != null) {
                            listener.onAddImage(file, files.size());
                        }
                    } else if (isStopTakePicture && files.size() == addCount) {
                        if (listener != null) {
                            listener.onStartCompound();
                        }
                        String panoPath = compound(files);
                        isStop = true;
                        if (listener != null) {
                            listener.onCompleted(panoPath);
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "compound thread stopped");
            } catch (Exception e) {
                Log.e(TAG, "compound failed: " + e);
                if (!isStop && listener != null) {
                    isStop = true;
                    listener.onError(e.getMessage());
                }
            } finally {
                isStop = true;
                for (String file : files) {
                    new File(file).delete();
                }
            }
        }
    }

    private String downloadShot(String url, String name) throws Exception {
        File file = new File(context.getCacheDir(), "pano_" + name + ".jpg");
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new Exception("download " + url + " answered " + response.code());
            }
            InputStream is = response.body().byteStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[1024 * 16];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            response.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Draws the shots side by side (3x3 for nine), each scaled to the height of the first one
     * (at most MAX_SHOT_HEIGHT), and saves the result as a JPEG.
     */
    private String compound(List<String> files) throws Exception {
        if (files.isEmpty()) {
            throw new Exception("no picture to compound");
        }
        int columns = files.size() == 9 ? 3 : files.size();
        int rows = (files.size() + columns - 1) / columns;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files.get(0), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new Exception("picture can't be decoded: " + files.get(0));
        }
        int shotHeight = Math.min(bounds.outHeight, MAX_SHOT_HEIGHT);
        int shotWidth = bounds.outWidth * shotHeight / bounds.outHeight;
        Bitmap pano = Bitmap.createBitmap(shotWidth * columns, shotHeight * rows, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(pano);
        for (int i = 0; i < files.size(); i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, bounds.outHeight / shotHeight);
            Bitmap shot = BitmapFactory.decodeFile(files.get(i), options);
            if (shot == null) {
                pano.recycle();
                throw new Exception("picture can't be decoded: " + files.get(i));
            }
            int left = (i % columns) * shotWidth;
            int top = (i / columns) * shotHeight;
            canvas.drawBitmap(shot, null, new Rect(left, top, left + shotWidth, top + shotHeight), null);
            shot.recycle();
        }
        File panoFile = new File(PANO_FOLDER, UtilFunction.getDatePANOString(System.currentTimeMillis()) + "_PANO.jpg");
        panoFile.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(panoFile);
        try {
            pano.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
        } finally {
            fos.close();
            pano.recycle();
        }
        return panoFile.getAbsolutePath();
    }

    public interface OnCompoundListener {
        void onStart();

        void onAddImage(String path, int currentIndex);

        void onStartCompound();

        void onCompleted(String compoundfilePath);

        void onError(String processPath);
    }
}
