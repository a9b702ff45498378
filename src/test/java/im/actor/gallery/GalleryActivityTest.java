/*
 * Drives GalleryActivity end to end under Robolectric. setUp writes four Camera photos, one
 * screenshot and one clip, starts the activity for peer 42 and runs the main looper dry. Helpers
 * find views by walking the decor view tree, tap grid cells, page the viewer and read what was
 * sent from the log lines under the "Messenger" tag. Tests cover the album list, switching between
 * photos and videos across recreation, opening an album and an image, selecting, sending, back
 * navigation and home.
 */
package im.actor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import im.actor.sdk.R;
import im.actor.sdk.view.CircleAnimatedCheckBox;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;

    /**
     * Files get real bytes so the sent log line can report their size.
     */
    static void write(String path, int size, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
    }

    @Before
    public void setUp() throws IOException {
        for (int i = 1; i <= 4; i++) {
            // img1 to img4 are 100 to 400 bytes with times 4000 down to 1000, so newest first they
            // run img1, img2, img3, img4.
            write("DCIM/Camera/img" + i + ".jpg", 100 * i, 5000 - 1000 * i);
        }
        write("Pictures/Screens/shot.png", 10, 500);
        write("Movies/Clips/clip.mp4", 10, 500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("peer", 42L);
        controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every queued main-looper task, so posted work has finished before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> ArrayList<T> views(View root, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private <T extends View> T view(Class<T> type) {
        // Takes the first match in depth-first order from the decor view, and throws if there is
        // none.
        return views(activity.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }

    private ArrayList<String> cellTexts() {
        ArrayList<String> texts = new ArrayList<>();
        // Collects the text of every TextView inside the first RecyclerView; for the album grid
        // these read like "Camera | 4".
        for (TextView text : views(view(RecyclerView.class), TextView.class, new ArrayList<TextView>())) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void tapCell(int position) {
        click(view(RecyclerView.class).getChildAt(position));
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private TextView send() {
        for (TextView text : views(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (text.getText().toString().equals("Send")) {
                return text;
            }
        }
        throw new AssertionError("no Send label");
    }

    private String counter() {
        // The counter is taken as the second child of the Send label's parent.
        return ((TextView) ((ViewGroup) send().getParent()).getChildAt(1)).getText().toString();
    }

    private void page(int position) {
        activity.<ViewPager>findViewById(R.id.pager).setCurrentItem(position);
        idle();
    }

    /**
     * Each send leaves one log line under the Messenger tag, and a set makes the check ignore
     * order.
     */
    private HashSet<String> sent() {
        HashSet<String> sent = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Messenger")) {
            sent.add(item.msg);
        }
        return sent;
    }

    @Test
    public void opensTheGallery() {
        // Screens (500) sorts after Camera, whose cover img1 is at 4000; the clip is left out of
        // the photo list.
        assertEquals(Arrays.asList("Camera | 4", "Screens | 1"), cellTexts());
        assertEquals("Gallery", title());
        // With nothing selected, the counter is empty and Send is drawn dark grey.
        assertEquals("", counter());
        assertEquals(Color.DKGRAY, send().getCurrentTextColor());
    }

    @Test
    public void switchesPhotosAndVideos() {
        assertNotNull(activity.findViewById(R.id.switchToVideo));
        assertNull(activity.findViewById(R.id.switchToPhoto));
        click(activity.findViewById(R.id.switchToVideo));
        assertEquals(Arrays.asList("Clips | 1"), cellTexts());
        assertNotNull(activity.findViewById(R.id.switchToPhoto));
        assertNull(activity.findViewById(R.id.switchToVideo));

        // The chosen mode survives activity recreation.
        activity = controller.recreate().get();
        idle();
        assertEquals(Arrays.asList("Clips | 1"), cellTexts());
        assertNotNull(activity.findViewById(R.id.switchToPhoto));
    }

    @Test
    public void opensAnAlbum() {
        tapCell(0);
        assertEquals(4, view(RecyclerView.class).getChildCount());
        assertEquals("Camera", title());
    }

    @Test
    public void viewsAnImage() throws IOException {
        tapCell(0);
        // Position 2 is img3, the third newest of four.
        tapCell(2);
        assertEquals("Camera: 3 of 4", title());
        assertEquals(Color.WHITE, send().getCurrentTextColor());
        page(3);
        assertEquals("Camera: 4 of 4", title());

        // img5 at time 0 sorts last, so the viewer stays on index 3; deleting img1 to img3 leaves
        // img4 and img5, and the viewer follows img4 to index 1.
        write("DCIM/Camera/img5.jpg", 10, 0);
        // Used here to make the activity pick up the changed files.
        activity.getGalleryVM();
        idle();
        assertEquals(3, activity.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        for (int i = 1; i <= 3; i++) {
            new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/img" + i + ".jpg").delete();
        }
        activity.getGalleryVM();
        idle();
        assertEquals(1, activity.<ViewPager>findViewById(R.id.pager).getCurrentItem());
    }

    @Test
    public void selectsImages() {
        tapCell(0);
        tapCell(0);
        // Selects img1, then img2 on the next page; unchecking img2 drops the count to 1, and img1
        // is still checked on returning.
        click(view(CircleAnimatedCheckBox.class));
        page(1);
        click(view(CircleAnimatedCheckBox.class));
        assertEquals("2", counter());
        click(view(CircleAnimatedCheckBox.class));
        assertEquals("1", counter());
        page(0);
        assertTrue(view(CircleAnimatedCheckBox.class).isChecked());
    }

    @Test
    public void sendsTheSelection() {
        tapCell(0);
        tapCell(1);
        // Selects img2 and img3, then sends from img4's page: only the selection goes out, not the
        // shown image.
        click(view(CircleAnimatedCheckBox.class));
        page(2);
        click(view(CircleAnimatedCheckBox.class));
        page(3);
        click(send());
        assertEquals(new HashSet<>(Arrays.asList("sent img2.jpg (200 bytes) to peer 42", "sent img3.jpg (300 bytes) to peer 42")), sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsTheShownImage() {
        tapCell(0);
        tapCell(3);
        // With no selection, Send sends the image being shown.
        click(send());
        assertEquals(new HashSet<>(Arrays.asList("sent img4.jpg (400 bytes) to peer 42")), sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsNothingWithoutAnImage() {
        tapCell(0);
        tapCell(0);
        // Back from the viewer to the grid, where the shown image is cleared, so Send does nothing
        // and the activity stays open.
        activity.onBackPressed();
        idle();
        click(send());
        assertEquals(new HashSet<String>(), sent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void navigatesBack() {
        tapCell(0);
        tapCell(1);
        // Home from the viewer goes back one screen to the album rather than closing the activity.
        click(view(ImageButton.class));
        assertEquals("Camera", title());

        // Clicks without idling and steps the looper one task at a time until the animation has
        // started, so the back press arrives while the transition runs.
        view(RecyclerView.class).getChildAt(1).performClick();
        for (int i = 0; i < 10 && !activity.isOnTransition(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        activity.onBackPressed();
        idle();
        assertEquals("Camera: 2 of 4", title());

        // Two more back presses reach the album list, and the next one closes the activity.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals("Gallery", title());
        assertEquals(Arrays.asList("Camera | 4", "Screens | 1"), cellTexts());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeOnTheAlbumsClosesTheGallery() {
        // On the album list, home finishes the activity.
        click(view(ImageButton.class));
        assertTrue(activity.isFinishing());
    }
}
