package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetra.util.ObservableList;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An image view that cycles through several bitmaps.
 */
public class SlideShowImageView extends RelativeLayout implements Observer {

    private final int ANIMATION_DURATION_MSEC = 1100;
    private final int TRANSITION_DELAY_MSEC = 10000;
    private final boolean TRANSITION_FORWARD = true;

    private final ObservableList<Bitmap> _images;
    private ImageSwitcher _imageSwitcher;

    private ImageView _view1;
    private ImageView _view2;
    private int _currentImage = 0;

    private boolean firstRun = true;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 10000 ms until the view is detached; attaching it again resumes it. The
     * first run only schedules, because the second image was just placed off screen; each later
     * run advances one image.
     */
    private Runnable transitionRunnable = new Runnable() {
        @Override
        public void run() {
            if (!SlideShowImageView.this.firstRun)
                SlideShowImageView.this.transition(TRANSITION_FORWARD);

            SlideShowImageView.this.firstRun = false;
            handler.postDelayed(this, TRANSITION_DELAY_MSEC);
        }
    };

    public SlideShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fade in and fade out share the 1100 ms duration, so the two images crossfade.
        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        in.setDuration(ANIMATION_DURATION_MSEC);
        Animation out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        out.setDuration(ANIMATION_DURATION_MSEC);

        _imageSwitcher = new ImageSwitcher(context);
        _imageSwitcher.setInAnimation(in);
        _imageSwitcher.setOutAnimation(out);

        _images = new ObservableList<Bitmap>();
        _images.addObserver(this);

        _view1 = new ImageView(context);
        _view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _view2 = new ImageView(context);
        _view2.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams fullScreenLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        _imageSwitcher.addView(_view1, 0, fullScreenLayout);
        _imageSwitcher.addView(_view2, 1, fullScreenLayout);

        // _view1 starts on screen; getDisplayedView and getOffScreenView depend on this.
        _imageSwitcher.setDisplayedChild(0);

        addView(_imageSwitcher, fullScreenLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a slide show that a detach stopped.
        if (_images.size() >= 2) {
            handler.removeCallbacks(transitionRunnable);
            handler.postDelayed(transitionRunnable, TRANSITION_DELAY_MSEC);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(transitionRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Implementation of java.util.Observer
     */
    @Override
    public void update(Observable observable, Object data) {
        initializeViews();
    }

    /**
     * Transition lets you specify a direction.
     *
     * @param transitionForward If true, moves to the next image. If false, to the previous one.
     */
    public void transition(boolean transitionForward) {
        // With fewer than two images, nothing switches and the index stays at 0.
        if (_images.size() < 2) {
            _currentImage = 0;
        } else {
            _currentImage = transitionForward ? _currentImage + 1 : _currentImage - 1;

            // Wraps around. With 3 images, going forward from index 2 gives 0, and going back from
            // 0 gives 2.
            if (_currentImage < 0)
                _currentImage = _images.size() - 1;
            else if (_currentImage >= _images.size())
                _currentImage = 0;

            // The hidden view gets the new bitmap before it is shown. With only two children,
            // showNext and showPrevious both just swap them.
            if (_imageSwitcher.getCurrentView() == _view1) {
                _view2.setImageBitmap(_images.get(_currentImage));
                _imageSwitcher.showNext();
            } else {
                _view1.setImageBitmap(_images.get(_currentImage));
                _imageSwitcher.showPrevious();
            }
        }
    }

    /**
     * Add a bitmap to the slide show collection. The first bitmap added will be displayed, and then manually calling transition(boolean transitionForward)
     * will move through collection.
     * <p/>
     * Once the second bitmap in the collection is added, automated transitioning starts automatically.
     *
     * @param image The bitmap to include in the slide show collection.
     */
    public void addBitmap(Bitmap image) {
        _images.add(image);
    }

    /**
     * Returns the collection of images displayed in the slide show.
     *
     * @return List of bitmap images
     */
    public List<Bitmap> getBitmapCollection() {
        return _images;
    }

    /**
     * When the second bitmap is added to the image array, we need to initialize the views and start automated transitioning.
     */
    private void initializeViews() {
        // Only counts 1 and 2 act here. Later images are picked up only by transition.
        if (_images.size() == 1) {
            getDisplayedView().setImageBitmap(_images.get(0));
        }

        if (_images.size() == 2) {
            getOffScreenView().setImageBitmap(_images.get(1));
            // Starts the timed loop. The first visible change comes about 10 seconds later.
            transitionRunnable.run();
        }
    }

    private ImageView getDisplayedView() {
        return _imageSwitcher.getCurrentView() == _view1 ? _view1 : _view2;
    }

    private ImageView getOffScreenView() {
        return _imageSwitcher.getCurrentView() == _view1 ? _view2 : _view1;
    }
}
