/*
 * Adds advertising to the game activity: a bottom banner, a full-screen interstitial with an
 * in-app WebView ad as its fallback, and an age and consent gate that decides whether ad requests
 * are made at all. The usual path is outerShowEula to checkAge, then either the age verification
 * dialog or the consent update, then actionAdConsentStatus, which builds the banner, the AdRequest
 * and a preloaded interstitial through createAd. Every ad display checks okToShowAds, which
 * combines browser availability, a valid age confirmation, the adsAccepted flag and
 * BaseGameConstants.IS_LOCKED. View changes are posted to relativeLayout as reusable Runnables,
 * and every ad path hands control back through switchToDesiredGameStatus once the ad is gone. The
 * interstitial counter and the age verification state are persisted both in the saved-instance
 * Bundle and in SharedPreferences.
 */
package com.qualedex.gameWithAds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualedex.game.App;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.game.BaseHelperThread;
import com.qualedex.tvsudoku.AboutDialog;
import com.qualedex.tvsudoku.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Subclasses must supply shouldDisplayAd. The activity is the click listener for its own dialogs:
 * clicks on goPaid and internalAd are handled here, and clicks on any other dialog go to the
 * superclass.
 */
public abstract class AppWithAds extends App  implements DialogInterface.OnClickListener {
    /**
     * The three Runnables are created lazily on first use and the same instance is reposted on
     * every later call.
     */
    private DisplayInterstitial di;
    private HardVisibilityChange hardVisibilityChange;
    private VisibilityChange visibilityChange;
    /**
     * Built by createAdRequest and shared by the banner and interstitial loads; it stays null
     * until the first successful build.
     */
    private AdRequest ar;
    /**
     * Holds a loaded interstitial that is not yet shown; it is null before loading, after a failed
     * load and once the ad is shown or dismissed, which is all interstitialReady tests.
     */
    private InterstitialAd interstitial;
    /**
     * Both dialogs are matched by identity in onClick, so the field must hold the same instance
     * that was shown.
     */
    private Dialog goPaid;
    private Dialog internalAd;
    private LoadInternalAd li;
    /**
     * Holds the page loaded from storage.adUrl or the default ad URL; defaultWebview holds a
     * bundled fallback page that is loaded once.
     */
    WebView webview;
    WebView defaultWebview;

    /**
     * True means the current ad page has been consumed or never loaded, so loadInternalAd will
     * load it again; onPageFinished sets it false, and closing the internal ad dialog sets it
     * true.
     */
    private boolean webviewUsed;
    private boolean webviewLoading;
    private boolean webviewError;

    /**
     * URL opened by the positive button of the internal ad; it is chosen when the page finishes or
     * fails to load, and a null value makes onClick fall back to storage.getDefaultTargetURL().
     */
    private String currentTargetUrl;

    private ShowAgeVerification showAgeVerification;
	
	public AdView adView;
    /**
     * When true, VisibilityChange shows the banner and loads ar whatever the requested visibility,
     * then clears the flag.
     */
    private boolean firstAd;

	private boolean webviewLoaded;
    
    /**
     * Saved and restored under the same "interstitialCounter" key in both the Bundle and the
     * preferences, with 0 as the default.
     */
    private int interstitialCounter;
    
    public AgeVerification ageVerification;

    /**
     * Set by determineAdConsentStatus and null before that; the consent form callbacks read it, so
     * the consent update must run before loadConsentForm.
     */
    public ConsentInformation consentInformation;

    public boolean consentInformationIsValid;
    
    /**
     * Set only by the age and consent handlers; okToShowAds returns false while this is false.
     * When personalizedAdsAccepted is false, createAdRequest adds the non-personalized flag.
     */
    private boolean adsAccepted=false;
    private boolean personalizedAdsAccepted=false;

    public boolean reloadAdUrls;

    /**
     * webviewUsed starts true so that the first loadInternalAd call loads the ad page.
     */
    public AppWithAds() {
        super();
        this.webviewUsed=true;
    }

    @Override
    protected synchronized void onDestroy() {
    	try {
			if (adView!=null) {
	    		relativeLayout.removeView(adView);
	    		adView.destroy();
	    	}
		}
		catch (Exception e) {
		}
    	super.onDestroy();
    }
    
