/*
 * Robolectric tests of the photo album (PhotoAlbumActivity), the media viewer (MediaActivity),
 * save-to-phone sync and playback of a just-recorded video. They run against a camera that Host
 * starts, whose card is a folder on the test machine. Helpers write backdated one-colour photos
 * and patterned videos onto that card, open the album, and map list indices to grid positions for
 * taps and long presses. A download is judged by comparing the bytes of the phone copy that
 * MediaFileUtils lists for a file. Assertions also read the commands and HTTP requests the camera
 * recorded (getCommands, getHttpRequests), so the order of UI steps and waits matters.
 */
package com.brilevex.motioncamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brilevex.Vmate.Host;
import com.brilevex.common.utils.SharedPreferencesUtils;
import com.brilevex.motioncamera.activity.MediaActivity;
import com.brilevex.motioncamera.adapter.MediaPagerAdapter;
import com.brilevex.motioncamera.activity.MotionActivity;
import com.brilevex.motioncamera.activity.PhotoAlbumActivity;
import com.brilevex.motioncamera.communication.CMD;
import com.brilevex.motioncamera.communication.MediaFileUtils;
import com.brilevex.motioncamera.layout.layout_land.L_PlayBackLayout;
import com.brilevex.motioncamera.parameter.AlbumItem;
import com.brilevex.motioncamera.view.CustomIjkPlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** The album, the media viewer, the sync and the playback of a recorded video, against the camera stand-in's files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * Milliseconds per minute, used to backdate file times so that files sort by age and fall
     * under different date headers.
     */
    private static final long MINUTE = 60_000L;
    private Host host;
    /**
     * The card's DCIM/100MEDIA folder, set by camera(); photo, video and record all use it, so
     * camera() must run first.
     */
    private File media;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /** The stand-in on a new card, with the camera's link speed for HTTP bodies when given. */
    private void camera(String... options) throws IOException {
        // The options go to the camera, for example "--http-rate", "400K" to slow downloads enough
        // for progress to be seen.
        host = Host.withStandIn(options);
        media = new File(host.camera.getDir(), "DCIM/100MEDIA");
        media.mkdirs();
    }

    /** A photo on the camera's card, one colour, taken that many minutes ago. */
    private File photo(String name, long minutesAgo, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same colour, so a check of the thumbnail's middle pixel shows which
        // file it came from.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) image.setRGB(x, y, rgb);
        File f = new File(media, name);
        ImageIO.write(image, "jpg", f);
        // Backdating sets the file's time: 24 * 60 minutes puts a file on the previous day, which
        // gives the grid a second date header.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * MINUTE);
        return f;
    }

    /** A video of that many bytes with its red .THM beside it. */
    private File video(String name, int size, long minutesAgo) throws IOException {
        // The thumbnail takes the video's name with .THM in place of .MP4 and is pure red, which
        // the first test checks on the video's cell.
        photo(name.replace(".MP4", ".THM"), minutesAgo, 0xff0000);
        File f = new File(media, name);
        byte[] bytes = new byte[size];
        // Each byte holds i mod 256 rather than zero, so a copy resumed at the wrong offset fails
        // the byte-for-byte comparison in downloaded.
        for (int i = 0; i < size; i++) bytes[i] = (byte) i;
        Files.write(f.toPath(), bytes);
        f.setLastModified(System.currentTimeMillis() - minutesAgo * MINUTE);
        return f;
    }

    private PhotoAlbumActivity openAlbum() {
        host.toCameraScreen().findViewById(R.id.album_item).performClick();
        // Waits until the album is on top and its loading layout is gone, then idles 500 ms so the
        // grid can lay out its cells.
        assertTrue(host.waitFor(() -> host.top() instanceof PhotoAlbumActivity && !host.top().findViewById(R.id.loadinglayout).isShown(), 5000));
        host.idle(500);
        return (PhotoAlbumActivity) host.top();
    }

    private static GridView grid(PhotoAlbumActivity album) {
        return album.findViewById(R.id.ablumgridview);
    }

    /** The grid position of the item at that index of the tab's list (the grid also holds headers). */
    private static int position(GridView grid, int index) {
        // Grid items that are Integers hold indices into the tab's list, while other items (such
        // as headers) never equal the boxed index.
        for (int p = 0; p < grid.getCount(); p++) if (Integer.valueOf(index).equals(grid.getItemAtPosition(p))) return p;
        throw new AssertionError("the grid shows no item " + index);
    }

    /** How many files the grid shows (its list ends with an invisible placeholder). */
    private static int files(GridView grid) {
        int items = 0;
        for (int p = 0; p < grid.getCount(); p++) if (grid.getItemAtPosition(p) instanceof Integer) items++;
        // One Integer item is the trailing placeholder: 32 files give 33 Integer items, and this
        // returns 32.
        return items - 1;
    }

    private static View cell(GridView grid, int index) {
        // getChildAt counts only visible children, so the first visible position is subtracted; a
        // cell scrolled off screen gives null.
        return grid.getChildAt(position(grid, index) - grid.getFirstVisiblePosition());
    }

    private static void tap(GridView grid, int index) {
        int p = position(grid, index);
        grid.performItemClick(cell(grid, index), p, grid.getItemIdAtPosition(p));
    }

    private static void longPress(GridView grid, int index) {
        int p = position(grid, index);
        // The long-click listener is called directly with the same cell, position and id a real
        // long press would pass.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, index), p, grid.getItemIdAtPosition(p));
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Where the phone keeps its copy of the camera's file. */
    private static File onPhone(String name) {
        // Looks up the camera list held by the MediaFileUtils singleton by relative-path suffix; a
        // file not listed yet raises AssertionError, which downloaded treats as not downloaded.
        for (AlbumItem item : MediaFileUtils.getInstance().getYuntaifileInfoList()) {
            if (item.getRelativePath().endsWith(name)) return new File(item.getFilePath());
        }
        throw new AssertionError("the camera list holds no " + name);
    }

    private static boolean downloaded(File onCamera) {
        try {
            File copy = onPhone(onCamera.getName());
            // The length is compared first, so a partial copy fails before both files are read in
            // full.
            return copy.length() == onCamera.length() && Arrays.equals(Files.readAllBytes(copy.toPath()), Files.readAllBytes(onCamera.toPath()));
        } catch (IOException | AssertionError e) { // not read yet, or the camera's file info not come yet
            return false;
        }
    }

    private void confirm(int dialogButton) {
        // The first idle lets the dialog appear before its button is clicked; the second lets the
        // chosen action start.
        host.idle(500);
        host.top().findViewById(dialogButton).performClick();
        host.idle(500);
    }

    /** Select, select all, download, and yes in the download dialog. */
    private void downloadAll(PhotoAlbumActivity album) {
        album.findViewById(R.id.select_view).performClick();
        album.findViewById(R.id.selectall).performClick();
        // The idle lets select-all reach every item before download is pressed.
        host.idle(500);
        album.findViewById(R.id.downlaod).performClick();
        confirm(R.id.sure_download);
    }

    @Test
    public void theAlbumLoadsTheCamerasFilesPageByPageUnderDateHeadersWithThumbnailsOverHttp() throws Exception {
        camera();
        // The card holds a 3000-byte video taken now and 31 blue photos, 1 to 30 minutes old,
        // except IMG_0031, which is a day old.
        video("VID_0032.MP4", 3000, 0);
        for (int i = 1; i <= 31; i++) photo(String.format("IMG_%04d.JPG", i), i == 31 ? 24 * 60 : i, 0x0000ff);
        PhotoAlbumActivity album = openAlbum();

        // The last two commands differ only in their range, 0@29 and then 30@59, so the 32 files
        // are listed in two requests.
        assertTrue(host.camera.getCommands().containsAll(List.of("3&264&11&1", "3&265&11&0@29", "3&265&11&30@59")));
        GridView grid = grid(album);
        assertEquals(32, files(grid));
        assertFalse(album.findViewById(R.id.nomediaview).isShown());
        View videoCell = cell(grid, 0);
        // The 3000-byte video shows 00:01, and its download icon is shown because nothing is on
        // the phone yet.
        assertEquals("00:01", text(videoCell, R.id.videotime));
        assertTrue(videoCell.findViewById(R.id.mediadownloadview).isShown());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) videoCell.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        int middle = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        // A mostly red middle pixel shows that the thumbnail is the red .THM, which was fetched
        // over HTTP as the next line checks.
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 60);
        assertTrue(host.camera.getHttpRequests().contains("GET /sd/DCIM/100MEDIA/VID_0032.THM"));
        List<String> headers = new ArrayList<>();
        // Header views are kept as the tags of grid children; the first header must be today's
        // date in yyyy-MM-dd.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof View) headers.add(text((View) grid.getChildAt(i).getTag(), R.id.tv_time_header));
        }
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), headers.get(0));

        // The phone tab is empty because nothing has been downloaded.
        album.findViewById(R.id.locallibrary).performClick();
        assertTrue(album.findViewById(R.id.nomediaview).isShown());
    }

    @Test
    public void anEmptyCardShowsTheEmptyAlbum() throws Exception {
        camera();
        PhotoAlbumActivity album = openAlbum();
        assertTrue(album.findViewById(R.id.nomediaview).isShown());
        // With no files, the select button must not be clickable.
        assertFalse(album.findViewById(R.id.select_view).isClickable());
    }

    @Test
    public void selectSelectAllAndBackLeaveSelection() throws Exception {
        camera();
        for (int i = 1; i <= 3; i++) photo("IMG_000" + i + ".JPG", i, 0x00ff00);
        PhotoAlbumActivity album = openAlbum();
        GridView grid = grid(album);

        // A long press on item 1 starts selection, and the tap adds item 2; item 0 must stay
        // unselected and select-all must still offer to select all.
        longPress(grid, 1);
        host.idle(300);
        tap(grid, 2);
        host.idle(300);
        assertTrue(album.findViewById(R.id.bottom_title).isShown());
        assertTrue(cell(grid, 2).findViewById(R.id.selectviewbg).isShown());
        assertFalse(cell(grid, 0).findViewById(R.id.selectviewbg).isShown());
        assertEquals(album.getString(R.string.m_select_all), text(album.getWindow().getDecorView(), R.id.selectall_text));

        album.findViewById(R.id.selectall).performClick();
        // After select-all, item 0 gets its mark and the label changes to cancel select all.
        assertTrue(host.waitFor(() -> cell(grid, 0).findViewById(R.id.selectviewbg).isShown(), 3000));
        assertEquals(album.getString(R.string.m_cancle_select_all), text(album.getWindow().getDecorView(), R.id.selectall_text));

        // Back must leave selection: the bottom bar is hidden, the label returns to select, and no
        // AlbumItem in the camera list stays selected.
        album.onBackPressed();
        host.idle(300);
        assertFalse(album.findViewById(R.id.bottom_title).isShown());
        assertEquals(album.getString(R.string.m_select), text(album.getWindow().getDecorView(), R.id.select_view));
        for (AlbumItem item : MediaFileUtils.getInstance().getYuntaifileInfoList()) assertFalse(item.isSelect());
        assertFalse(cell(grid, 0).findViewById(R.id.selectitem).isShown());
    }

    @Test
    public void selectedFilesDownloadWithRangeIntoVmateShowingProgressThenAsDownloaded() throws Exception {
        // The 400K rate keeps the 300 000-byte clip downloading long enough for its wave progress
        // view to be seen.
        camera("--http-rate", "400K");
        File clip = video("VID_0003.MP4", 300_000, 1);
        File first = photo("IMG_0001.JPG", 2, 0x00ff00), second = photo("IMG_0002.JPG", 3, 0x00ff00);
        PhotoAlbumActivity album = openAlbum();
        // an earlier download of the clip stopped after 100 000 bytes
        File partial = onPhone(clip.getName());
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(Files.readAllBytes(clip.toPath()), 100_000));
        GridView grid = grid(album);

        downloadAll(album);
        assertTrue(host.waitFor(() -> cell(grid, 0).findViewById(R.id.waveview).isShown(), 3000));
        // All three files must arrive byte for byte within 10 s; the idle after it lets the grid
        // update.
        assertTrue(host.waitFor(() -> downloaded(clip) && downloaded(first) && downloaded(second), 10000));
        host.idle(1500);

        // The phone copy sits under Vmate on external storage, in the same sd/DCIM/100MEDIA path
        // as on the camera.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Vmate/sd/DCIM/100MEDIA"), onPhone(clip.getName()).getParentFile());
        // The clip resumes at byte 100000, the length of the partial copy, while a photo with no
        // copy is asked for from 0 to its length.
        assertTrue(host.camera.getHttpRequests().containsAll(List.of("GET /sd/DCIM/100MEDIA/VID_0003.MP4 bytes=100000-300000",
                "GET /sd/DCIM/100MEDIA/IMG_0001.JPG bytes=0-" + first.length())));
        // Downloaded files no longer show the download icon, and the phone tab now lists all
        // three.
        for (int i = 0; i < 3; i++) assertFalse(cell(grid, i).findViewById(R.id.mediadownloadview).isShown());
        album.findViewById(R.id.locallibrary).performClick();
        host.idle(300);
        assertEquals(3, files(grid));
    }

    @Test
    public void aFileGoneFromTheCardIsNotKeptAsDownloadedAndTheNextStillComes() throws Exception {
        camera();
        File gone = photo("IMG_0001.JPG", 2, 0x00ff00), kept = photo("IMG_0002.JPG", 3, 0x00ff00);
        PhotoAlbumActivity album = openAlbum();
        GridView grid = grid(album);
        // The file is deleted from the card after the album has listed it, so the download of it
        // fails while the other still arrives.
        assertTrue(gone.delete());
        downloadAll(album);
        assertTrue(host.waitFor(() -> downloaded(kept), 10000));
        host.idle(1000);
        album.findViewById(R.id.locallibrary).performClick();
        host.idle(300);
        // Only the file that arrived may be listed on the phone tab.
        assertEquals(1, files(grid));
    }

    @Test
    public void aCancelledDownloadOfOneFileIsNotFetchedWithTheNext() throws Exception {
        camera();
        File first = photo("IMG_0001.JPG", 2, 0x00ff00), second = photo("IMG_0002.JPG", 3, 0x00ff00);
        GridView grid = grid(openAlbum());
        // The first file's download is cancelled in its dialog and the second is confirmed.
        cell(grid, 0).findViewById(R.id.mediadownloadview).performClick();
        confirm(R.id.cancal_download);
        cell(grid, 1).findViewById(R.id.mediadownloadview).performClick();
        confirm(R.id.sure_download);
        assertTrue(host.waitFor(() -> downloaded(second), 5000));
        host.idle(1000);
        // No request for the cancelled file may be made, even after the second download ends.
        assertFalse(host.camera.getHttpRequests().stream().anyMatch(r -> r.startsWith("GET /sd/DCIM/100MEDIA/" + first.getName())));
    }

    @Test
    public void saveToPhoneSyncsTheCameraWithItsCountCancelStopsItAndAShotIsDownloaded() throws Exception {
        camera("--http-rate", "400K");
        File[] files = new File[3];
        // Three 200 000-byte videos, each with its .THM, at 400K, so the sync is still running
        // when it is cancelled.
        for (int i = 0; i < 3; i++) files[i] = video("VID_000" + (i + 1) + ".MP4", 200_000, i + 1);
        MotionActivity screen = host.toCameraScreen();
        screen.findViewById(R.id.settingviewitem).performClick();
        View saveToPhone = screen.findViewById(R.id.synchronization_save_to_phone_view);
        saveToPhone.performClick();

        assertTrue(host.waitFor(() -> screen.findViewById(R.id.l_synchronizationFileLayout).isShown(), 2000));
        // The progress text reads (n/3), where n is 0, 1 or 2, while the sync runs.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.synchronizationprogresstext).matches("\\([0-2]/3\\)"));
        screen.findViewById(R.id.cancel_synchronization).performClick();
        host.idle(1000);
        // The request count is taken after the cancel settles; an unchanged count 1.5 s later
        // shows that no further request was made.
        int requests = host.camera.getHttpRequests().size();
        Thread.sleep(1500);
        assertEquals(requests, host.camera.getHttpRequests().size());
        assertFalse(downloaded(files[1]) || downloaded(files[2]));
        assertFalse(screen.findViewById(R.id.l_synchronizationFileLayout).isShown());

        // A second save-to-phone must bring all three videos.
        saveToPhone.performClick();
        assertTrue(host.waitFor(() -> downloaded(files[0]) && downloaded(files[1]) && downloaded(files[2]), 10000));
        screen.findViewById(R.id.startrecoder).performClick();
        // The record button here takes a shot: 3 MP4s, 3 THMs and IMG_0004.JPG make 7 files on the
        // card, and the new photo must reach the phone by itself.
        assertTrue(host.waitFor(() -> media.list().length == 7 && downloaded(new File(media, "IMG_0004.JPG")), 5000));
    }

    @Test
    public void phoneCopiesAreDeletedOnThePhoneAndCameraFilesBy259() throws Exception {
        camera();
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) files[i] = photo("IMG_000" + (i + 1) + ".JPG", i + 1, 0x00ff00);
        PhotoAlbumActivity album = openAlbum();
        GridView grid = grid(album);
        // The first file is downloaded so that it has a phone copy to delete.
        longPress(grid, 0);
        album.findViewById(R.id.downlaod).performClick();
        confirm(R.id.sure_download);
        assertTrue(host.waitFor(() -> downloaded(files[0]), 5000));

        album.findViewById(R.id.locallibrary).performClick();
        // Deleting on the phone tab removes only the phone copy: the album becomes empty, the card
        // file remains, and the card tab shows its download icon again.
        longPress(grid, 0);
        album.findViewById(R.id.delect).performClick();
        confirm(R.id.delect_file);
        assertTrue(host.waitFor(() -> album.findViewById(R.id.nomediaview).isShown(), 3000));
        assertFalse(onPhone(files[0].getName()).exists());
        assertTrue(files[0].exists());
        album.findViewById(R.id.sdcardlibrary).performClick();
        host.idle(300);
        assertTrue(cell(grid, 0).findViewById(R.id.mediadownloadview).isShown());

        // On the card tab, items 1 and 2 are selected and deleted.
        longPress(grid, 1);
        tap(grid, 2);
        album.findViewById(R.id.delect).performClick();
        confirm(R.id.delect_file);
        // Each deleted card file must be gone and have its own 259 command naming its path.
        assertTrue(host.waitFor(() -> !files[1].exists() && !files[2].exists() && host.camera.getCommands()
                .containsAll(List.of("3&259&11&sd/DCIM/100MEDIA/IMG_0002.JPG", "3&259&11&sd/DCIM/100MEDIA/IMG_0003.JPG")), 3000));
        assertEquals(1, files(grid));
    }

    @Test
    public void aFileOpensInTheViewerThatSwipesShowsDetailsPlaysDownloadsAndDeletes() throws Exception {
        camera("--http-rate", "400K");
        File clip = video("VID_0003.MP4", 300_000, 1);
        photo("IMG_0001.JPG", 2, 0x00ff00);
        photo("IMG_0002.JPG", 3, 0x00ff00);
        PhotoAlbumActivity album = openAlbum();
        // Tapping item 1 opens the viewer at position 2/3.
        tap(grid(album), 1);
        assertTrue(host.waitFor(() -> host.top() instanceof MediaActivity, 3000));
        MediaActivity viewer = (MediaActivity) host.top();
        View screen = viewer.getWindow().getDecorView();
        assertEquals("2/3", text(screen, R.id.media_list_location));

        // The message button opens the details, whose format reads JPG for a photo.
        viewer.findViewById(R.id.message).performClick();
        host.idle(1000);
        assertTrue(viewer.findViewById(R.id.picture_details_view).isShown());
        assertEquals("JPG", text(screen, R.id.picture_format));

        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // Swiping back to item 0, the video, changes the position to 1/3; play hides its thumbnail
        // layout.
        pager.setCurrentItem(0, true);
        host.idle(1000);
        assertEquals("1/3", text(screen, R.id.media_list_location));
        View page = ((MediaPagerAdapter) pager.getAdapter()).getmCurrentView();
        page.findViewById(R.id.media_pager_play).performClick();
        assertTrue(host.waitFor(() -> !page.findViewById(R.id.thumbnailImageLayout).isShown(), 3000));

        viewer.findViewById(R.id.download).performClick();
        confirm(R.id.sure_download);
        // At 400K the download first shows a percentage from 1% to 99%, then completes and hides
        // the wave view.
        assertTrue(host.waitFor(() -> text(screen, R.id.mWaveViewText).matches("[1-9]\\d?%"), 20000));
        assertTrue(host.waitFor(() -> downloaded(clip) && !viewer.findViewById(R.id.mWaveView).isShown(), 20000));

        viewer.findViewById(R.id.delect).performClick();
        // Deleting in the viewer removes the card file and leaves 1/2, and the album shows 2 files
        // after going back.
        confirm(R.id.delect_file);
        assertTrue(host.waitFor(() -> !clip.exists(), 3000));
        assertEquals("1/2", text(screen, R.id.media_list_location));
        viewer.findViewById(R.id.back_media_view).performClick();
        assertTrue(host.waitFor(() -> host.top() == album, 3000));
        assertEquals(2, files(grid(album)));
    }

    @Test
    public void aRecordedVideoPlaysBackSmallThenFullScreenAndIsDismissedOrDeleted() throws Exception {
        // The hint for the first video is turned off before the camera screen opens.
        camera("--mode", "5");
        SharedPreferencesUtils.saveFisrtShootingVideoHint(host.app, false);
        MotionActivity screen = host.toCameraScreen();
        File first = record(screen);
        L_PlayBackLayout playback = (L_PlayBackLayout) ((ViewGroup) screen.findViewById(R.id.playBackContainer)).getChildAt(0);
        CustomIjkPlayView player = playback.findViewById(R.id.customIjkPlayView);
        // The player streams the new file from the camera at CMD.CMDURL plus its card path.
        assertEquals(CMD.CMDURL + "sd/DCIM/100MEDIA/" + first.getName(), player.getPlayUrl());
        assertTrue(host.waitFor(() -> !player.findViewById(R.id.ijk_thumbnail).isShown(), 3000));
        // Playback starts small with audio off.
        assertFalse((Boolean) ReflectionHelpers.getField(player, "audioOn"));
        View gestures = playback.findViewById(R.id.palybackgestview);
        // A swipe from x 100 through 130 to 160 dismisses the playback, and the recorded file is
        // kept.
        touch(gestures, 100, 130, 160);
        assertTrue(host.waitFor(() -> !playback.isShown(), 1000));
        assertTrue(first.exists());

        File second = record(screen);
        assertTrue(host.waitFor(() -> !player.findViewById(R.id.ijk_thumbnail).isShown(), 3000));
        // A tap (down and up at x 100) makes the playback full width with controls and audio on.
        touch(gestures, 100, 100);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, playback.findViewById(R.id.playbackView).getLayoutParams().width);
        assertTrue(player.isShowControlView());
        assertTrue((Boolean) ReflectionHelpers.getField(player, "audioOn"));
        // The delete icon and its confirm button hide the playback, remove the second file with a
        // 259 command, and keep the first file.
        playback.findViewById(R.id.delect_video_icom).performClick();
        playback.findViewById(R.id.delect_file).performClick();
        assertFalse(playback.isShown());
        assertTrue(host.waitFor(() -> !second.exists() && host.camera.getCommands().contains("3&259&11&sd/DCIM/100MEDIA/" + second.getName()), 3000));
        assertTrue(first.exists());
    }

    /** Records a video with the record button (one tap a second, 2.5 s while recording, on the phone's clock); returns the camera's file. */
    private File record(MotionActivity screen) throws InterruptedException {
        // Waiting 1.1 s clears the one-tap-a-second limit since the last tap, and waiting 2.6 s
        // gives more than the 2.5 s of recording.
        Thread.sleep(1100);
        screen.findViewById(R.id.startrecoder).performClick();
        assertTrue(host.waitFor(host.camera::isRecording, 3000));
        Thread.sleep(2600);
        screen.findViewById(R.id.startrecoder).performClick();
        // The recording is over when the camera stops and the playback view is shown.
        assertTrue(host.waitFor(() -> !host.camera.isRecording() && screen.findViewById(R.id.playbackwholeView) != null && screen.findViewById(R.id.playbackwholeView).isShown(), 3000));
        File[] videos = media.listFiles((dir, name) -> name.endsWith(".MP4"));
        // Sorting by name puts the newest VID number last, which is the file just recorded.
        Arrays.sort(videos);
        return videos[videos.length - 1];
    }

    /** A finger down at the first x, moved through the others 10 ms apart, and up at the last. */
    private void touch(View view, int... xs) {
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE, all
            // at y 50.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10L * i, action, xs[i], 50, 0));
        }
        // The idle lets the gesture's effect, such as dismissing or enlarging, take place before
        // checks.
        host.idle(500);
    }

    @Test
    public void theCamerasAndThePhonesItemOfOneFileAreEqual() {
        // Equality of AlbumItem follows the file path: a phone item with only the camera item's
        // path equals it and has the same hash code.
        AlbumItem camera = new AlbumItem(), phone = new AlbumItem(), other = new AlbumItem(), placeholder = new AlbumItem();
        camera.setFilePath("/sdcard/Vmate/sd/DCIM/100MEDIA/2024-01-02_03:04_IMG_0001.JPG");
        camera.setRelativePath("sd/DCIM/100MEDIA/IMG_0001.JPG");
        camera.setUrl("http://127.0.0.1/sd/DCIM/100MEDIA/IMG_0001.JPG");
        phone.setFilePath(camera.getFilePath());
        phone.setExistLocal(true);
        other.setFilePath("/sdcard/Vmate/sd/DCIM/100MEDIA/2024-01-02_03:04_IMG_0002.JPG");
        assertEquals(camera, phone);
        assertEquals(camera.hashCode(), phone.hashCode());
        assertNotEquals(camera, other);
        // A placeholder with no path differs from a real item in both directions but equals
        // another empty item.
        assertNotEquals(placeholder, camera);
        assertNotEquals(camera, placeholder);
        assertEquals(placeholder, new AlbumItem());
        List<AlbumItem> cameraList = new ArrayList<>(List.of(other, camera, placeholder));
        // List lookups use equals, so the phone item finds and removes the camera item at index 1
        // and leaves the other two in order.
        assertEquals(1, cameraList.indexOf(phone));
        assertTrue(cameraList.remove(phone));
        assertEquals(List.of(other, placeholder), cameraList);
    }
}
