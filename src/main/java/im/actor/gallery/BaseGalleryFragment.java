/*
 * Base for gallery screens. It gives subclasses value binding that is undone when the fragment is
 * destroyed, and routes title, selection, shown image and transition state to the hosting
 * GalleryActivity, to which every fragment must be attached. onCreateAnimation wraps each fragment
 * animation so the activity hears when it starts and ends.
 */
package im.actor.gallery;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import im.actor.core.entity.GalleryFolder;
import im.actor.core.entity.GalleryImage;
import im.actor.runtime.mvvm.Value;
import im.actor.runtime.mvvm.ValueChangedListener;
import im.actor.runtime.mvvm.ValueModel;

import java.util.ArrayList;

/**
 * A screen of the gallery. It hands selection and the shown image on to GalleryActivity, shows
 * its title on resume and tells the activity while its fragment animation runs.
 */
public abstract class BaseGalleryFragment extends Fragment {

    protected ViewGroup viewGroup;
    /**
     * One undo action per bind call; all of them run and are dropped in onDestroy.
     */
    private final ArrayList<Runnable> unbinds = new ArrayList<>();

    /**
     * The listener hears the current value at once; it is released when the fragment is destroyed.
     */
    public <T> void bind(final Value<T> value, final ValueChangedListener<T> listener) {
        value.subscribe(listener);
        unbinds.add(new Runnable() {
            @Override
            public void run() {
                value.unsubscribe(listener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each listener is unsubscribed from the value it was bound to.
        for (Runnable unbind : unbinds) {
            unbind.run();
        }
        unbinds.clear();
    }

    /**
     * A grid shows no image, so the shown image is cleared; ImageViewFragment sets it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitle(getTitle());
        setSendCurrent(null);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // With no animation resource there is nothing to watch, so no transition is reported.
        if (nextAnim == 0) {
            return null;
        }
        final GalleryActivity activity = getGalleryActivity();
        Animation animation = AnimationUtils.loadAnimation(activity, nextAnim);
        // onTransition and onTransitionEnd bracket the animation; isOnTransition reads the
        // activity's state between them, and the album grid uses it to ignore taps.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.onTransition();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.onTransitionEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    abstract String getTitle();

    public void setTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Inflates with the parent's layout params without attaching to it, as adapter cells need.
     */
    public View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * The cast fails if the fragment is hosted by any other activity.
     */
    private GalleryActivity getGalleryActivity() {
        return (GalleryActivity) getActivity();
    }

    /**
     * The folder list comes from the activity, so whether it holds photos or videos is the
     * activity's choice.
     */
    public ValueModel<ArrayList<GalleryFolder>> getGalleryVM() {
        return getGalleryActivity().getGalleryVM();
    }

    public boolean isOnTransition() {
        return getGalleryActivity().isOnTransition();
    }

    public void setSelected(GalleryImage image, boolean isSelected) {
        getGalleryActivity().setSelected(image, isSelected);
    }

    public boolean isSelected(GalleryImage image) {
        return getGalleryActivity().isSelected(image);
    }

    public void setSendCurrent(GalleryImage image) {
        getGalleryActivity().setSendCurrent(image);
    }
}
