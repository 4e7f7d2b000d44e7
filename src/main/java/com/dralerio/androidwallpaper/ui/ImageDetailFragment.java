/*
 * Shows one wallpaper at full size as a page of the slide view, with set-wallpaper, like, reload,
 * save and close controls. onCreate reads the list offset and the page position from the
 * arguments. onCreateView picks the ImageInfo at offset plus position from the pager fragment's
 * list, and onActivityCreated then starts an ImageLoadTask. Progress reaches the bars and text
 * through onProgress, and the outcome reaches the view through onLoadFailed. Work from other
 * threads is posted to the handler as runnables that read this fragment's package-private fields.
 * onDestroy cancels the load and recycles the bitmap on a separate thread.
 */
package com.dralerio.androidwallpaper.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralerio.androidwallpaper.BaseActivity;
import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.support.ItemMatcher;
import com.dralerio.androidwallpaper.ui.widget.MyViewPager;
import com.dralerio.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailFragment extends BaseFragment
        implements View.OnClickListener, ItemMatcher {
    private ImageView closeButton;
    private ViewGroup controlsContainer;
    Handler handler;
    ProgressBar topProgress, bottomProgress;
    ImageView imageView;
    TextView infoText;
    /**
     * Stays null until onCreateView finds an item in range; the runnables and click handlers read
     * it.
     */
    ImageInfo imageInfo = null;
    /**
     * -1, the default when no argument is given, skips the item lookup in onCreateView.
     */
    private int infoIndex = -1;
    /**
     * Gates the tap and button handlers in onClick; most actions require LOAD_STAT_OKAY.
     */
    LoadStatus loadState = LoadStatus.LOAD_STAT_IDLE;
    ImageLoadTask loadThread = null;
    private ImageView likeButton;
    /**
     * Non-null while a like is being stored. LikeWallpaperThread sets it back to null in its
     * finally block, so only one like runs at a time.
     */
    LikeWallpaperThread likeThread = null;
    Logger logger = new Logger(ImageDetailFragment.class);
    private int position = 0;
    private ImageView refreshButton;
    SaveImageTask saveThread = null;
    private ImageView saveButton;
    /**
     * Once set, onClick starts no further wallpaper task while this field is non-null.
     */
    SetWallpaperTask setWallpaperThread;
    private ImageView setWallpaperButton;

    /**
     * paramInt1 is the page position within the slide pager, and paramInt2 is the offset into the
     * pager fragment's list. Both are stored as arguments so that a recreated fragment gets them
     * back.
     */
    public static ImageDetailFragment newInstance(int paramInt1, int paramInt2) {
        ImageDetailFragment localImageDetailFragment = new ImageDetailFragment();
        Bundle localBundle = new Bundle();
        localBundle.putInt("InfoIndex", paramInt2);
        localBundle.putInt("Position", paramInt1);
        localImageDetailFragment.setArguments(localBundle);
        return localImageDetailFragment;
    }

    public LoadStatus getLoadState() {
        return this.loadState;
    }

    /**
     * Posting to the handler lets this be called from any thread.
     */
    public void showLoadingState() {
        this.handler.post(new ShowLoadingRunnable(this));
    }

    /**
     * The first load gets no previous task. Later loads hand the current task to the new one,
     * which then replaces it in the field.
     */
    public void startLoading() {
        if (this.loadThread == null) {
            this.loadThread = new ImageLoadTask(this, getActivity(), this.imageInfo, null);
            this.loadThread.start();
        } else {
            ImageLoadTask localImageLoadTask = new ImageLoadTask(this, getActivity(), this.imageInfo, this.loadThread);
            this.loadThread = localImageLoadTask;
            this.loadThread.start();
        }
    }

    public void cancelLoading() {
        if (this.loadThread != null)
            this.loadThread.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        View localView = layoutInflater.inflate(R.layout.pager_item, container, false);
        this.imageView = ((ImageView) localView.findViewById(R.id.image));
        this.imageView.setClickable(false);
        this.imageView.setOnClickListener(this);
        this.topProgress = ((ProgressBar) localView.findViewById(R.id.top_progress));
        this.bottomProgress = ((ProgressBar) localView.findViewById(R.id.bottom_progress));
        this.infoText = ((TextView) localView.findViewById(R.id.info));
        this.controlsContainer = ((ViewGroup) localView.findViewById(R.id.controls_container));
        // Page 0 starts INVISIBLE so that showControls in onResume passes its visibility check and
        // fades the controls in. Other pages start with the controls visible.
        this.controlsContainer.setVisibility(this.position == 0 ? View.INVISIBLE : View.VISIBLE);
        this.closeButton = ((ImageView) localView.findViewById(R.id.close_btn));
        this.closeButton.setOnClickListener(this);
        this.setWallpaperButton = ((ImageView) localView.findViewById(R.id.set_btn));
        this.setWallpaperButton.setOnClickListener(this);
        this.likeButton = ((ImageView) localView.findViewById(R.id.like_btn));
        this.likeButton.setOnClickListener(this);
        this.refreshButton = ((ImageView) localView.findViewById(R.id.reflash_btn));
        this.refreshButton.setOnClickListener(this);
        this.saveButton = ((ImageView) localView.findViewById(R.id.save_btn));
        this.saveButton.setOnClickListener(this);
        if (this.infoIndex >= 0) {
            ArrayList localArrayList = getPagerFragment().getImageInfos();
            // Example: with infoIndex 12 and position 3, i is 15. If the list holds 15 items, 15
            // is out of range and imageInfo stays null.
            int i = this.infoIndex + this.position;
            if ((i >= 0) && (i < localArrayList.size())) {
                this.imageInfo = ((ImageInfo) localArrayList.get(i));
                this.likeButton.setImageResource(this.imageInfo.favorite ? R.drawable.ic_like_active : R.drawable.ic_like_normal);
            }
        }
        this.logger.debug(String.format("onCreateView cost %s ms", new Object[]{Long.valueOf(System.currentTimeMillis() - startTime)}));
        return localView;
    }

    /**
     * The slide page is made visible first, which only takes effect when this is the pager's
     * current page, and this happens even if the fragment is no longer added. ImageLoadedRunnable
     * then shows the image when ex is null and a bitmap exists, and the failure text otherwise.
     */
    public void onLoadFailed(Throwable ex) {
        setCurrentPageVisible(true);
        if (!isAdded()) {
            return;
        }
        this.handler.post(new ImageLoadedRunnable(this, ex));
    }

    @Override
    public boolean onProgress(long paramLong1, long paramLong2) {
        if (this.topProgress != null) {
            // A total of 0 or less means the size is unknown: the bars turn indeterminate and keep
            // their previous max and progress.
            if (paramLong2 > 0) {
                this.topProgress.setMax((int) paramLong2);
                this.topProgress.setProgress((int) paramLong1);
            }
            this.topProgress.setIndeterminate(paramLong2 <= 0);
        }
        if (this.bottomProgress != null) {
            if (paramLong2 > 0) {
                this.bottomProgress.setMax((int) paramLong2);
                this.bottomProgress.setProgress((int) paramLong1);
            }
            this.bottomProgress.setIndeterminate(paramLong2 <= 0);
        }
        if (this.infoText != null) {
            // The load task calls this through the handler, so it runs on the main thread and in
            // order with the task's other updates.
            new ProgressTextRunnable(this, paramLong1, paramLong2).run();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.infoIndex = bundle.getInt("InfoIndex", -1);
            this.position = bundle.getInt("Position", 0);
        }
        // The handler is bound to the looper of the thread that runs onCreate, which is the main
        // thread for fragment lifecycle calls.
        this.handler = new Handler();
        // Replaces the field's initial logger with one whose tag includes the page position.
        this.logger = new Logger(ImageDetailFragment.class.getSimpleName() + ":" + this.position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageInfo has already been looked up when the task is
        // created.
        startLoading();
    }

    public void setCurrentPageVisible(boolean visible) {
        ImageSlideviewFragment fragment = getSlideFragment();
        if (fragment != null) {
            MyViewPager pager = fragment.getViewPager();
            // Only the page the pager is currently showing may change the slide fragment's
            // visibility.
            if (pager != null && pager.getCurrentItem() == this.position)
                fragment.setPageVisible(visible);
        }
    }

    public void showControls(boolean paramBoolean) {
        // This does nothing when the controls are already shown.
        if ((this.controlsContainer != null) && (this.controlsContainer.getVisibility() != View.VISIBLE)) {
            this.controlsContainer.setVisibility(View.VISIBLE);
            BaseActivity localBaseActivity = getBaseActivity();
            // Showing the controls leaves fullscreen; hideControls does the reverse.
            if (localBaseActivity != null)
                localBaseActivity.setFullscreen(false);
            if (paramBoolean)
                this.controlsContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_long));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Adds one entry only when nothing else was saved, so the saved bundle is never empty.
        if (paramBundle.isEmpty())
            paramBundle.putBoolean("bug:fix_19917", true);
    }

    public void hideControls(boolean paramBoolean) {
        if ((this.controlsContainer != null) && (this.controlsContainer.getVisibility() == View.VISIBLE)) {
            // INVISIBLE keeps the layout space so that the image does not shift.
            this.controlsContainer.setVisibility(View.INVISIBLE);
            BaseActivity localBaseActivity = getBaseActivity();
            if (localBaseActivity != null)
                localBaseActivity.setFullscreen(true);
            if (paramBoolean)
                this.controlsContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_long));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only page 0 brings its controls back, with a fade, on each resume.
        if (this.position == 0)
            showControls(true);
    }

    @Override
    public void onClick(View paramView) {
        // bool is always true here, so every show and hide in this handler is animated.
        boolean bool = true;
        switch (paramView.getId()) {
            case R.id.image:
                // Taps on the image toggle the controls only after a successful load.
                if (this.loadState == LoadStatus.LOAD_STAT_OKAY)
                    if (this.controlsContainer.getVisibility() == View.VISIBLE) {
                        hideControls(bool);
                    } else {
                        showControls(bool);
                    }
                break;
            case R.id.close_btn:
                ImageSlideviewFragment localImageSlideviewFragment2 = getSlideFragment();
                if (localImageSlideviewFragment2 != null) {
                    localImageSlideviewFragment2.close();
                    paramView.startAnimation(AnimationUtils.loadAnimation(paramView.getContext(), R.anim.scale_to_large_long));
                }
                break;
            case R.id.set_btn:
                FragmentActivity localFragmentActivity = getActivity();
                // Requires a finished load, an attached activity, a local file and no earlier
                // wallpaper task; the third check calls getLocalFile twice.
                if ((this.loadState == LoadStatus.LOAD_STAT_OKAY) && (localFragmentActivity != null) && (this.imageInfo != null) && (this.imageInfo.getLocalFile() != null) && (this.setWallpaperThread == null)) {
                    this.setWallpaperThread = new SetWallpaperTask(this, null, this.imageInfo.getLocalFile());
                    this.setWallpaperThread.start();
                    paramView.startAnimation(AnimationUtils.loadAnimation(paramView.getContext(), R.anim.scale_to_large_long));
                    // Each successful action also records a named analytics event.
                    MobclickAgent.onEvent(getActivity(), "SET_WALLPAPER");
                }
                break;
            case R.id.like_btn:
                if ((this.loadState == LoadStatus.LOAD_STAT_OKAY) && (this.imageInfo != null) && (this.likeThread == null)) {
                    // The flag is flipped here before the thread runs, so the icon changes at
                    // once; LikeWallpaperThread reads the new value to store and report it.
                    this.imageInfo.favorite = this.imageInfo.favorite ? false : bool;
                    this.likeButton.setImageResource(this.imageInfo.favorite ? R.drawable.ic_like_active : R.drawable.ic_like_normal);
                    ImageView localImageView2 = this.likeButton;
                    Context localContext2 = this.likeButton.getContext();
                    int i3 = R.anim.scale_to_large_long;
                    localImageView2.startAnimation(AnimationUtils.loadAnimation(localContext2, i3));
                    MobclickAgent.onEvent(getActivity(), "LIKE_WALLPAPER");
                    LikeWallpaperThread localLikeWallpaperThread = new LikeWallpaperThread(this, null);
                    this.likeThread = localLikeWallpaperThread;
                    this.likeThread.start();
                }
                break;
            case R.id.reflash_btn:
                // Reload is also allowed after a failed load, unlike the other actions.
                if ((this.loadState == LoadStatus.LOAD_STAT_OKAY) || (this.loadState == LoadStatus.LOAD_STAT_FAIL)) {
                    // The local copy named by imageInfo.localFile is deleted before the new load
                    // task starts.
                    if ((this.imageInfo != null) && (!TextUtils.isEmpty(this.imageInfo.localFile)))
                        new File(this.imageInfo.localFile).delete();
                    startLoading();
                    ImageView localImageView1 = this.refreshButton;
                    Context localContext1 = this.refreshButton.getContext();
                    int i2 = R.anim.scale_to_large_long;
                    localImageView1.startAnimation(AnimationUtils.loadAnimation(localContext1, i2));
                    MobclickAgent.onEvent(getActivity(), "REFLASH_WALLPAPER");
                }
                break;
            case R.id.save_btn:
                if (this.loadState == LoadStatus.LOAD_STAT_OKAY) {
                    // There is no single-task guard: every tap starts a new save task, and the
                    // previous one is handed to it.
                    SaveImageTask localSaveImageTask = new SaveImageTask(this, this.saveThread, this.imageInfo);
                    this.saveThread = localSaveImageTask;
                    this.saveThread.start();
                    ImageView localImageView = this.saveButton;
                    Context localContext = this.saveButton.getContext();
                    int i1 = R.anim.scale_to_large_long;
                    localImageView.startAnimation(AnimationUtils.loadAnimation(localContext, i1));
                    MobclickAgent.onEvent(getActivity(), "SAVE_WALLPAPER");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The load is cancelled first; PreloadImageThread then recycles the bitmap off the main
        // thread.
        cancelLoading();
        new PreloadImageThread(this).start();
        super.onDestroy();
    }
}
