/*
 * Shows a full-screen loading overlay over the current activity: a splash image with a horizontal
 * progress bar that fills over a fixed countdown, then fades out and is removed. One shared
 * instance holds the overlay views, the timer and the isShowing/isHiding flags across calls.
 * Control runs from onCreate or cmsStarted into showLoading and startAnimationOfProgress. Then the
 * timer's finish or one of the two interstitial callbacks calls hideLoading, which fills the bar,
 * may show the start interstitial, and fades the container until clearAll resets the state.
 * CMSMain is told loadingStarted when the overlay appears and loadingHidden when it goes or cannot
 * be shown.
 */
package com.dorririx;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.helpers.CMSHelperFunctions;
import com.valdario.R;

public class LoadingManager {

    final private String TAG = "loading_manager_tag";
    private Activity activity;
    private ProgressBar progressBar;
    private ImageView loadingBackGroundPreview;

    /**
     * Created on the first getInstance call and then shared, so the flags and views below persist
     * between activities.
     */
    private static LoadingManager mLoadingManagerInstance;

    /**
     * Display size in pixels, filled by getScreenSizeInInches on each showLoading; it stays 0
     * until the first overlay is built and is read for bitmap scaling and bar placement.
     */
    public static float WIDTH;
    public static float HEIGHT;
    /**
     * Extra multiplier on dip conversions, set to 1, 1.5 or 2 from the screen diagonal.
     */
    private float scale;
    private double inches;

    /**
     * Elapsed milliseconds of the countdown; the bar's max is set to loadingDuration, so progress
     * is counted in ms rather than percent.
     */
    private int pStatus = 0;
    private int loadingDuration = 7000;
    private int loadingTick = 20;

    /**
     * isShowing blocks building a second overlay and isHiding blocks a second hide sequence;
     * clearAll resets both.
     */
    private boolean isHiding = false;
    private boolean isShowing = false;
    private boolean isShowLoadingAfterCMSRestartEnabled = false;

    private String cmsStartInterstitialActionID;

    private RelativeLayout loadingContainerR;
    private ViewGroup activityRootView;

    private CountDownTimer loadingTimer;

    private Bitmap bmp;

    private LoadingManager() {
        this.isHiding = false;
        this.isShowing = false;
        this.isShowLoadingAfterCMSRestartEnabled = false;
    }

    public static LoadingManager getInstance(){
        if(mLoadingManagerInstance == null)
        {
            mLoadingManagerInstance = new LoadingManager();
        }
        return mLoadingManagerInstance;
    }

    /**
     * Stores the flag and builds the overlay only when it is enabled.
     */
    public void cmsStarted(Activity activity, String cmsStartInterstitialActionID, boolean isShowLoadingAfterCMSRestartEnabled){
        this.isShowLoadingAfterCMSRestartEnabled = isShowLoadingAfterCMSRestartEnabled;
        if(isShowLoadingAfterCMSRestartEnabled)
            showLoading(activity, cmsStartInterstitialActionID);
    }

    public void onCreate(Activity activity, String cmsStartInterstitialActionID){
        showLoading(activity, cmsStartInterstitialActionID);
    }

