/*
 * Hosts the gallery picker. It puts an album grid into content_frame and lays a bottom bar over
 * the window, with a send label on the right and a selection counter on the left. Child screens
 * report ticked images through setSelected and the image on screen through setSendCurrent, and
 * each call refreshes the bar through checkSend. Tapping send uploads every ticked file to the
 * peer from the "peer" intent extra, or only the current image when nothing is ticked, and then
 * closes. photoMode picks the photo or video folder model, is kept across recreation under
 * "photo", and is switched from the options menu. The onTransition flag holds off Back and Up
 * while a screen change runs.
 */
package im.actor.gallery;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.actor.core.entity.GalleryFolder;
import im.actor.core.entity.GalleryImage;
import im.actor.core.entity.Peer;
import im.actor.core.viewmodel.CommandCallback;
import im.actor.core.viewmodel.gallery.GalleryVM;
import im.actor.runtime.mvvm.ValueModel;
import im.actor.sdk.R;
import im.actor.sdk.controllers.activity.BaseFragmentActivity;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Screen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class GalleryActivity extends BaseFragmentActivity {

    /**
     * HashSet membership follows GalleryImage equality, so ticking the same image twice keeps one
     * entry; the set's size drives both the counter and smthSelected.
     */
    private HashSet<GalleryImage> selected = new HashSet<>();
    private TextView counter;
    private TextView send;
    /**
     * Image currently shown full screen, or null until setSendCurrent is called; it is sent on its
     * own only when the selected set is empty.
     */
    private GalleryImage currentImage;
    private Menu menu;
    /**
     * Cached by checkSend as "selected is non-empty" and read by the send click handler.
     */
    private boolean smthSelected = false;

    /**
     * Fragments call this when they bind, so the mode in force at bind time decides whether they
     * list photo folders or video folders; changing photoMode alone does not rebind an existing
     * fragment.
     */
    public ValueModel<ArrayList<GalleryFolder>> getGalleryVM() {
        Log.d("photoMode", "" + photoMode);
        return photoMode ? GalleryVM.getGalleryVM().getGalleryImagesFolders() : GalleryVM.getGalleryVM().getGalleryVideosFolders();
    }

    boolean photoMode = true;
    boolean onTransition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // photoMode is restored before super.onCreate, ahead of any fragments the framework
        // restores there.
        if (savedInstanceState != null) {
            photoMode = savedInstanceState.getBoolean("photo");
        }
        super.onCreate(savedInstanceState);

        // A missing "peer" extra gives 0, which is passed to Peer.fromUniqueId as is.
        final Peer peer = Peer.fromUniqueId(getIntent().getLongExtra("peer", 0));
        getSupportActionBar().setTitle(R.string.chat_attach_gallery);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Only a fresh start adds the grid; after recreation the fragment manager brings back its
        // own fragments, and adding another would stack a second grid.
        if (savedInstanceState == null) {
            showFragment(new GalleryFragment(), false, false);
        }

        final View fragmentRoot = findViewById(im.actor.club.R.id.content_frame);
        // The 56dp bottom padding matches the 56dp height of the overlaid bar, so the bar does not
        // cover the grid.
        fragmentRoot.setPadding(0, 0, 0, Screen.dp(56));
        fragmentRoot.setBackgroundColor(Color.BLACK);

        // The bar is a full-size FrameLayout added to the window content root, placed on top of
        // content_frame, and its children are pinned to the bottom by gravity.
        ViewGroup root = findViewById(android.R.id.content);
        FrameLayout fl = new FrameLayout(this);
        int p = Screen.dp(20);
        fl.setPadding(p, 0, p, 0);

        send = new TextView(this);
        send.setTextColor(Color.DKGRAY);
        send.setText(im.actor.club.R.string.chat_doc_send);
        send.setTextSize(24);
        send.setGravity(Gravity.CENTER_VERTICAL);
        counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setText("");
        counter.setTextSize(24);
        // This colour replaces the white set a few lines above.
        counter.setTextColor(0xFF33B5E5);
        counter.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams paramsSend = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Screen.dp(56), Gravity.BOTTOM | Gravity.RIGHT);
        FrameLayout.LayoutParams paramsCounter = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Screen.dp(56), Gravity.BOTTOM | Gravity.LEFT);
        fl.addView(send, paramsSend);
        fl.addView(counter, paramsCounter);
        root.addView(fl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a selection, every ticked file is sent and the screen closes. Without one,
                // only the current image is sent. If currentImage is null as well, the tap does
                // nothing and the screen stays open. finish() runs right after the sends start and
                // does not wait for their callbacks.
                if (smthSelected) {
                    for (GalleryImage i : selected)
                        ActorSDKMessenger.messenger().sendUri(peer, Uri.fromFile(new File(i.getPath()))).start(new CommandCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean res) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    finish();

                } else {
                    if (currentImage != null) {
                        ActorSDKMessenger.messenger().sendUri(peer, Uri.fromFile(new File(currentImage.getPath()))).start(new CommandCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean res) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });

                        finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // When the back stack has entries, Up pops one of them, or is consumed and ignored during
        // a transition. With an empty back stack, the item falls through to super.
        if (itemId == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (!isOnTransition())
                    getSupportFragmentManager().popBackStack();
                return true;
            }
        } else if (itemId == im.actor.cloud.R.id.switchToPhoto) {
            // photoMode must be set before switchState, because the new GalleryFragment reads it
            // when it binds.
            photoMode = true;
            switchState();
        } else if (itemId == im.actor.cloud.R.id.switchToVideo) {
            photoMode = false;
            switchState();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        if (!isOnTransition())
            super.onBackPressed();
    }

    /**
     * Popping the whole back stack, inclusive and with no name, removes any open album or image
     * screens before a new grid for the new mode replaces content_frame. It uses the menu saved in
     * onCreateOptionsMenu and then shows only the option for the other mode.
     */
    private void switchState() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(new GalleryFragment(), false, false);
        menu.findItem(im.actor.cloud.R.id.switchToPhoto).setVisible(!photoMode);
        menu.findItem(im.actor.cloud.R.id.switchToVideo).setVisible(photoMode);
    }

    public void setSelected(GalleryImage image, boolean isSelected) {
        if (isSelected) {
            selected.add(image);
        } else {
            selected.remove(image);
        }
        checkSend();
    }

    public boolean isSelected(GalleryImage image) {
        return selected.contains(image);
    }

    public HashSet<GalleryImage> getSelected() {
        return selected;
    }

    /**
     * Send turns white when there is something to send, either a selection or a current image, and
     * dark grey otherwise. The counter shows the selection size, for example "3" for three ticked
     * images, and is blank at zero.
     */
    private void checkSend() {
        smthSelected = getSelected().size() > 0;
        send.setTextColor(!smthSelected && currentImage == null ? Color.DKGRAY : Color.WHITE);
        counter.setText(smthSelected ? "" + getSelected().size() : "");
    }

    /**
     * Replaces whatever is in content_frame. Animated calls fade in both directions, and the
     * others use no_anim for all four slots. Only back-stacked transactions can later be undone by
     * Back, Up or switchState.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, boolean isAnimated) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(isAnimated ? im.actor.cloud.R.anim.fade_in : im.actor.cloud.R.anim.no_anim,
                        isAnimated ? im.actor.cloud.R.anim.fade_out : im.actor.cloud.R.anim.no_anim,
                        isAnimated ? im.actor.cloud.R.anim.fade_in_pop : im.actor.cloud.R.anim.no_anim,
                        !isAnimated ? im.actor.cloud.R.anim.no_anim : im.actor.cloud.R.anim.fade_out)
                .replace(im.actor.club.R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Passing null clears the current image, so send greys out unless something is ticked.
     */
    public void setSendCurrent(GalleryImage image) {
        this.currentImage = image;
        checkSend();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so switchState can toggle the two switch items after the menu is built.
        this.menu = menu;
        getMenuInflater().inflate(im.actor.cloud.R.menu.gallery, menu);
        menu.findItem(im.actor.cloud.R.id.switchToPhoto).setVisible(!photoMode);
        menu.findItem(im.actor.cloud.R.id.switchToVideo).setVisible(photoMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("photo", photoMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Callers must pair this with onTransitionEnd; otherwise Back and Up stay blocked.
     */
    public void onTransition() {
        onTransition = true;
    }

    public void onTransitionEnd() {
        onTransition = false;
    }

    public boolean isPhotoMode() {
        return photoMode;
    }

    public boolean isOnTransition() {
        return onTransition;
    }
}
