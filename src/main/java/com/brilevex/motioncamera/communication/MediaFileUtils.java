/*
 * Keeps two in-memory albums of AlbumItem records and downloads yuntai files into local paths
 * under FILE_DEFAULT_FOLDER. yuntaifileInfoList is built from the yuntai listing and
 * localfileInfolocationList from media store rows whose paths contain the default folder's name. A
 * listing starts with getYuntaifileCount, continues through getfileCountResponse and repeated
 * getfilelistwithdetail / getfilelistwithdetailResponse pages of 30, and ends in
 * yuntaiFileLoadComplete. That method sorts the list and, when the save-to-SD setting is on,
 * queues every file not yet local. download moves items from waitDownloadQueue into downloadQueue
 * up to maxDowloadCount, and each finished, failed or skipped transfer calls downNext to start the
 * next one. Progress counters and item states are broadcast through EventBus, and the lists and
 * queues are shared by caller threads, worker threads and the RxJava io scheduler.
 */
package com.brilevex.motioncamera.communication;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.brilevex.common.model.BroadcastActionEvent;
import com.brilevex.common.model.motioncamera.MotioncameraAccount;
import com.brilevex.common.utils.Log;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.utils.UtilFunction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MediaFileUtils {

    private static final String TAG = "MediaFileUtils";
    /**
     * Single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static MediaFileUtils mediaFileUtils;
    /**
     * Page size for listing requests: each getfilelistwithdetail asks for 30 entries, so pages
     * cover 0@29, then 30@59, then 60@89.
     */
    private static final int oneTimegetFileCount = 30;
    /**
     * First index of the next page to request; getfilelistwithdetail advances it by 30 after each
     * request, and it returns to 0 on every new count or reset.
     */
    private int startIndex;
    /**
     * Total file count from the last accepted count reply; paging continues while startIndex is
     * below it.
     */
    public int yuntaifilecount;
    /**
     * Files reported by the yuntai listing; entries are matched with indexOf and contains, so
     * AlbumItem equality decides what counts as the same file.
     */
    private ArrayList<AlbumItem> yuntaifileInfoList;
    /**
     * Files found on local storage, from the media store scan, finished downloads and
     * MediaScannerUpdate; newer additions are usually inserted at index 0.
     */
    private ArrayList<AlbumItem> localfileInfolocationList;

    /**
     * True while a listing is in progress; getYuntaifileCount then returns true without sending
     * anything.
     */
    public boolean isGetingFile;
    /**
     * Listing replies are processed only while this is set; resetGetYuntaiFileFlag clears it, so
     * replies that arrive after releaseData or after completion are ignored.
     */
    public boolean isOwnGet;

    /**
     * Root of every local download path; it is evaluated once at class load, and
     * isInsideDefaultFolder compares candidate paths against it.
     */
    private static final String FILE_DEFAULT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vmate";

    /* 下载队列 */
    private HashMap<String,Call> downCalls;
    /**
     * Items accepted by download but not yet started; each item enters at most once, and each
     * entry adds one to downloadFileCount.
     */
    private ArrayList<AlbumItem> waitDownloadQueue;
    /**
     * Items whose transfer has been started; download adds to it only while its size is below
     * maxDowloadCount.
     */
    private ArrayList<AlbumItem> downloadQueue;

    /**
     * Values stored as an AlbumItem's download status; a null status means no download is pending,
     * as set by canCleAllDownloadTask and deleteLocalFile.
     */
    public static final String DOWNLOAD_STATE_WAIT = "waiting";
    public static final String DOWNLOAD_STATE_DOWNLOADING = "downloading";
    public static final String DOWNLOAD_STATE_NO_MEMORY = "download_no_memory";
    public static final String DOWNLOAD_STATE_ERROR = "error";
    public static final String DOWNLOAD_STATE_OVER = "over";

    /* 可以同步下载的最大线程数 */
    private int maxDowloadCount = 1;
    /**
     * Single client shared by every download; it is built once in the constructor.
     */
    private OkHttpClient mDowloadClient;
    /**
     * Kept so a later getLoacalFileInfo can cancel a scan that is still running before it starts a
     * new one.
     */
    private LoadLoacalDataAsyncTask loadLoacalDataAsyncTask;

    /* 相册下载过程统计 */
    private int downloadCompleteFileCount;
    /**
     * Together with downloadCompleteFileCount this forms the progress pair sent by
     * changeDowloadSeekBarUI. For example, 5 queued items with 3 of them finished, failed or
     * skipped for space is posted as 5 and 3. Both counters go back to 0 when downloadDone becomes
     * true or when all tasks are cancelled.
     */
    private int downloadFileCount;
    /**
     * Created on first use by either response parser and reused for every "create" timestamp after
     * that.
     */
    private SimpleDateFormat formatter;

    /**
     * When false, per-item progress and state changes are not posted to EventBus, although the
     * items themselves are still updated.
     */
    private boolean isNeedPostAlbumItem;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static MediaFileUtils getInstance() {
        if (mediaFileUtils == null) {
            synchronized (MediaFileUtils.class) {
                if (mediaFileUtils == null) {
                    mediaFileUtils = new MediaFileUtils();
                }
            }
        }
        return mediaFileUtils;
    }

    /**
     * Allocates the client and every collection, so the null checks in the getters and elsewhere
     * find them already set.
     */
    private MediaFileUtils() {
        initOkhttpClient();
        yuntaifileInfoList = new ArrayList<>();
        localfileInfolocationList = new ArrayList<>();
        downCalls = new HashMap<>();
        waitDownloadQueue = new ArrayList<>();
        downloadQueue = new ArrayList<>();
    }
    private void initOkhttpClient() {
        if (mDowloadClient == null) {
            mDowloadClient = new OkHttpClient.Builder().build();
        }
    }

    /**
     * Resets the listing flags first, so any page replies still in flight are dropped, then clears
     * the selected lists. It always cancels every download and empties both queues, whatever the
     * two flags are.
     */
    public void releaseData (boolean clearLocalData, boolean clearYuntaiData){
        Log.d(TAG, "releaseData: clearLocal ="+clearLocalData+",clearYuntai ="+clearYuntaiData);
        resetGetYuntaiFileFlag();
        if (clearLocalData){
            localfileInfolocationList.clear();
        }
        if (clearYuntaiData){
            yuntaifileInfoList.clear();
        }
        canCleAllDownloadTask();
    }

    /**
     * Also called from yuntaiFileLoadComplete, so isOwnGet is false after each finished listing
     * until getYuntaifileCount starts another.
     */
    public void resetGetYuntaiFileFlag(){
        Log.d(TAG, "resetGetYuntaiFileFlag: ");
        yuntaifilecount = 0;
        startIndex = 0;
        isGetingFile = false;
        isOwnGet =false;
    }

    /**
     * Returns the live list and not a copy, so callers see every later add, replace, sort and
     * removal.
     */
    public ArrayList<AlbumItem> getYuntaifileInfoList() {
        Log.d(TAG, "getYuntaifileInfoList:");
        if (yuntaifileInfoList == null){
            yuntaifileInfoList = new ArrayList<>();
        }
        return yuntaifileInfoList;
    }

    /**
     * Returns the live local list; like the yuntai getter, it recreates an empty list only if the
     * field is null.
     */
    public ArrayList<AlbumItem> getLocalfileInfoloList() {
        Log.d(TAG,"getLocalfileInfoloList: ");
        if (localfileInfolocationList == null){
            localfileInfolocationList = new ArrayList<>();
        }
        return localfileInfolocationList;
    }
    /**
     * Returns true when a listing is already running and nothing is sent, and false when it has
     * just started one. isOwnGet is set before the request goes out, so getfileCountResponse and
     * the page parser accept the replies that follow.
     */
    public boolean getYuntaifileCount() {
        Log.d(TAG, "getYuntaifileCount: isGetingFile ="+isGetingFile);
        if (isGetingFile) {
            return true;
        }
        isGetingFile = true;
        isOwnGet = true;
        startIndex = 0;
        // The start event is posted before the request is handed to Communication.
        EventBus.getDefault().post(new BroadcastActionEvent("action_start_get_file_count"));
        Communication.getInstance().SP_GET_FILE_COUNT("1");
        return false;
    }

    public void getfileCountResponse(String json) {
        // Posted before the isOwnGet check, so listeners see the return event even when the reply
        // itself is ignored.
        EventBus.getDefault().post(new BroadcastActionEvent("action_start_get_file_count_return"));
        Log.d(TAG, "getfileCountResponse: isOwnGet ="+isOwnGet+",json ="+json);
        if (!isOwnGet) {
            return;
        }
        // -1 marks a failed count. A reply such as "abc" fails to parse and stays -1, and a
        // literal "-1" gives the same value; either way the list is emptied and loading ends.
        int count = -1;
        try {
            count = Integer.parseInt(json.trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "getfileCountResponse:NumberFormatException e ="+e);
        }
        if (count == -1) {
            yuntaifileInfoList.clear();
            yuntaiFileLoadComplete();
        } else {
            yuntaifilecount = count;
            startIndex = 0;
            // Shortcut: when the count equals the current list size, for example 42 reported with
            // 42 entries held, the existing list is kept and no pages are fetched.
            if (yuntaifilecount == yuntaifileInfoList.size()) {
                yuntaiFileLoadComplete();
                return;
            }
            // Otherwise the old list is dropped and paging restarts at index 0, because startIndex
            // was reset just above.
            yuntaifileInfoList.clear();
            getfilelistwithdetail();
        }
    }

    /**
     * Builds an inclusive range "start@end" from startIndex; for example, startIndex 30 sends
     * "30@59" and leaves startIndex at 60 for the next page. Being synchronized keeps the read and
     * the advance of startIndex together.
     */
    public synchronized void getfilelistwithdetail() {
        Log.d(TAG, "getfilelistwithdetail: startIndex ="+startIndex);
        Communication.getInstance().SP_GET_FILE_LIST(startIndex + "" + "@" + (startIndex + oneTimegetFileCount - 1));
        startIndex += oneTimegetFileCount;
    }

    /**
     * Turns a JSON array of file objects into AlbumItems, merges them into yuntaifileInfoList by
     * equality, and then requests the next page or finishes the listing. Any exception ends the
     * listing with whatever was merged so far.
     */
    public void getfilelistwithdetailResponse(String response) {
        Log.d(TAG, "getfilelistwithdetailResponse:isOwnGet = "+isOwnGet +",response ="+response);
        if (!isOwnGet){
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<AlbumItem> itemList =new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AlbumItem fileInfo = new AlbumItem();
                fileInfo.setExistYunTai(true);
                if (jsonObject.has("size")) {
                    // Size arrives as a string; a non-numeric value throws NumberFormatException,
                    // which reaches the outer catch and ends the whole listing.
                    fileInfo.setContentLength(Long.parseLong(jsonObject.getString("size")));
                }
                // Defaults to now so createFileName still gets a time when "create" is missing;
                // the item's last-modified time is only set when "create" is present.
                long modify_time = System.currentTimeMillis();
                if (jsonObject.has("create")) {
                    String itemtime = jsonObject.getString("create");
                    if (formatter == null) {
                        formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    }
                    Date datetime = null;
                    // A timestamp that does not match yyyy/MM/dd HH:mm:ss leaves datetime null,
                    // and the current time is used instead.
                    try {
                        datetime = formatter.parse(itemtime);
                    } catch (Exception e) {
                    }
                    if (datetime == null) {
                        datetime = new Date(System.currentTimeMillis());
                    }
                    modify_time = datetime.getTime();
                    fileInfo.setLastModifiedTime(modify_time);
                }
                if (jsonObject.has("path")) {
                    // Maps the yuntai path onto a local path that keeps its last three folders.
                    // For example, "/a/b/c/d/e.MP4" splits into 6 parts, "", a, b, c, d and e.MP4,
                    // giving FILE_DEFAULT_FOLDER/b/c/d/<date>_e.MP4. Paths with fewer than 4 parts
                    // are skipped.
                    String itemPath = jsonObject.getString("path");
                    String[] paths = itemPath.split("/");
                    if (paths==null){
                        continue;
                    }
                    int len = paths.length;
                    if (len < 4){
                        continue;
                    }
                    // The local name is the original name prefixed with a date string built from
                    // modify_time, so the same file always maps to the same local path as long as
                    // its create time is unchanged.
                    String filename = createFileName(modify_time,paths[len - 1]);
                    //存储全路径
                    String  localFilePath = FILE_DEFAULT_FOLDER + "/" +paths[len-4]+"/"+paths[len-3] +"/" +paths[len-2] +"/"+filename;
                    // Skips entries whose canonical local path does not lie below
                    // FILE_DEFAULT_FOLDER, for example one whose folders include "..".
                    if (!isInsideDefaultFolder(localFilePath)){
                        continue;
                    }
                    // An item is marked local only when the file on disk has exactly the reported
                    // size. A shorter file keeps its length as downloadLength, and
                    // DownloadSubscribe later resumes from that length.
                    fileInfo.setExistLocal(false);
                    File file = new File(localFilePath);
                    if (file.exists()){
                        fileInfo.setDownloadLength(file.length());
                        if (fileInfo.getDownloadLength() == fileInfo.getContentLength()){
                            fileInfo.setExistLocal(true);
                            //TODO 本地地址是否也需要更新
                        }
                    }

                    fileInfo.setRelativePath(itemPath);
                    fileInfo.setFilePath(localFilePath);
                    // Format is the text after the last dot, for example "MP4"; a name without a
                    // dot yields the whole name.
                    fileInfo.setMediaFormat(filename.substring(filename.lastIndexOf(".")+1));
                    fileInfo.setUrl(CMD.CMDURL+itemPath);
                    if (itemPath.endsWith(".DNG")||itemPath.endsWith(".dng")){
                        fileInfo.setDNG(true);
                    }
                }
                // A "time" of "0" marks a photo. DNG photos use the same URL with the extension
                // swapped, ".DNG" becoming ".JPG", and videos swap it for ".THM"; String.replace
                // swaps every occurrence of that extension in the URL.
                if (jsonObject.has("time")) {
                    String videeoLength = jsonObject.getString("time");
                    fileInfo.setVideoDuration(videeoLength);
                    if ("0".equals(videeoLength)) {
                        fileInfo.setVideo(false);
                        if (fileInfo.isDNG()) {
                            fileInfo.setThumbnailurl(fileInfo.getUrl().replace("."+fileInfo.getMediaFormat(), ".JPG"));
                        } else {
                            fileInfo.setThumbnailurl(fileInfo.getUrl());
                        }
                    } else {
                        fileInfo.setVideo(true);
                        fileInfo.setThumbnailurl(fileInfo.getUrl().replace("."+fileInfo.getMediaFormat(), ".THM"));
                    }
                }
                // An item already waiting in the queue keeps its waiting state, so a refresh does
                // not hide a pending download. The check relies on AlbumItem equality, because the
                // parsed object is new.
                if (inWaitQueus(fileInfo)) {
                    fileInfo.setDownloadStatus(DOWNLOAD_STATE_WAIT);
                }
                // An equal entry already in the list is replaced by the fresh object; otherwise
                // the item is appended in page order.
                int index = yuntaifileInfoList.indexOf(fileInfo);
                if (index < 0) {
                    yuntaifileInfoList.add(fileInfo);
                } else {
                    yuntaifileInfoList.set(index, fileInfo);
                }
                itemList.add(fileInfo);


            }
            // With a count of 45, the first reply sees startIndex 30, below 45, so it requests
            // 30@59 and posts this page. The second reply sees 60 and completes. The final page is
            // not posted itself; listeners learn of it from the completion broadcast.
            if (startIndex < yuntaifilecount) {
                getfilelistwithdetail();
                EventBus.getDefault().post(itemList);
            } else {
                yuntaiFileLoadComplete();
            }
        } catch (Exception e) {
            Log.e(TAG, "getfilelistwithdetailResponse: Exception e =" + e);
            e.printStackTrace();
            yuntaiFileLoadComplete();
        }
    }

    /**
     * Resolves both paths canonically, which also resolves "." and "..", and requires the base
     * plus a separator as prefix. As a result, neither the folder itself nor a sibling such as the
     * base name with "2" appended matches. An IOException counts as outside.
     */
    private static boolean isInsideDefaultFolder(String path) {
        try {
            String base = new File(FILE_DEFAULT_FOLDER).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * If the date formatting throws, the current time in milliseconds becomes the prefix instead,
     * so that download's local name differs from a later run's.
     */
    private String createFileName(long fileTime ,String originName){
        String filename = "";
        try {
            filename = UtilFunction.getDateFileNameString(fileTime)+"_"+originName;
        } catch (Exception e) {
            filename = System.currentTimeMillis()+"_"+originName;
        }
        return filename;
    }
    /**
     * Returns the first tag found, checked in this order, so a name containing both "PANO" and
     * "LPA" gives "PANO"; null or no tag gives "unknown".
     */
    private String getMediaFileModle(String filename){
        if (filename == null){
            return "unknown";
        }
        if (filename.contains("PANO")){
            return "PANO";
        }else if (filename.contains("LFI")){
            return "LFI";
        }else if (filename.contains("LPA")){
            return "LPA";
        }else if (filename.contains("NEX")){
            return "NEX";
        }else if (filename.contains("LPSE")){
            return "LPSE";
        }else if (filename.contains("SLOW")){
            return "SLOW";
        }else {
            return "unknown";
        }
    }
    /**
     * Single-file query; the matching reply is parsed by getFileInfoResponse.
     */
    public void getfileinfo(String relatePath) {
        Log.d(TAG, "getfileinfo: relatePath ="+relatePath);
        Communication.getInstance().SP_GET_FILE_INFO(relatePath);
    }

    /**
     * Parses one JSON object with the same mapping as the page parser, also setting the media
     * model from the file name. A new item is inserted at the front of yuntaifileInfoList, and an
     * equal one is replaced in place. When the save-to-SD switch is on, the item is passed
     * straight to download.
     */
    public void getFileInfoResponse(String json) {
        Log.d(TAG, "getFileInfoResponse: json ="+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            AlbumItem fileInfo = new AlbumItem();
            fileInfo.setExistYunTai(true);
            if (jsonObject.has("size")) {
                fileInfo.setContentLength(Long.parseLong(jsonObject.getString("size")));
            }
            long modify_time = System.currentTimeMillis();
            if (jsonObject.has("create")) {
                String itemtime = jsonObject.getString("create");
                if (formatter == null) {
                    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                }
                Date datetime = null;
                try {
                    datetime = formatter.parse(itemtime);
                } catch (Exception e) {
                }
                if (datetime == null) {
                    datetime = new Date(System.currentTimeMillis());
                }
                modify_time = datetime.getTime();
                fileInfo.setLastModifiedTime(modify_time);
            }
            if (jsonObject.has("path")) {
                String itemPath = jsonObject.getString("path");
                String[] paths = itemPath.split("/");
                // Here a path that cannot be mapped ends the whole method, so the item is never
                // added to the list.
                if (paths==null){
                    return;
                }
                int len = paths.length;
                if (len < 4){
                    return;
                }
                String filename = createFileName(modify_time,paths[len - 1]);
                //存储全路径
                String  localFilePath = FILE_DEFAULT_FOLDER + "/" +paths[len-4]+"/"+paths[len-3] +"/" +paths[len-2] +"/"+filename;
                if (!isInsideDefaultFolder(localFilePath)){
                    return;
                }
                fileInfo.setExistLocal(false);
                File file = new File(localFilePath);
                if (file.exists()){
                    fileInfo.setDownloadLength(file.length());
                    if (fileInfo.getDownloadLength() == fileInfo.getContentLength()){
                        fileInfo.setExistLocal(true);
                        //TODO 本地地址是否也需要更新
                    }
                }
                fileInfo.setMediaFileModel(getMediaFileModle(filename));
                fileInfo.setRelativePath(itemPath);
                fileInfo.setFilePath(localFilePath);
                fileInfo.setMediaFormat(filename.substring(filename.lastIndexOf(".")+1));
                fileInfo.setUrl(CMD.CMDURL+itemPath);
                if (itemPath.endsWith(".DNG")||itemPath.endsWith(".dng")){
                    fileInfo.setDNG(true);
                }
            }
            if (jsonObject.has("time")) {
                String videeoLength = jsonObject.getString("time");
                fileInfo.setVideoDuration(videeoLength);
                if ("0".equals(videeoLength)) {
                    fileInfo.setVideo(false);
                    if (fileInfo.isDNG()) {
                        fileInfo.setThumbnailurl(fileInfo.getUrl().replace("."+fileInfo.getMediaFormat(), ".JPG"));
                    } else {
                        fileInfo.setThumbnailurl(fileInfo.getUrl());
                    }
                } else {
                    fileInfo.setVideo(true);
                    fileInfo.setThumbnailurl(fileInfo.getUrl().replace("."+fileInfo.getMediaFormat(), ".THM"));
                }
            }
            if (inWaitQueus(fileInfo)) {
                fileInfo.setDownloadStatus(DOWNLOAD_STATE_WAIT);
            }
            int index = yuntaifileInfoList.indexOf(fileInfo);
            if (index < 0) {
                // Inserted at index 0, ahead of older entries, without re-sorting the list.
                yuntaifileInfoList.add(0,fileInfo);
            } else {
                yuntaifileInfoList.set(index, fileInfo);
            }
            // Reads the setting through a chain of fields; any exception on the way is printed by
            // the outer catch, and no download starts.
            if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch) {
                download(fileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a new thread. It sends the delete for the path, then passes the first list entry
     * with that relative path to delectYuntaiFile. Returning right after that call matters,
     * because delectYuntaiFile removes the entry from the list being iterated, and continuing the
     * loop would throw ConcurrentModificationException.
     */
    public void deletefile(final String relativePath) {
        Log.d(TAG, "deletefile: 删除单个云台文件 relativePath ="+relativePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Communication.getInstance().SP_SD_DEL_FILE(relativePath);
                // The list is refreshed by replies that Communication parses under its own lock,
                // and delectYuntaiFile sends through that lock too, so the walk takes that one.
                synchronized (Communication.getInstance()) {
                    for (AlbumItem model : yuntaifileInfoList) {
                        if (relativePath.equals(model.getRelativePath())) {
                            delectYuntaiFile(model);
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Removes a yuntai item everywhere it can appear: the yuntai list, the wait queue and its
     * counter, and any running call. A partial local copy is deleted as well. The wait-queue step
     * holds this instance's lock because download and downNext change the queues under that same
     * lock. Always returns true.
     */
    public boolean delectYuntaiFile(AlbumItem item) {
        Log.d(TAG, "delectYuntaiFile: ");
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Communication.getInstance().SP_SD_DEL_FILE(item.getRelativePath());
        synchronized (Communication.getInstance()) {
            yuntaifileInfoList.remove(item);
        }
        EventBus.getDefault().post(new BroadcastActionEvent("action_delete_single_yuntai_file_complete"));
        synchronized (this) {
            if (waitDownloadQueue.contains(item)){
                waitDownloadQueue.remove(item);
                downloadFileCount--;
                changeDowloadSeekBarUI(false);
            }
        }
        // Cancelling makes OkHttp fail the blocking execute or read with an IOException, so the
        // transfer ends through DownloadObserver.onError.
        Call runningCall = downCalls.get(item.getUrl());
        if (runningCall != null){
            runningCall.cancel();
        }
        // Only files left by an unfinished transfer, in the downloading, error or no-memory state,
        // are removed, and only when shorter than the reported size. For example, 40 MB of a 100
        // MB file is deleted, while a complete copy stays.
        if (item.getFilePath()!=null &&
                (DOWNLOAD_STATE_DOWNLOADING.equals(item.getDownloadStatus())||
                        DOWNLOAD_STATE_ERROR.equals(item.getDownloadStatus())||
                        DOWNLOAD_STATE_NO_MEMORY.equals(item.getDownloadStatus()))

        ){
            File file = new File(item.getFilePath());
            if (file.exists() && file.length()< item.getContentLength()){
                file.delete();
            }
        }

        return true;
    }

    /**
     * Deletes each item in order and returns the same list object it was given.
     */
    public ArrayList<AlbumItem> delectYuntaiFiles(ArrayList<AlbumItem> items) {
        for (AlbumItem model : items) {
            delectYuntaiFile(model);
        }
        return items;
    }


    /***
     * 云台文件加载完成
     */
    private synchronized void yuntaiFileLoadComplete(){
        // The flags are reset before the completion broadcast, so a listener reacting to it can
        // start a new listing right away.
        Log.d(TAG, "yuntaiFileLoadComplete: ");
        resetGetYuntaiFileFlag();
        sortList(yuntaifileInfoList);
        EventBus.getDefault().post(new BroadcastActionEvent("action_yuntai_file_load_complete"));
        if (MotioncameraAccount.getInstance().userInfo.parameterModel.settingParameterModel.saveSDSwitch) {
            // A snapshot copy lets the worker thread iterate a stable list while the live yuntai
            // list may change; each download call then takes this instance's lock on its own.
            final ArrayList<AlbumItem> yuntaifileInfolocation_tpm = new ArrayList<>();
            yuntaifileInfolocation_tpm.addAll(yuntaifileInfoList);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (AlbumItem model : yuntaifileInfolocation_tpm) {
                        if (!model.isExistLocal()){
                            download(model);
                        }
                    }
                    // After queueing, the progress UI is told complete only when nothing remains
                    // in the wait queue; with maxDowloadCount 1, the item that was started is no
                    // longer in that queue.
                    if (waitDownloadQueue.size() > 0){
                        changeDowloadSeekBarUI(false);
                    } else {
                        changeDowloadSeekBarUI(true);
                    }
                }
            }).start();

        }
    }

    /***
     * 重置作为相册数据List中选中值
     */
    public void resetListSelectState() {
        Log.d(TAG, "resetListSelectState: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each list is copied before iteration, and the selection flag is cleared on the
                // shared items themselves, so the live lists see the change. Null entries are
                // skipped.
                ArrayList<AlbumItem> tmpList = new ArrayList<>();
                tmpList.addAll(localfileInfolocationList);
                for (AlbumItem albumItem : tmpList) {
                    if (albumItem != null){
                        albumItem.setSelect(false);
                    }
                }
                tmpList.clear();
                tmpList.addAll(yuntaifileInfoList);
                for (AlbumItem albumItem : tmpList) {
                    if (albumItem != null){
                        albumItem.setSelect(false);
                    }
                }
            }
        }).start();
    }

    /***
     * 获取本地文件历史数据
     */
    public void getLoacalFileInfo(Context context) {
        Log.d(TAG, "getLoacalFileInfo: ");
        if (localfileInfolocationList == null) {
            localfileInfolocationList = new ArrayList<>();
        }
        // A non-empty cached list is only re-sorted and announced; a new media store scan happens
        // only once the list is empty, for example after releaseData(true, ...).
        if (localfileInfolocationList.size() > 0) {
            sortList(localfileInfolocationList);
            EventBus.getDefault().post(new BroadcastActionEvent("action_loacal_file_load_complete"));
            return;
        }
        // cancel(true) on the previous task means AsyncTask will not run its onPostExecute, so
        // only the newest scan posts completion.
        if (loadLoacalDataAsyncTask != null) {
            loadLoacalDataAsyncTask.cancel(true);
            loadLoacalDataAsyncTask = null;
        }
        loadLoacalDataAsyncTask = new LoadLoacalDataAsyncTask(context);
        loadLoacalDataAsyncTask.execute();
    }

    /***
     * 根据modifiytime排序
     */
    public ArrayList<AlbumItem> sortList(ArrayList<AlbumItem> items){
        try {
            // Orders newest first by last-modified time; sorting happens in place on the list
            // passed in.
            FileComparator fileComparator = new FileComparator();
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // A comparator exception is printed, and the list is returned in whatever order the
            // sort left it.
            Collections.sort(items, fileComparator);
        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Descending by last-modified time: 2000 sorts before 1000, and equal times compare as 0.
     * Comparing the longs avoids the overflow that subtracting and narrowing them to int could
     * cause.
     */
    static class FileComparator implements Comparator<AlbumItem> {

        /** 根据文件的最后修改时间进行排序 **/

        @Override
        public int compare(AlbumItem o1, AlbumItem o2) {
            return o2.getLastModifiedTime() > o1.getLastModifiedTime() ? 1 : (o2.getLastModifiedTime() == o1.getLastModifiedTime() ? 0 : -1);
        }
    }

    /**
     * Returns false for a null item or path and when File.delete fails. A file that is already
     * gone counts as deleted. In both success branches the equal yuntai entry is reset to not
     * local, with no status and length 0, so download will fetch it again.
     */
    public boolean deleteLocalFile(AlbumItem item){
        if (item == null || item.getFilePath()==null){
            return false;
        }
        File file = new File(item.getFilePath());
        if (!file.exists()){
            localfileInfolocationList.remove(item);
            //更新yuntai中相应的数据为本地没有
            if (yuntaifileInfoList.contains(item)){
                AlbumItem tempItem = yuntaifileInfoList.get(yuntaifileInfoList.indexOf(item));
                tempItem.setExistLocal(false);
                tempItem.setDownloadStatus(null);
                tempItem.setDownloadLength(0);
            }
            return true;
        }
        if(file.delete()){
            localfileInfolocationList.remove(item);
            //更新yuntai中相应的数据为本地没有
            if (yuntaifileInfoList.contains(item)){
                AlbumItem tempItem = yuntaifileInfoList.get(yuntaifileInfoList.indexOf(item));
                tempItem.setExistLocal(false);
                tempItem.setDownloadStatus(null);
                tempItem.setDownloadLength(0);
            }
            return true;
        }
        return false;
    }

    /**
     * Scans the media store off the main thread and announces completion on it; the application
     * context is held so the task does not keep a shorter-lived context alive.
     */
    private class LoadLoacalDataAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadLoacalDataAsyncTask(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Sorting runs even if no context was available, so the announcement still reflects
            // the current list.
            if (context != null){
                getAllList(context);
            }
            sortList(localfileInfolocationList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            EventBus.getDefault().post(new BroadcastActionEvent("action_loacal_file_load_complete"));
        }

    }

    /**
     * Fills width and height only when either is "-1". Videos read them from
     * MediaMetadataRetriever, which is released in finally. Images use a bounds-only decode that
     * loads no pixels, and BitmapFactory reports -1 for both sides when it cannot decode the file.
     * Exceptions are swallowed, and the item keeps its old values.
     */
    private void setAlbumItemSize (AlbumItem item){
        if (item == null){
            return;
        }
        String width = item.getMediaWidth();
        String height = item.getMediaHeight();
        try {
            if (item.isVideo()){
                if ("-1".equals(height)||"-1".equals(width)){
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(item.getFilePath());
                        String height_tmp = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String width_tmp = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        item.setMediaHeight(height_tmp);
                        item.setMediaWidth(width_tmp);
                    } finally {
                        mmr.release();
                    }
                }
            }else {
                if ("-1".equals(height)||"-1".equals(width)){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item.getFilePath(), options);
                    height = options.outHeight + "";
                    width = options.outWidth + "";
                }
                // A null dimension, which the "-1" test above does not catch, is normalised to -1
                // for both sides.
                if (width == null || height == null) {
                    width = "-1";
                    height = "-1";
                }

                item.setMediaWidth(width);
                item.setMediaHeight(height);
            }
        }catch (Exception e){

        }
    }
    /**
     * Queries the video and image stores newest first. It keeps rows whose path contains the
     * default folder's name and whose file exists and is not empty, and merges them into
     * localfileInfolocationList by equality. Videos come before images in the list until it is
     * sorted.
     */
    private void getAllList(Context context) {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String videoPorjection[] = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DURATION
        };

        String picProjection[] = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        Cursor videoCursor = null;
        Cursor imageCursor = null;
        try {
            videoCursor = context.getContentResolver().query(videoUri, videoPorjection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC," + MediaStore.Video.Media._ID + " DESC");
            imageCursor = context.getContentResolver().query(imageUri, picProjection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC," + MediaStore.Images.Media._ID + " DESC");
            if (videoCursor != null) {
                while (videoCursor.moveToNext()) {
                    String filePath = videoCursor.getString(videoCursor
                            .getColumnIndex(MediaStore.Video.Media.DATA));
                    if (filePath!=null && filePath.contains("Vmate")) {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            continue;
                        }
                        long fileLength = file.length();
                        if (fileLength == 0) {
                            continue;
                        }
                        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                        AlbumItem fileInfo = new AlbumItem();
                        // Last-modified time comes from the file itself, which DownloadSubscribe
                        // sets to the yuntai create time, so downloaded files sort by capture
                        // time.
                        long modify_time = file.lastModified();
                        // The media store DURATION column holds milliseconds, stored here as a
                        // string.
                        String videeoLength = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        fileInfo.setFilePath(filePath);
                        fileInfo.setMediaFileModel(getMediaFileModle(filename));
                        fileInfo.setVideo(true);
                        fileInfo.setDownloadLength(fileLength);
                        fileInfo.setContentLength(fileLength);
                        fileInfo.setLastModifiedTime(modify_time);
                        fileInfo.setVideoDuration(videeoLength);
                        fileInfo.setMediaFormat(filename.substring(filename.lastIndexOf(".")+1));
                        int mediaWidthColunm = videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                        int mediaHeightColunm = videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                        String width;
                        String height;
                        // Column values are read first; if either is null, the file's metadata is
                        // read instead. A failure while reading the columns falls back to "-1",
                        // and a metadata failure leaves the null values in place.
                        try {
                            height = videoCursor.getString(mediaHeightColunm);
                            try {
                                width = videoCursor.getString(mediaWidthColunm);
                                if (height==null || width == null){
                                    try {
                                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                        mmr.setDataSource(filePath);
                                        height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                        width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                        mmr.release();
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                                width = "-1";
                            }
                        } catch (Exception e) {
                            width = "-1";
                            height = "-1";
                        }
                        fileInfo.setMediaWidth(width);
                        fileInfo.setMediaHeight(height);
                        fileInfo.setExistLocal(true);
                        // An equal item already present is replaced by the fresh row, so a rescan
                        // does not duplicate entries.
                        int index = localfileInfolocationList.indexOf(fileInfo);
                        if (index < 0) {
                            localfileInfolocationList.add(fileInfo);
                        } else {
                            localfileInfolocationList.set(index, fileInfo);
                        }
                    }
                }
            }

            if (imageCursor !=null) {
                while (imageCursor.moveToNext()) {
                    String filePath = imageCursor.getString(imageCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (filePath !=null && filePath.contains("Vmate")) {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            continue;
                        }
                        long fileLength = file.length();
                        if (fileLength == 0) {
                            continue;
                        }
                        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                        AlbumItem fileInfo = new AlbumItem();
                        long modify_time = file.lastModified();
                        fileInfo.setMediaFileModel(getMediaFileModle(filename));
                        fileInfo.setFilePath(filePath);
                        fileInfo.setVideo(false);
                        fileInfo.setDownloadLength(fileLength);
                        fileInfo.setContentLength(fileLength);
                        fileInfo.setLastModifiedTime(modify_time);
                        fileInfo.setVideoDuration("0");
                        fileInfo.setMediaFormat(filename.substring(filename.lastIndexOf(".")+1));
                        int mediaWidthColunm = imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                        int mediaHeightColunm = imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                        String width = imageCursor.getString(mediaWidthColunm);
                        String height = imageCursor.getString(mediaHeightColunm);
                        // Missing store dimensions fall back to a bounds-only decode of the file,
                        // which gives -1 for a file BitmapFactory cannot read.
                        if (width == null || height == null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(fileInfo.getFilePath(), options);
                            height = options.outHeight + "";
                            width = options.outWidth + "";
                        }
                        if (width == null || height == null) {
                            width = "-1";
                            height = "-1";
                        }
                        fileInfo.setMediaWidth(width);
                        fileInfo.setMediaHeight(height);
                        // DNG is detected by the upper- or lower-case extension, matching the
                        // yuntai parser's rule.
                        if (filePath.endsWith(".dng") || filePath.endsWith(".DNG")) {
                            fileInfo.setDNG(true);
                        } else {
                            fileInfo.setDNG(false);
                        }
                        fileInfo.setExistLocal(true);
                        int index = localfileInfolocationList.indexOf(fileInfo);
                        if (index < 0) {
                            localfileInfolocationList.add(fileInfo);
                        } else {
                            localfileInfolocationList.set(index, fileInfo);
                        }

                    }
                }
            }
        }catch (Exception e){
            Log.d(TAG, "getSavePath: Exception trying to find latest media");
            e.printStackTrace();
        }
        finally {
            if (videoCursor != null) {
                videoCursor.close();
                videoCursor = null;
            }

            if (imageCursor != null) {
                imageCursor.close();
                imageCursor = null;
            }
        }

    }


    /*****************************↓ 视频下载模块 ↓**********************************/


    public boolean inWaitQueus(AlbumItem item) {
        // Membership is by AlbumItem equality, so a freshly parsed object equal to a queued one
        // counts as queued.
        if (item == null){
            return false;
        }
        if(waitDownloadQueue.contains(item)) {
            return true;
        }
        return false;
    }

    public boolean inDownloadQueue(AlbumItem item) {
        if (item == null){
            return false;
        }
        if(downloadQueue.contains(item)) {
            return true;
        }
        return false;
    }

    /**
     * True when nothing waits and no call is registered. A call stays in downCalls from just
     * before execute until the success bookkeeping or onError removes it.
     */
    public boolean downloadDone() {
        return waitDownloadQueue.size() == 0 && downCalls.size() == 0;
    }

    /**
     * Starts the head of the wait queue only when a slot is free; with maxDowloadCount 1 and one
     * transfer active, it does nothing.
     */
    public void downNext() {
        if (waitDownloadQueue.size() > 0 && downloadQueue.size() <maxDowloadCount) {
            download(waitDownloadQueue.get(0));
        }
    }

    /**
     * Resets the counters and announces them first, then cancels every registered call. Those
     * transfers then fail into onError, which removes their downCalls entries; this method does
     * not clear the map. Both queues are emptied and their items' states set to null.
     */
    public synchronized void canCleAllDownloadTask(){
        Log.d(TAG, "canCleAllDownloadTask: ");
        downloadCompleteFileCount = 0;
        downloadFileCount = 0;
        changeDowloadSeekBarUI(false);
        if (downCalls !=null && downCalls.size()>0) {
            for (Map.Entry<String, Call> entry: downCalls.entrySet()){
                Call call = entry.getValue();
                if (call!=null){
                    call.cancel();
                }
            }
        }
        if (waitDownloadQueue != null){
            for (AlbumItem model: waitDownloadQueue){
                model.setDownloadStatus(null);
            }
            waitDownloadQueue.clear();
        }
        if (downloadQueue != null){
            for (AlbumItem model: downloadQueue){
                model.setDownloadStatus(null);
            }
            downloadQueue.clear();
        }
    }

    /***
     * 更新小中心ui
     * @param complete
     */
    public void changeDowloadSeekBarUI(boolean complete){
        EventBus.getDefault().post(new BroadcastActionEvent(
                "action_yuntai_download_ui_change",
                downloadFileCount,
                downloadCompleteFileCount,
                complete)
        );
    }

    public int getDownloadFileCount() {
        return downloadFileCount;
    }

    public int getDownloadCompleteFileCount() {
        return downloadCompleteFileCount;
    }

    public boolean isNeedPostAlbumItem() {
        return isNeedPostAlbumItem;
    }

    public void setNeedPostAlbumItem(boolean needPostAlbumItem) {
        isNeedPostAlbumItem = needPostAlbumItem;
    }

    /**
     * Checks in order. A null item or a missing URL or path skips to the next waiting item. A file
     * already at full size is marked local and added to the local list. An item already
     * transferring is skipped. Otherwise the item joins the wait queue, counted once, and starts
     * at once only if a slot is free. For example, with A running, download(B) marks B waiting,
     * and A's completion calls downNext, which starts B.
     */
    public synchronized void download(AlbumItem item) {
        Log.d(TAG," download: waitDownloadQueue.size() ="+waitDownloadQueue.size());
        if (item == null) {
            downNext();
            return;
        }
        String downloadUrl = item.getUrl();
        String savePath =item.getFilePath();
        if (downloadUrl == null || savePath == null){
            downNext();
            return;
        }
        File localFile = new File(item.getFilePath());
        // A file at least as long as the reported size counts as complete, so with a reported size
        // of 0 any existing file is treated as already downloaded.
        if(localFile.exists() && localFile.length() >= item.getContentLength()) {
            item.setExistLocal(true);
            if (!localfileInfolocationList.contains(item)){
                setAlbumItemSize(item);
                localfileInfolocationList.add(item);
            }

            downNext();
            return;
        }
        if(inDownloadQueue(item)) {
            downNext();
            return;
        }
        if (!inWaitQueus(item)) {
            downloadFileCount++;
            waitDownloadQueue.add(item);
        }
        // The wait state is posted only when item posting is enabled; the item stays at the end of
        // the wait queue.
        if(downloadQueue.size() >= maxDowloadCount){
            item.setDownloadStatus(DOWNLOAD_STATE_WAIT);
            if (isNeedPostAlbumItem()){
                EventBus.getDefault().post(item);
            }
            return;
        }
        // The item moves from the wait queue to the active queue before the Observable is created,
        // so a recursive downNext cannot start it a second time.
        downloadQueue.add(item);
        waitDownloadQueue.remove(item);
        DownloadObserver downloadObserver = new DownloadObserver();
        downloadObserver.downloadFileModel = item;
        // subscribeOn(io) runs the blocking DownloadSubscribe body on an io thread, and
        // observeOn(mainThread) delivers every onNext, onError and onComplete to DownloadObserver
        // on the main thread.
        Observable.create(new DownloadSubscribe(item))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(downloadObserver);
    }
    /**
     * Creates missing parent folders first by recursion, then this folder; mkdir results are not
     * checked. Exceptions are printed and rethrown, so DownloadSubscribe fails into onError.
     */
    private void createDir(String filepath) throws Exception{
        try {
            File file = new File(filepath);
            if (file.getParentFile().exists()){
                file.mkdir();
            }else {
                createDir(file.getParentFile().getAbsolutePath());
                file.mkdir();
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Ensures the parent folders exist, then creates an empty file; its exceptions are also
     * rethrown to fail the download.
     */
    private void createFile(String filePath) throws Exception{
        try {
            File file = new File(filePath);
            if (file.getParentFile().exists()){
                file.createNewFile();
            }else {
                createDir(file.getParentFile().getAbsolutePath());
                file.createNewFile();
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * 创建一个 DownloadSubscribe 用来真正下载文件
     */
    private class DownloadSubscribe implements ObservableOnSubscribe<AlbumItem> {
        private AlbumItem albumItem;

        public DownloadSubscribe(AlbumItem item) {
            this.albumItem = item;
        }

        @Override
        public void subscribe(ObservableEmitter<AlbumItem> e) throws Exception {
            // Resumes from the current file length, runs a free-space check, streams the body to
            // disk, registers the result locally and starts the next item. Everything that touches
            // the shared queues and counters runs under this instance's lock.
            String url = albumItem.getUrl();
            long fileSize = albumItem.getContentLength();
            String fileName = albumItem.getFilePath();
            File file = new File(fileName);
            long downloadLength = 0;//已经下载好时的长度
            if(file.exists()) {
                downloadLength = file.length();
            } else {
                createFile(fileName);
            }
            // A file that is already complete is counted as done, marked over and added to the
            // local list, and the next item starts, without any network request.
            if(downloadLength >= fileSize) {
                synchronized (MediaFileUtils.this) {
                    downloadCompleteFileCount++;
                    changeDowloadSeekBarUI(false);
                    albumItem.setDownloadStatus(DOWNLOAD_STATE_OVER);
                    e.onNext(albumItem);
                    e.onComplete();
                    downloadQueue.remove(albumItem);
                    if (!localfileInfolocationList.contains(albumItem)){
                        albumItem.setExistLocal(true);
                        setAlbumItemSize(albumItem);
                        localfileInfolocationList.add(albumItem);
                    }
                    downNext();
                }
                return;
            }
            long canuseMemory = getSDAvailableSize();
            //内存空间不足
            if ((canuseMemory-(fileSize-downloadLength)) < 1024 * 1024 * 1024){
                synchronized (MediaFileUtils.this) {
                    albumItem.setDownloadStatus(DOWNLOAD_STATE_NO_MEMORY);
                    e.onNext(albumItem);
                    e.onComplete();
                    downloadQueue.remove(albumItem);
                    downNext();
                    downloadCompleteFileCount++;
                    changeDowloadSeekBarUI(false);
                }
                return;

            }
            //断点下载
            albumItem.setDownloadLength(downloadLength);
            albumItem.setDownloadStatus(DOWNLOAD_STATE_DOWNLOADING);
            e.onNext(albumItem);
            //创建请求连接
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadLength + "-" + fileSize)
                    .url(url).build();

            Call call = mDowloadClient.newCall(request);
            // Registered before the blocking execute, so cancellation from other threads can reach
            // the call while it waits for the response.
            synchronized (MediaFileUtils.this) {
                downCalls.put(url,call);
            }
            Log.d(TAG,"download downCalls put: url = "+ url);
            Response response = call.execute();
            // A non-2xx response closes its body and throws, which sends the item through onError.
            if (!response.isSuccessful()) {
                closeAll(response.body());
                throw new IOException("download response code " + response.code());
            }
            // A plain 200 response instead of 206 Partial Content means the range was ignored and
            // the full file follows, so writing restarts at 0 and overwrites the file.
            if (downloadLength > 0 && response.code() != 206) {
                downloadLength = 0;
                albumItem.setDownloadLength(0);
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = response.body().byteStream();
                // Appends only when resuming; otherwise the partial or empty file is truncated.
                fos = new FileOutputStream(file, downloadLength > 0);
                byte[] buffer = new byte[1024*16];//缓冲数组16kB
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    // Each chunk of up to 16 KiB advances the item's length and emits it, so
                    // observers get one progress update per chunk.
                    downloadLength += len;//累加已下载的大小
                    albumItem.setDownloadLength(downloadLength);
                    e.onNext(albumItem);
                }
                fos.flush();
                // The file's modification time is set to the yuntai create time, which is the
                // value getAllList later reads back when it sorts local files.
                file.setLastModified(albumItem.getLastModifiedTime());
                // Asks the media scanner to index the file; addMedia is false because the item is
                // added to the local list just below.
                MediaScannerUpdate(albumItem.getFilePath(),false,albumItem.isVideo());
                synchronized (MediaFileUtils.this) {
                    if (!localfileInfolocationList.contains(albumItem)){
                        albumItem.setExistLocal(true);
                        setAlbumItemSize(albumItem);
                        localfileInfolocationList.add(0,albumItem);
                    }
                }
            } finally {
                closeAll(is,fos);
            }
            // Success bookkeeping. The call is unregistered and the item leaves the active queue.
            // When nothing else waits or runs, both counters return to 0; for example 3 of 3
            // becomes 0 of 0 before the UI update.
            synchronized (MediaFileUtils.this) {
                downloadCompleteFileCount++;
                downCalls.remove(url);
                downloadQueue.remove(albumItem);
                albumItem.setDownloadStatus(DOWNLOAD_STATE_OVER);
                if (downloadDone()){
                    downloadFileCount = 0;
                    downloadCompleteFileCount = 0;
                }
                changeDowloadSeekBarUI(false);
                downNext();
            }
            e.onComplete();//完成

        }
    }
    /**
     * 下载被观察者Observer
     */
    private class DownloadObserver implements Observer<AlbumItem> {

        public Disposable d;
        /**
         * Seeded by download before subscribing, so onError still knows the item if the failure
         * happens before the first onNext.
         */
        public AlbumItem downloadFileModel;

        @Override
        public void onSubscribe(Disposable d) {
            this.d = d;

        }

        @Override
        public void onNext(AlbumItem downloadModel) {
            // Keeps the latest emitted item, which is the same AlbumItem object, and reposts it on
            // each progress step when posting is enabled.
            this.downloadFileModel = downloadModel;
            if (isNeedPostAlbumItem()) {
                EventBus.getDefault().post(downloadFileModel);
            }

        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "onError: downloadFileModel ="+downloadFileModel+",\n e ="+e);
            if (downloadFileModel == null){
                return;
            }
            downloadFileModel.setDownloadStatus(DOWNLOAD_STATE_ERROR);
            if (isNeedPostAlbumItem()) {
                EventBus.getDefault().post(downloadFileModel);
            }
            String url = downloadFileModel.getUrl();
            Call call = downCalls.get(url);
            if (call!=null){
                call.cancel();
            }
            synchronized (MediaFileUtils.this) {
                downloadCompleteFileCount++;
                changeDowloadSeekBarUI(false);
                Log.d(TAG,"download onError: url = "+ url);
                downCalls.remove(url);
                downloadQueue.remove(downloadFileModel);
                if (downloadDone()){
                    downloadFileCount = 0;
                    downloadCompleteFileCount = 0;
                    changeDowloadSeekBarUI(false);
                }
                downNext();
            }
        }

        @Override
        public void onComplete() {
            Log.d(TAG,"download onComplete:");
            if (downloadFileModel!=null && isNeedPostAlbumItem()){
                EventBus.getDefault().post(downloadFileModel);
            }
        }
    }

    /**
     * Hands the path to the media scanner without waiting for the result, and scan errors are
     * ignored. With addMedia true it also builds a local item from the file: metadata for videos,
     * a bounds decode for images. That item is inserted at the front of the local list unless an
     * equal one is already there.
     */
    public synchronized void MediaScannerUpdate(String path,boolean addMedia,boolean isVideo){
        if (path == null){
            return;
        }
        try {
            MediaScannerConnection.scanFile(Communication.getInstance().getContext(), new String[]{
                    path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        }catch (Exception e){

        }
        Log.e(TAG,"MediaScannerUpdate: needAddLocalMedia ="+addMedia+",filepath ="+path +",isVideo ="+isVideo);
        if (addMedia) {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            long fileLength = file.length();
            String filename = path.substring(path.lastIndexOf("/") + 1);
            AlbumItem fileInfo = new AlbumItem();
            long modify_time = file.lastModified();
            fileInfo.setFilePath(path);
            fileInfo.setMediaFileModel(getMediaFileModle(filename));
            fileInfo.setVideo(isVideo);
            fileInfo.setDownloadLength(fileLength);
            fileInfo.setContentLength(fileLength);
            fileInfo.setLastModifiedTime(modify_time);
            fileInfo.setMediaFormat(filename.substring(filename.lastIndexOf(".")+1));
            String width = "-1";
            String height = "-1";
            String videeoLength = "0";
            // If reading the video metadata fails, the defaults of -1 for size and 0 for duration
            // are kept.
            if (isVideo){
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(fileInfo.getFilePath());
                    height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    fileInfo.setMediaHeight(height);
                    fileInfo.setMediaWidth(width);
                    videeoLength = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mmr.release();
                }catch (Exception e){
                }
            }else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileInfo.getFilePath(), options);
                height = options.outHeight + "";
                width = options.outWidth + "";
                if (filename.endsWith(".dng") || filename.endsWith(".DNG")) {
                    fileInfo.setDNG(true);
                } else {
                    fileInfo.setDNG(false);
                }
            }
            fileInfo.setVideoDuration(videeoLength);
            fileInfo.setMediaWidth(width);
            fileInfo.setMediaHeight(height);
            fileInfo.setExistLocal(true);
            if (!localfileInfolocationList.contains(fileInfo)){
                localfileInfolocationList.add(0,fileInfo);
            }
        }
    }

    /**
     * Returns the bytes usable by this app on the external storage volume, which the download
     * space check compares against the remaining file size.
     */
    private long getSDAvailableSize(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path);
        return file.getUsableSpace();
    }

    /**
     * Closes every non-null closeable, printing any {@link IOException} instead of throwing it.
     *
     * @param closeables closeable object
     */
    public static void closeAll(Closeable... closeables) {
        // A null array does nothing, and null entries are skipped, so callers can pass streams
        // that were never opened.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