    private void showLoading(Activity activity, String cmsStartInterstitialActionID){
        this.activity = activity;
        this.cmsStartInterstitialActionID = cmsStartInterstitialActionID;

        // Nothing happens when an overlay is already showing; without network, loadingHidden is
        // reported at once so the caller is not left waiting for an overlay.
        if(CMSHelperFunctions.isNetworkAvailable(activity) && !this.isShowing){

            this.isShowing = true;

            getScreenSizeInInches(this.activity);

            loadingContainerR = new RelativeLayout(this.activity);
            loadingContainerR.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // setOnClickListener marks a view clickable even with a null listener, so the overlay
            // consumes taps instead of letting them reach the content below.
            loadingContainerR.setOnClickListener(null);
            loadingContainerR.setOnTouchListener(null);
            // The tag lets clearAll check that the container is still attached before removing it.
            loadingContainerR.setTag(TAG);

            loadingBackGroundPreview = new ImageView(this.activity);
            loadingBackGroundPreview.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingBackGroundPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            loadingBackGroundPreview.setOnClickListener(null);
            loadingBackGroundPreview.setOnTouchListener(null);

            progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Margin in dp times the screen-size scale, for example 30 dp at density 2 with scale
            // 1.5 gives 90 px.
            final int marginBottomInPixels = dipToPixels(this.activity, 30.0f);
            progressParams.setMargins(0,0,0, marginBottomInPixels);

            progressBar.setLayoutParams(progressParams);
            final int progressPadding = dipToPixels(this.activity, 20.0f);
            progressBar.setPadding(progressPadding,0, progressPadding,0);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setProgressDrawable(this.activity.getResources().getDrawable(R.drawable.loading_style_horizontal));
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);

            loadingContainerR.addView(loadingBackGroundPreview);
            loadingContainerR.addView(progressBar);
            // The overlay goes into the activity's own root layout, the first child of the content
            // frame, and that parent is kept for removal in clearAll.
            ViewGroup root = activity.findViewById(android.R.id.content);
            activityRootView = (ViewGroup) root.getChildAt(0);
            activityRootView.addView(loadingContainerR);

            // Height is only known after layout, so the Y position is set in a posted runnable,
            // measured from the display height rather than the parent's.
            progressBar.post(new Runnable() { //do after views are created
                @Override
                public void run() {
                    progressBar.setY(HEIGHT - progressBar.getHeight() - marginBottomInPixels);  //setting position
                }
            });

            CMSMain.loadingStarted();

            if(loadingBackGroundPreview != null){

                // getIdentifier returns 0 for a missing resource, so loading_splash is preferred,
                // then android_v, else a black background.
                if(this.activity!=null && this.activity.getResources().getIdentifier("loading_splash", "drawable", this.activity.getPackageName())!=0){
                    loadResourceToImageView("loading_splash");
                }else if(this.activity!=null && this.activity.getResources().getIdentifier("android_v", "drawable", this.activity.getPackageName())!=0){
                    loadResourceToImageView("android_v");
                }else{
                    loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#000000"));
                }
            }

            startAnimationOfProgress();
        } else if(!CMSHelperFunctions.isNetworkAvailable(activity)){
            CMSMain.loadingHidden();
        }
    }

    /**
     * Scales the bitmap by the larger of the two screen/bitmap ratios so it covers the screen. For
     * example, a 1080x1920 screen and a 540x1280 bitmap give ratios 2.0 and 1.5, and the bitmap
     * becomes 1080x2560.
     */
    private void loadResourceToImageView(String name){
        bmp = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(name , "drawable", activity.getPackageName()));
        if(bmp != null){
            float widthScale = LoadingManager.WIDTH / bmp.getWidth();
            float heightScale = LoadingManager.HEIGHT / bmp.getHeight();
            heightScale = Math.max(widthScale, heightScale);
            widthScale = heightScale;

            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * widthScale), (int) (bmp.getHeight() * heightScale), true);
            loadingBackGroundPreview.setImageBitmap(bmp);
        }else{
            loadingBackGroundPreview.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Each tick adds loadingTick to pStatus; ticks may be skipped or late, so the bar can end
     * short of max, and the setProgress check keeps it from passing loadingDuration.
     */
    private void startAnimationOfProgress(){
        if(progressBar!=null && loadingContainerR!=null){
            this.progressBar.setMax(loadingDuration);
            this.pStatus = 0;

            loadingTimer = new CountDownTimer(loadingDuration, this.loadingTick) {
                @Override
                public void onTick(long millisUntilFinished) {
                    pStatus = pStatus+loadingTick;
                    if(pStatus <= loadingDuration && progressBar != null) progressBar.setProgress(pStatus);

                }

                @Override
                public void onFinish() {
                    // If no interstitial callback arrived within the countdown, the overlay hides
                    // as if none were available.
                    if(!isHiding)
                        hideLoading(false);
                }
            }.start();
        }
    }

    public void startInterstitialAvaiableForActionID() {
        hideLoading(true);
    }

    public void startInterstitialUnavaiableForActionID() {
        hideLoading(false);
    }

    /**
     * isHiding is set first so a later timer finish or callback is ignored. The remaining progress
     * is animated to max over 300 ms before the interstitial and fade steps run.
     */
    private void hideLoading(final boolean isInterstitialLoaded) {

        if(!this.isHiding){
            this.isHiding = true;

            if(this.loadingTimer != null)
                this.loadingTimer.cancel();

            if(this.progressBar!=null){

                final int progress = progressBar.getProgress();

                final ValueAnimator animator = ValueAnimator.ofInt(progress, progressBar.getMax());
                animator.setDuration(300);

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator.removeAllListeners();

                        // The fade is delayed 500 ms after requesting the interstitial so the
                        // overlay stays up until it can appear; the ticks of that timer do
                        // nothing.
                        if(isInterstitialLoaded){
                            CMSMain.showStartInterstitialForActionID(activity, cmsStartInterstitialActionID);

                            final CountDownTimer timerForLoading = new CountDownTimer(500, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    animateLoadingContainer();
                                }
                            };
                            timerForLoading.start();
                        }else{
                            animateLoadingContainer();
                        }

                        // Reported when the bar is full, before the fade and clearAll have
                        // finished.
                        CMSMain.loadingHidden();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {  }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int updateProgress = (Integer) animation.getAnimatedValue();
                        progressBar.setProgress(updateProgress);
                    }
                });
                animator.start();
            } else {
                animateLoadingContainer();
            }
        }
    }

    /**
     * Fades the container to transparent over 300 ms; clearAll runs on either end or cancel, so
     * state is reset even if the fade is interrupted.
     */
    private void animateLoadingContainer(){
        if(loadingContainerR != null){
            this.loadingContainerR
                    .animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view's animator keeps its listener for later animations on the
                            // same view, so it is detached here.
                            loadingContainerR.animate().setListener(null);
                            clearAll();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            clearAll();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }

    /**
     * Hides the overlay, releases the scaled bitmap, detaches the container and resets the flags
     * so the next showLoading can build a fresh overlay.
     */
    private void clearAll(){
        loadingContainerR.setOnClickListener(null);
        loadingContainerR.setOnTouchListener(null);
        loadingContainerR.setVisibility(View.GONE);

        if(bmp!=null){
            bmp.recycle();
            bmp = null;
        }

        // Falls back to looking the root up again from the activity when no parent was stored.
        if(activityRootView == null)
            activityRootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if(activity != null && activityRootView != null && activityRootView.findViewWithTag(TAG) != null)
            activityRootView.removeView(loadingContainerR);


        this.isHiding = false;
        this.isShowing = false;
    }

    /**
     * Diagonal in inches is the pixel diagonal divided by dpi. For example, 1080x1920 at 420 dpi
     * gives about 2203 / 420 ≈ 5.2, so scale stays 1; above 6 it is 1.5, above 9 it is 2.
     */
    public void getScreenSizeInInches(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WIDTH = display.getWidth();  // deprecated
        HEIGHT = display.getHeight();  // deprecated

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.inches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        this.scale = 1;
        if (inches > 9) {
            this.scale = (float) (this.scale * 2.0);
        }else if (inches > 6) {
            this.scale = (float) (this.scale * 1.5);
        }else {
            this.scale = 1;
        }
    }

    /**
     * dp times the display density, times scale, rounded; for example 20 dp at density 2.625 with
     * scale 1 gives 52.5, which rounds to 53 px.
     */
    private int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(this.scale * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }
}