    @Override
	public void initAds() {
    	ageVerification = new AgeVerification(this);
        reloadAdUrls=true;
        consentInformationIsValid=false;
	}
	
	@Override
	public void outerCreateAd() {
		if (okToShowAds()) {
			createAd();
		}
	}
	
	@Override
    public void addAdViewToLayout() {
    	if (adView!=null) {
			relativeLayout.addView(adView, relativeParams);
		}
    }

    /**
     * Runs the age check on the layout thread. When layoutPost returns false, the request is
     * recorded in BaseHelperThread.SHOW_AGE_VERIFICATION instead.
     */
    public void showAgeVerification() {
        if (showAgeVerification==null) {
            showAgeVerification = new ShowAgeVerification();
        }
        if (!layoutPost(showAgeVerification)) {
            BaseHelperThread.SHOW_AGE_VERIFICATION=true;
        }
    }

    /**
     * Does nothing unless a browser is available and the game is locked. With no valid
     * confirmation it asks for the age; an adult goes through the consent flow; anyone else has
     * ads accepted at once, without a consent form.
     */
    public void checkAge() {
        if (getBrowserAvailable() && BaseGameConstants.IS_LOCKED) {
            if (!ageVerification.confirmationIsValid()) {
                Log.i("TVSudoku","checkAge() - confirmation not valid invoking ageVerification.checkAge()");
                showAgeVerification();
            }
            else {
                if (ageVerification.userIsAdult()) {
                    Log.i("TVSudoku", "checkAge() - user is adult - invoking determineAdConsentStatus()");
                    determineAdConsentStatus();
                } else {
                    Log.i("TVSudoku", "checkAge() - ads are accepted");
                    adsAccepted=true;
                }
            }
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState.getBundle("App"));
        interstitialCounter= savedInstanceState.getInt("interstitialCounter",0);
        ageVerification.restoreState(savedInstanceState.getBundle("ageVerification"));
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"App with ads - State restored");
        }
    }

    @Override
    public Bundle saveState() {
        Bundle outState = new Bundle();
        outState.putBundle("App", super.saveState());
        outState.putBundle("ageVerification", ageVerification.saveState());
        outState.putInt("interstitialCounter",interstitialCounter);
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"App with ads - State saved");
        }
        return outState;
    }

    @Override
    public void retrievePreferences(SharedPreferences preferences) {
        super.retrievePreferences(preferences);
        if (preferences!=null) {
        	interstitialCounter=preferences.getInt("interstitialCounter",0);
            ageVerification.getFromPreferences(preferences);
        }
        else {
        	interstitialCounter=0;
        }
        Log.i(BaseGameConstants.LOG_NAME,"Retrieved Preferences - AppWithAds");
    }

    @Override
    public void outerShowEula() {
        checkAge();
        if (!getBrowserAvailable()) {
            showEula();
        }
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor) {
        super.savePreferences(editor);
        editor.putInt("interstitialCounter",interstitialCounter);
        ageVerification.saveToPreferences(editor);
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"AppWithAds - Saved to preferences");
        }
    }

    public void showAboutDialog() {
        new AboutDialog(this,this).show();
    }

    @Override
    public void showAbout() {
        pauseGame();
        setBrowserAvailable();
        if (getBrowserAvailable()) {
            showAboutDialog();
        }
        else {
            innerShowAbout();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which==DialogInterface.BUTTON_POSITIVE) {
            if (dialog==goPaid) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getRString(R.string.packageNameFull)));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast(getRString(R.string.optionNotAvailable));
                }
            }
            else if (dialog==internalAd) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (currentTargetUrl !=null) {
                        intent.setData(Uri.parse(currentTargetUrl));
                    }
                    else
                    {
                        intent.setData(Uri.parse(storage.getDefaultTargetURL()));
                    }
                    startActivity(intent);
                    webviewUsed=true;
                    reloadAdUrls=true;
                    switchToDesiredGameStatus();
                } catch (Exception e) {
                    showToast(getRString(R.string.optionNotAvailable));
                    webviewUsed = true;
                    reloadAdUrls=true;
                    switchToDesiredGameStatus();
                }
            }
            else {
                super.onClick(dialog,which);
            }
        }
        else {
        	if (dialog==internalAd) {
        		webviewUsed=true;
        		reloadAdUrls=true;
        		switchToDesiredGameStatus();
        	}
        	else {
                super.onClick(dialog, which);
            }
        }
    }

    /**
     * The same VisibilityChange instance is posted each time, so a second call made before the
     * first one runs overwrites visible and both runs use the later value.
     */
    public void handleStatusChange() {
    	if (visibilityChange==null) {
    		visibilityChange=new VisibilityChange();
    	}
    	if (shouldDisplayAd()) {
    		visibilityChange.visible=true;
    		relativeLayout.post(visibilityChange);
    	}
    	else {
    		visibilityChange.visible=false;
    		relativeLayout.post(visibilityChange);
    	}
    }
    
    public void handleHardChange() {
    	if (hardVisibilityChange==null) {
    		hardVisibilityChange=new HardVisibilityChange();
    	}
    	// The banner is hidden whatever shouldDisplayAd or IS_LOCKED would say.
    	layoutPost(hardVisibilityChange);
    	if (BaseGameConstants.SHOW_LOG) {
    		Log.i(BaseGameConstants.LOG_NAME,"handleHardChange() - Make adView invisible");
    	}
    }

    @Override
    public void outerLoadInternalAd() {
        if (li == null) {
            li = new LoadInternalAd();
        }
        // The load is posted to the layout thread because WebView objects are created and driven
        // there.
        relativeLayout.post(li);
    }

    /**
     * JavaScript is enabled for the ad page, and the client keeps webviewLoading, webviewLoaded,
     * webviewUsed, webviewError and currentTargetUrl in step with the page load.
     */
    private WebView createWebView() {
    	WebView newWebView = new WebView(this);
        newWebView.getSettings().setLoadWithOverviewMode(true);
        newWebView.getSettings().setUseWideViewPort(true);
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webviewLoading=true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (BaseGameConstants.SHOW_LOG) {
                    Log.i(BaseGameConstants.LOG_NAME,"Internal ad has loaded: "+url);
                }
                // The target depends on whether Play services are available: with them,
                // storage.targetUrl is used, otherwise storage.downloadUrl, and the default target
                // URL is used when the chosen one is null.
                if (storage.playServicesAvailable) {
                    if (storage.targetUrl!=null) {
                        currentTargetUrl =storage.targetUrl;
                    }
                    else {
                        currentTargetUrl=storage.getDefaultTargetURL();
                    }
                }
                else {
                    if (storage.downloadUrl != null) {
                        currentTargetUrl = storage.downloadUrl;
                    }
                    else {
                        currentTargetUrl=storage.getDefaultTargetURL();
                    }
                }
                // After this the page counts as fresh and unshown, which is the state
                // showInternalAd needs before it will use this view.
                webviewLoaded =true;
                webviewUsed=false;
                webviewLoading=false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Once set, webviewError makes showInternalAd use defaultWebview until the next
                // reload clears it.
                webviewError=true;
                currentTargetUrl=storage.getDefaultTargetURL();
                if (BaseGameConstants.SHOW_LOG)
                {
                    Log.i(BaseGameConstants.LOG_NAME,"Internal ad failed to load: "+failingUrl);
                }
            }
        });
        return newWebView;
    }

    /**
     * Creates the fallback view once and the ad view once, then reloads the ad only when the last
     * page was consumed. For example, the first call loads because the constructor set
     * webviewUsed; later calls skip loading after onPageFinished clears it, until a dialog click
     * sets it true again.
     */
    private void loadInternalAd() {
        if (defaultWebview==null) {
            try {
                defaultWebview=new WebView(this);
                defaultWebview.getSettings().setLoadWithOverviewMode(true);
                defaultWebview.getSettings().setUseWideViewPort(true);
                defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
                Log.i("TVSudoku","Internal Ad: Default webView loading");
            }
            catch (Exception e) {
                Log.i("TVSudoku", "Internal Ad: Exception in defaultWebView creation");
                e.printStackTrace();
                webview=null;
            }
        }
        if (webview==null) {
            try {
                webview=createWebView();
                webviewUsed=true;
            }
            catch (Exception e) {
                Log.i("TVSudoku", "Internal Ad: Exception ind webView creation");
                e.printStackTrace();
                webview=null;
            }
        }
        if (webviewUsed && webview!=null) {
            // The flags are cleared before loadUrl, so results from the previous page cannot make
            // a half-loaded page look ready.
            webviewError=false;
            webviewLoading=false;
            webviewLoaded=false;
            if (storage.adUrl != null) {
                webview.loadUrl(storage.adUrl);
            } else {
                webview.loadUrl(storage.getDefaultAdURL());
            }
            if (BaseGameConstants.SHOW_LOG)
            {
                Log.i(BaseGameConstants.LOG_NAME, "Starting to load internal ad");
            }
        }
    }

    public void showInternalAd() {
        // The dialog is built on the first call and reused by later calls. The positive button
        // text depends on storage.playServicesAvailable.
        if (internalAd==null) {
            // The loaded ad is used only if it finished without error and has not been consumed
            // yet. Otherwise the default view is tried, and if that is also null nothing is shown
            // and the desired game status is restored.
            if (webviewLoaded && !webviewError && webview!=null && !webviewUsed) {
                if (storage.playServicesAvailable) {
                    internalAd = new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getIt), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false).setView(webview).create();
                }
                else {
                    internalAd = new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setTitle(getRString(R.string.advertisement))
                            .setPositiveButton(getRString(R.string.getItOnQualedex), this)
                            .setNegativeButton(getRString(R.string.noThanks), this)
                            .setCancelable(false).setView(webview).create();
                }
            }
            else {
                if (defaultWebview!=null) {
                    Log.i("TVSudoku", "Internal Ad - Showing default WebView");
                    if (storage.playServicesAvailable) {
                        internalAd = new AlertDialog.Builder(this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle(getRString(R.string.advertisement))
                                .setPositiveButton(getRString(R.string.getIt), this)
                                .setNegativeButton(getRString(R.string.noThanks), this)
                                .setCancelable(false).setView(defaultWebview).create();
                    }
                    else {
                        internalAd = new AlertDialog.Builder(this)
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setTitle(getRString(R.string.advertisement))
                                .setPositiveButton(getRString(R.string.getItOnQualedex), this)
                                .setNegativeButton(getRString(R.string.noThanks), this)
                                .setCancelable(false).setView(defaultWebview).create();
                    }
                }
            }
        }
        // The dialog is not shown while the activity is finishing, and the game status is not
        // restored then either.
        if (!isFinishing()) {
            if (internalAd!=null) {
                internalAd.show();
            } else {
                switchToDesiredGameStatus();
            }
        }
    }

    private boolean interstitialReady() {
        return interstitial!=null;
    }

    public void displayInterstitial() {
        // Sounds are stopped right away, and the ad choice itself runs later on the layout thread.
        getSc().stopSounds();
        if (di == null) {
            di = new DisplayInterstitial(this);
        }
        relativeLayout.post(di);
    }

    /**
     * Always caps the content rating at "G". For a user who is not an adult it also sets the
     * process-wide MobileAds request configuration with the child-directed and under-age tags, and
     * the adult path leaves that configuration as it is. The "npa"="1" extra requests
     * non-personalized ads when personalized ads were not accepted.
     */
    private void createAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        if (!ageVerification.userIsAdult()) {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME,"createAdRequest for child directed treatment");
            }
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder()
                    .setTagForChildDirectedTreatment(
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .setTagForUnderAgeOfConsent(
                                    RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
        else {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME,"createAdRequest for adult treatment");
            }
        }
        if (!personalizedAdsAccepted) {
            extras.putString("npa", "1");
        }
        ar = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    public boolean okToShowAds() {
        // All four conditions must hold; IS_LOCKED is also checked by checkAge and by the
        // Runnables that show ads.
        return getBrowserAvailable() && ageVerification.confirmationIsValid() && adsAccepted && BaseGameConstants.IS_LOCKED;
    }

    /**
     * Loads asynchronously with the current ar, so createAdRequest must have run first. On success
     * the callbacks clear the reference and start the next load both when the ad is shown and when
     * it is dismissed, and dismissal or a failure to show resumes the game. A failed load only
     * leaves interstitial null, so the next display uses the internal ad.
     */
    public void createInterstitial() {
        InterstitialAd.load(this,
                getRString(R.string.interstitialAdID),
                ar,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial = interstitialAd;
                        if (BaseGameConstants.SHOW_LOG) {
                            Log.i(BaseGameConstants.LOG_NAME,"Interstitial Ad was loaded");
                        }
                        interstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback(){
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (BaseGameConstants.SHOW_LOG) {
                                            Log.i(BaseGameConstants.LOG_NAME,"Interstitial Ad was dismissed");
                                        }
                                        interstitial = null;
                                        createInterstitial();
                                        switchToDesiredGameStatus();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        if (BaseGameConstants.SHOW_LOG) {
                                            Log.i(BaseGameConstants.LOG_NAME,"Interstitial Ad failed to show");
                                        }
                                        switchToDesiredGameStatus();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitial = null;
                                        if (BaseGameConstants.SHOW_LOG) {
                                            Log.i(BaseGameConstants.LOG_NAME,"Interstitial Ad was shown");
                                        }
                                        createInterstitial();
                                        if (BaseGameConstants.SHOW_LOG) {
                                            Log.i(BaseGameConstants.LOG_NAME,"New Interstitial Ad created");
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        if (BaseGameConstants.SHOW_LOG) {
                            Log.i(BaseGameConstants.LOG_NAME,loadAdError.getMessage());
                        }
                        interstitial = null;
                    }
                }
        );
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is in density-independent pixels, truncated. For example, 1080 pixels at
        // density 2.625 gives 411.43, so adWidth is 411.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depending on the orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Decides whether handleStatusChange asks for the banner to be shown or hidden.
     */
    public abstract boolean shouldDisplayAd();

    /**
     * The SDK is initialized with an empty completion listener and no wait. The banner, the
     * request and the interstitial preload sit in separate try blocks, so a failure in one does
     * not stop the next. The banner is not added to the layout here, so callers must add it.
     */
    public void createAd() {
        if (okToShowAds()) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adView = null;
            try {
                adView = new com.google.android.gms.ads.AdView(this);
                adView.setAdUnitId(getRString(R.string.bannerAdID));
                adView.setAdSize(getAdSize());
                adView.setBackgroundColor(Color.TRANSPARENT);
                adView.setLayoutParams(relativeParams);
                adView.setVisibility(View.VISIBLE);
                createAdRequest();
                adView.loadAd(ar);
            } catch (Exception e) {
                showToast(getRString(R.string.optionNotAvailable));
                Log.e(BaseGameConstants.LOG_NAME, "Exception in Ad Creation", e);
                e.printStackTrace();
            }
            try {
                // ar is still null only if the first block threw before createAdRequest ran.
                if (ar == null) {
                    createAdRequest();
                }
            } catch (Exception e) {
                showToast(getRString(R.string.optionNotAvailable));
                Log.e("TVSudoku", "Exception in Ad Creation", e);
                e.printStackTrace();
            }
            try {
                if (ar != null) {
                    createInterstitial();
                }
            } catch (Exception e) {
                showToast(getRString(R.string.optionNotAvailable));
                Log.e("TVSudoku", "Exception in Ad Creation", e);
                e.printStackTrace();
            }
        }

    }

    /**
     * UNKNOWN status refuses ads and retries the consent update once; checkedAlready stops that
     * retry when the call already comes from the update callback. Any other status accepts ads,
     * and personalized ads only for OBTAINED or NOT_REQUIRED, so REQUIRED produces npa requests.
     */
    private void actionAdConsentStatus(boolean checkedAlready) {
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"Consent Status ="+
                    String.valueOf(consentInformation.getConsentStatus()));
        }
        if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN) {
            adsAccepted=false;
            personalizedAdsAccepted=false;
            if (!checkedAlready) {
                determineAdConsentStatus();
            }
        }
        else {
            adsAccepted=true;
            if ((consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED) ||
                    (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.NOT_REQUIRED)) {
                personalizedAdsAccepted=true;
            }
            else {
                personalizedAdsAccepted=false;
            }
        }
        // A new banner is built and added to the layout; an existing banner only gets a rebuilt
        // request, so the new npa setting applies to the loads that follow.
        if (adsAccepted) {
            if (adView==null) {
                createAd();
                if (adView!=null) {
                    relativeLayout.addView(adView,relativeParams);
                }
            }
            else {
                createAdRequest();
            }
        }
    }

    /**
     * Called from checkAge for adults and from actionAgeVerificationStatus, so the request
     * declares the user is not under the age of consent. A REQUIRED or UNKNOWN status with a form
     * available shows the form; every other outcome goes straight to actionAdConsentStatus. An
     * update failure is only logged and leaves adsAccepted unchanged.
     */
    private void determineAdConsentStatus() {
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"determining Ad Consent Status");
        }
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (BaseGameConstants.SHOW_LOG) {
                            Log.i(BaseGameConstants.LOG_NAME, "Consent Info was updated");
                        }
                        if ((consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED) ||
                                (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN)) {
                                    if (consentInformation.isConsentFormAvailable()) {
                                        if (BaseGameConstants.SHOW_LOG) {
                                            Log.i(BaseGameConstants.LOG_NAME, "Consent Info was updated - loading Form");
                                        }
                                        loadConsentForm(false);
                                    } else {
                                        if (BaseGameConstants.SHOW_LOG) {
                                            Log.i(BaseGameConstants.LOG_NAME, "Consent Info was updated - actioning consent status");
                                        }
                                        actionAdConsentStatus(true);
                                    }
                        }
                        else {
                            actionAdConsentStatus(true);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        if (BaseGameConstants.SHOW_LOG) {
                            Log.i(BaseGameConstants.LOG_NAME, "determineAdConsentStatus - Form Error: "+
                                    formError.getMessage());
                        }

                    }
                });
    }

    /**
     * Shows the loaded form only while consent is REQUIRED or UNKNOWN, unless showAgain forces it.
     * A dismissal with an error reloads the form, and a clean dismissal applies the new status. A
     * load failure only shows a toast.
     */
    public void loadConsentForm(boolean showAgain) {
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm called");
        }
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                if (BaseGameConstants.SHOW_LOG) {
                    Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form loaded. Consent Status="+
                            String.valueOf(consentInformation.getConsentStatus()));
                }
                if ((consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED)||
                        (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN)||
                        showAgain) {
                    if (BaseGameConstants.SHOW_LOG) {
                        Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - show the form");
                    }
                    consentForm.show(AppWithAds.this, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            if (formError!=null) {
                                if (BaseGameConstants.SHOW_LOG) {
                                    Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form dismissed. Show the form again. FormError="+
                                            formError.getMessage());
                                }
                                loadConsentForm(false);
                            }
                            else {
                                if (BaseGameConstants.SHOW_LOG) {
                                    Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form dismissed. Show the form again. FormError is null");
                                }
                                actionAdConsentStatus(false);
                            }
                        }
                    });
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {
                if (BaseGameConstants.SHOW_LOG) {
                    Log.i(BaseGameConstants.LOG_NAME,"loadConsentForm - Form Error: "+
                            formError.getMessage());
                }
                showToast(getRString(R.string.optionNotAvailable));
            }
        });
    }

    public void showAdFreeDialog(){
    	// A new dialog is built on every call and stored in goPaid so that onClick can recognise
    	// it.
    	goPaid=new AlertDialog.Builder(this)
	    .setIcon(R.mipmap.ic_launcher_round)
	    .setTitle(getRString(R.string.getFullVersion))
	    .setPositiveButton(getRString(R.string.getNow), this)
	    .setNegativeButton(getRString(R.string.noRate), this)
	    .setCancelable(false)
	    .setMessage(getRString(R.string.whyGet))
	    .create();
    	if (!isFinishing()) {
    		goPaid.show();
    	}
    }

    private class ShowAgeVerification implements Runnable {
        @Override
        public void run() {
            ageVerification.checkAge();
        }
    }

    /**
     * Reuses the existing banner, making it visible and reloading it with the current ar, or
     * builds a new one when none exists.
     */
    private synchronized void showAd() {
		if (okToShowAds()) {
			if (adView!=null) {	
				adView.setVisibility(View.VISIBLE);
		    	adView.loadAd(ar);	
		    }
			else 
			{
				createAd();
			}
		}
	}
    
    public class LoadInternalAd implements Runnable {
        @Override
        public void run() {
            loadInternalAd();
        }
    }

    /**
     * Sets the game status to IN_INTERSTITIAL before choosing an ad. The choice is the preloaded
     * interstitial when ads are allowed and one is ready, and otherwise the internal ad. When the
     * game is not locked, the status is restored at once. Each ad path restores the status later,
     * through the interstitial callbacks, the dialog clicks, or directly when showInternalAd has
     * nothing to show.
     */
    private class DisplayInterstitial implements Runnable {
        AppWithAds app;
        private boolean toggle;

        DisplayInterstitial(AppWithAds app){
            this.app = app;
        }

        @Override
        public void run() {
            toggle = true;
            if (BaseGameConstants.IS_LOCKED) {
                BaseGameConstants.gameStatus = BaseGameConstants.IN_INTERSTITIAL;
                if (okToShowAds()) {
                    if (interstitialReady()) {
                        if (BaseGameConstants.SHOW_LOG) {
                            Log.i(BaseGameConstants.LOG_NAME, "displayInterstitial: displayInterstitial() executed");
                        }
                        interstitial.show(app);
                    } else {
                        showInternalAd();
                    }
                } else {
                    if (BaseGameConstants.SHOW_LOG) {
                        Log.i(BaseGameConstants.LOG_NAME, "displayInterstitial: not ok to show Ads");
                    }
                    showInternalAd();
                }
            }
            else {
                switchToDesiredGameStatus();
            }
        }
    }
    
    /**
     * visible is written by handleStatusChange just before posting, and run forces it false when
     * the game is not locked. The view is changed only when its state differs, and isShown also
     * depends on the visibility of its parents. With no banner, run calls createAd instead.
     */
    class VisibilityChange implements Runnable {
        public boolean visible;
        @Override
        public void run() {
        	if (!BaseGameConstants.IS_LOCKED) {
        		visible=false;
        	}
            if (adView!=null) {
            	if ((visible && !adView.isShown()) || firstAd) {
            		adView.setVisibility(View.VISIBLE);
            		if (firstAd) {
            			adView.loadAd(ar);
            			firstAd=false;
            		}
            		if (BaseGameConstants.SHOW_LOG) {
                        Log.i(BaseGameConstants.LOG_NAME,"Visibility Change - Ad Changed to visible!");
                    }
            	}
            	else {
            		if ((!visible) && (adView.isShown())) {
		            	adView.setVisibility(View.INVISIBLE);
		            	if (BaseGameConstants.SHOW_LOG) {
	                        Log.i(BaseGameConstants.LOG_NAME,"Visibility Change - Ad Changed to not visible!");
	                    }
            		}
            	}
            }
            else {
            	createAd();
            }          
        }
    }
    
    /**
     * Unlike VisibilityChange, this never creates, reloads or shows the banner.
     */
    private class HardVisibilityChange implements Runnable {
        @Override
        public void run() {
            if (adView!=null) {
            	adView.setVisibility(View.INVISIBLE);
            }
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME,"Ad Hard-Changed to invisible!");
            }
        }
    }

    /**
     * With showAd false, ads are accepted without a consent form, and the banner is built or its
     * request rebuilt as in actionAdConsentStatus. With showAd true, the consent update decides.
     */
    public void actionAgeVerificationStatus(boolean showAd) {
        if (!showAd) {
            adsAccepted = true;
            if (adView == null) {
                createAd();
                if (adView != null) {
                    relativeLayout.addView(adView, relativeParams);
                }
            } else {
                createAdRequest();
            }
        } else {
            determineAdConsentStatus();
        }
    }
}
