/*
 * Runs a sticky ad unit that sits on the activity's decor view as a handle and can open into
 * banner offers, a direct market link or an interstitial offerwall. The reporting bridge receives
 * a feed, picks the display type and starts preparing resources, while a separate listener reports
 * on the downloaded animation assets. Once both resourcesReady and assetsReady are true,
 * checkAllReady asks the current state object to switch animations, and switchAnimations then
 * loads frame animations from disk. All of this state lives in one lazily created singleton, and
 * the state object is given a StateBridge through which it sets the current state. After a failed
 * load, reload is called again, up to three times, whenever the unit is not on screen.
 */
package com.ironsource.mobilcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields such as baseDir, appContext, flowName and flowType are not declared in this class, so
 * they come from AdUnitController. That base class also supplies reload, openOffer and
 * reportFlowAction.
 */
final class StickeezManager extends AdUnitController
{
    /**
     * Snapshot of one parsed feed, taken in processFeed. Its values reach the live fields
     * (flowType, flowName, stickeeType) only in switchAnimations, once the animation directory
     * holds files, so a new feed does not change a unit that is already set up until that switch
     * succeeds.
     */
    private final class FlowParams
    {
        private String  flowName;
        private String  flowType;
        private String  feedJson;
        private StickeeType stickeeType;

        /**
         * The argument order is flowType before flowName, which is the reverse of the field order.
         */
        public FlowParams(String flowType, String flowName, String feedJson, StickeeType stickeeType)
        {
            this.flowName = flowName;
            this.flowType = flowType;
            this.feedJson = feedJson;
            this.stickeeType = stickeeType;
        }

        public final String getFlowType()
        {
            return flowType;
        }

        public final String getFlowName()
        {
            return flowName;
        }

        public final String getFeedJson()
        {
            return feedJson;
        }

        public final StickeeType getStickeeType()
        {
            return stickeeType;
        }
    }

	/**
	 * processFeed maps the feed's action type to these values: "offerwall" becomes INTERSTITIAL,
	 * "direct" becomes DIRECT_TO_MARKET, and "banner" (also the default when no type is given)
	 * becomes BANNER.
	 */
	enum StickeeType
	{
		BANNER, DIRECT_TO_MARKET, INTERSTITIAL;
	}

	/**
	 * createConfig hands this bridge to the base controller. Its methods receive plain strings
	 * from the feed flow and turn them into reports, state changes or retries.
	 */
	private final class ReportingBridge extends JsBridgeBase
	{
        public final void openReportOffers(String res, String offersJson)
        {
            try
            {
                // The offers must be a JSON array. A parse failure is only printed and sends no
                // report.
                JSONArray jsonarray = new JSONArray(offersJson);
                ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES)
                                            .setUnit(StickeezManager.this.getUnitName(), StickeezManager.this.getPlacementKey())
                                            .addExtra("ow_id", owId)
                                            .setActionName(res)
                                            .setOffers(jsonarray)
                                            .send();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }

        /**
         * A feed is accepted only if it has a stickeez_data.action object and a non-empty ads
         * array. Each accepted type then starts its own readiness path, and the result is stored
         * in stickeezConfig and flowParams for switchAnimations to use.
         */
        public final void processFeed(String flowType, String flowName, String feedStr)
        {
            StickeezManager.this.debug("JSReportingBridge | processFeed", (new StringBuilder("flowType:")).append(flowType).append(" , flowName:").append(flowName).toString());
            
            JSONObject feed;
            JSONObject stickeeData;
            JSONObject action;
            JSONArray ads;
            
            try
            {
                feed = new JSONObject(feedStr);
                stickeeData = feed.getJSONObject("stickeez_data");
                action = stickeeData.getJSONObject("action");
                // optJSONArray gives null when "ads" is missing, so a missing array and an empty
                // one both take the retry branch below.
                ads = feed.optJSONArray("ads");
                if(ads != null && ads.length() != 0)
                {
                    String type = action.optString("type", "banner");
                    StickeeType stickeetype = null;
                    if(type.equals("offerwall"))
                    {
                        String url = action.getString("target_url");
                        // The offerwall page is loaded into the web view. resourcesReady is set
                        // later, when OfferwallCallbacks.ready is called.
                        webView.loadUrl(url);
                        stickeetype = StickeeType.INTERSTITIAL;
                    }
                    else if(type.equals("direct"))
                    {
                        // A direct-to-market unit has no resources to fetch, so only assetsReady
                        // is still awaited by checkAllReady.
                        resourcesReady = true;
                        checkAllReady();
                        stickeetype = StickeeType.DIRECT_TO_MARKET;
                    }
                    else if(type.equals("banner"))
                    {
                        // ResourceCallback later sets resourcesReady to whatever success flag
                        // preparation reports.
                        ConfigManager.getInstance().prepareResources(feed, new ResourceCallback());
                        stickeetype = StickeeType.BANNER;
                    }
                    if(stickeetype != null) {
						// The full feed is kept for getOfferwallJson. flowParams below keeps only
						// the stickeez_data part.
						stickeezConfig = feed;
						String feedJson = stickeeData.toString();
						flowParams = new FlowParams(flowType, flowName, feedJson, stickeetype);
						StickeezManager.this.debug("JSReportingBridge | loadResources", "New stickee config. parse and hanlde");

						try {
							JSONObject stickeezData = new JSONObject(feedJson);
							String animationString = stickeezData
									.optString("use-animation");

							// Animation assets are requested only when use-animation is present.
							// resourceListener then sets assetsReady; without this request,
							// nothing in this method sets that flag.
							if (!TextUtils.isEmpty(animationString)) {
								AnimationConfig.loadAssets(stickeezData,
										baseDir, baseDir,
										resourceListener);
							}
						} catch (Exception e) {
							ErrorReporter
									.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
									.setException(e).send();
						}
					}
					else
					{
						// An unknown type reaches the outer catch, where it is reported; no retry
						// is started for this case.
						throw new Exception((new StringBuilder("got unsupported stickee type:")).append(type).toString());
					}
                }
                else
                if(!retryIfPossible())
                {
                    throw new Exception("got feed with zero ads");
                }
            }
            catch(Exception exception)
            {
                ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
                                               .setException(exception)
                                               .send();
			}
		}

        /**
         * After a failed feed download, the failure is reported and a reload is tried under the
         * same rules as retryIfPossible.
         */
        public final void reportFeedRequestError() {
            ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
					.setMessage("Failed to bring stickeez feed").send();
			StickeezManager.this.info("reportFeedRequestError", "Failed to bring stickeez feed");
			retryIfPossible();
		}

        public final boolean retryIfPossible() {
            StickeezManager.this.debug("retryIfPossible",
					"Download feed failed retry from bridge");
			// Returns true only if a reload was actually started.
			return StickeezManager.this.retryIfPossible();
		}

        /**
         * Builds the listener for the new layout, posts the work that attaches the layout, then
         * records the show time and sends the handle impression report. The impression is sent
         * whether or not the posted attach goes ahead.
         */
        public final void showStickee() {
			StickeezManager.this.debug("JSFlowBridge | showStickee");
            layoutListener = new StickeezLayout.LayoutListener() {
				// Each showStickee call creates a fresh listener, so this flag makes repeated
				// dismiss callbacks hide the unit only once per show.
				private boolean pageDismissed = false;

                @Override
                public final void onOfferClick(JSONObject jsonobject)
                {
                    runOffer(activity, jsonobject, flowName, flowType);
                }

				@Override
				public final void onPageDismiss() {
					// just call the stickeez state interface to hide the
					// feed when page dismiss is triggered
					if (!pageDismissed) {
						pageDismissed = true;
						StickeezManager.this.debug("onPageDismiss | setStateToHiding");
						stickeezState.setStateToHiding();
					}
                }

                @Override
                public final void onHandleClick()
                {
                    StickeezManager.this.debug("onHandleClick");
                    StickeezManager.this.debug("onHandleClick | setStateToShowingOffers");
                    // A handle click opens the offers and reports a click along with the
                    // milliseconds elapsed since showStartTime.
                    stickeezState.setStateToShowingOffers();
                    reportClick();
                }

                @Override
                public final void onOfferImpression(final JSONObject offer)
                {
                    // The offer is copied on a background task. onPostExecute then runs on the UI
                    // thread, where it reports the appId and, if the copy succeeded, sends the
                    // banner impression.
                    AdUnitReadyStore.executeTask(new AsyncTask() {
                    		@Override
                    		protected final Object doInBackground(Object params[])
                            {
	                    		return buildOfferJson();
	                        }

                            @Override
                            protected final void onPostExecute(Object result)
                            {
                                JSONObject offerJson = (JSONObject)result;
                                
                                // updateFlowWithAction encodes the id and reports its own failure.
                                String appId = offer.optString("appId");
                                updateFlowWithAction(appId);
                            	
                                if(offerJson != null)
                                {
                                    ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES)
									                            .setUnit(StickeezManager.this.getUnitName(), buildKey("banner"))
									                            .addExtra("ow_id", owId)
									                            .setAction(ReportConstants.ReportAction.REPORT_ACTION_IMPRESSION)
									                            .setOffer(offerJson)
									                            .send();
                                }
                            }

                    		private JSONObject buildOfferJson() {
                    			JSONObject offerJson;
                    			try 
								{
                    				// A round trip through toString gives a separate JSONObject,
                    				// so the report does not share the object the layout holds. If
                    				// parsing fails, the result is null and no impression report
                    				// is sent.
                    				offerJson = new JSONObject(offer.toString());
                    			} 
								catch (Exception e)
								{
                    				ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
                    					.setException(e)
                    					.send();
                    				offerJson = null;
                    			}
                    			EventTracker.trackImpression(offerJson);
                    			
                    			return offerJson;
                    		}
                    }, null);
				}
            };
            // The attach runs later on MobileCore's handler, and only if the state is still
            // HandleState at that moment, so a hide that happens in between cancels it.
            MobileCore.getHandler().post(new Runnable()
            {
                @Override
                public final void run()
                {
                    StickeezManager.this.debug((new StringBuilder("JSFlowBridge | runnable | mStickeezState.mName=")).append(stickeezState.name).toString());
                    if(stickeezState instanceof HandleState)
                    {
                        // decorView is stored here because LayoutHelper.getVisibleTop reads it
                        // later.
                        decorView = (ViewGroup)activity.getWindow().getDecorView();
                        // setupLayout replaces any container left over from an earlier show before
                        // this one is added.
                        setupLayout(activity);
                        AdUnitState.recordShow(MobileCore.AD_UNITS.STICKEEZ);
                        decorView.addView(layoutContainer);
                        StickeezManager.this.debug("JSFlowBridge | runnable | mLayoutContainer.showHandle()");
                        layoutContainer.showHandle();
                        // An autoShowDelay of -1 (the feed default) means the handle never opens
                        // by itself. For example, 3000 opens it after 3000 ms unless the state has
                        // changed by then.
                        if(autoShowDelay > -1L)
                        {
                            autoShowTask = new Runnable() {
                                @Override
                                public final void run() {
                                   // The state is checked again because the user may have opened
                                   // or hidden the unit during the delay.
                                   if (stickeezState instanceof HandleState) {
										layoutContainer.expand();
									}
									autoShowTask = null;
                                }
                            };
                            MobileCore.getHandler().postDelayed(autoShowTask, autoShowDelay);
                        }
                    }
                }
            });
            // reportClick measures its elapsed time from this timestamp.
            showStartTime = System.currentTimeMillis();
            ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES)
            .setUnit(StickeezManager.this.getUnitName(), buildKey("handle"))
            .addExtra("ow_id", owId)
            .setAction(ReportConstants.ReportAction.REPORT_ACTION_IMPRESSION)
            .send();
        }

        /**
         * Stores the frequency-cap settings for this unit. daysCooldown is unboxed, so it must not
         * be null.
         */
        public final void setNotReadyParams(long secondsBetweenShows, int maxNumberOfShows, Double daysCooldown, boolean selectiveShow)
        {
            Logger.log((new StringBuilder("StickeezManager | frequency control | JSFlowBridge | setNotReadyParams | secondsBetweenShows=")).append(secondsBetweenShows).toString(), 55);
            Logger.log((new StringBuilder("StickeezManager | frequency control | JSFlowBridge | setNotReadyParams | maxNumberOfShows=")).append(maxNumberOfShows).toString(), 55);
            Logger.log((new StringBuilder("StickeezManager | frequency control | JSFlowBridge | setNotReadyParams | daysCooldown=")).append(daysCooldown).toString(), 55);
            Logger.log((new StringBuilder("StickeezManager | frequency control | JSFlowBridge | setNotReadyParams | selectiveShow=")).append(selectiveShow).toString(), 55);
            AdUnitState.setSecondsBetweenShows(MobileCore.AD_UNITS.STICKEEZ, secondsBetweenShows);
            AdUnitState.setMaxNumberOfShows(MobileCore.AD_UNITS.STICKEEZ, maxNumberOfShows);
            AdUnitState.setDaysCooldown(MobileCore.AD_UNITS.STICKEEZ, daysCooldown.floatValue());
            AdUnitState.setSelectiveShow(MobileCore.AD_UNITS.STICKEEZ, selectiveShow);
            // A show count above the new maximum is reset. For example, max 2 with count 3 resets
            // to 0, while max 2 with count 2 is left as it is.
            if(maxNumberOfShows < AdUnitState.getShowCount(MobileCore.AD_UNITS.STICKEEZ))
            {
                AdUnitState.setShowCount(MobileCore.AD_UNITS.STICKEEZ, 0);
            }
        }

        /**
         * Returns the side wrapped in single quotes, such as 'BOTTOM_LEFT' when no anchor is set.
         * With an anchor view, the result is 'RIGHT' or 'LEFT' according to isAnchorOnRight.
         */
        public final String getStickeezPosition()
        {
            String s;
            if(StickeezManager.this.anchorView == null)
            {
                s = (new StringBuilder("'")).append(position.toString()).append("'").toString();
            } else
            if(isAnchorOnRight())
            {
                s = "'RIGHT'";
            } else
            {
                s = "'LEFT'";
            }
            StickeezManager.this.debug("JSReportingBridge | getStickeezPosition", (new StringBuilder("result=")).append(s).toString());
            return s;
        }
    }
    
	/**
	 * Receives the result of banner resource preparation from processFeed. A failure leaves
	 * resourcesReady false, so checkAllReady does nothing.
	 */
	final class ResourceCallback extends AdUnitReadyStore.AssetCallback
	{
		@Override
		public final void onComplete(boolean aSuccess)
		{
			resourcesReady = aSuccess;
			checkAllReady();
		}
	}

	/**
	 * Passed to InitState in the constructor. It lets state objects change the manager's readiness
	 * flags, pending flags and current state.
	 */
	final class StateBridge
	{
		public final void setState(StickeezState stickeezstate)
		{
			StickeezManager.this.setState(stickeezstate);
		}

		/**
		 * For placement "handle", the quit report is keyed to the handle. Any other placement uses
		 * the current placement key. An open interstitial session is closed on the handler.
		 */
		public final void hideAll(String placement)
		{
			if ("handle".equals(placement)) {
				ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES).setUnit(getUnitName(),
						buildKey("handle")).addExtra("ow_id", owId).setAction(
						ReportConstants.ReportAction.REPORT_ACTION_QUIT).send();
			} else {
				ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES).setUnit(getUnitName(),
						getPlacementKey()).addExtra("ow_id", owId).setAction(
						ReportConstants.ReportAction.REPORT_ACTION_QUIT).send();
			}
			debug((new StringBuilder("hideAll | mCurrentStickeeType=")).append(stickeeType).append(" | mShowInterstitialSession=").append(interstitialSession).toString());
            MobileCore.getHandler().post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // The session is closed only for interstitial units; other types have no
                    // session to close.
                    if(StickeezManager.this.stickeeType == StickeeType.INTERSTITIAL && interstitialSession != null)
                    {
                        interstitialSession.close();
                        interstitialSession = null;
                    }
                }
            });
            debug("hideAll", "hideAll | Refresh handle animation and feed by downloading config file again");
        }

		public final void clearPending()
		{
			// Clears the flag that setPosition and setPositionBelowView set.
			positionChanged = false;
		}

		public final void resetResourcesReady(boolean b) {
			// Clears the flag whatever the argument, so checkAllReady waits for a new resource
			// result.
			resourcesReady = false;
		}

        public final void resetAssetsReady(boolean b) {
			// Clears the flag whatever the argument, so checkAllReady waits for a new asset
			// result.
			assetsReady = false;
		}

        public final void setAnimationsPending(boolean b)
        {
            // Once this is set, a later position change calls setStateToSwitchingAnimations so the
            // animations are reloaded for the new side.
            animationsPending = true;
        }
	}

	/**
	 * Keys for reportFlowAction. INIT is given to the base config in createConfig, and VISIBLE is
	 * sent by updateFlowWithAction.
	 */
	protected enum FlowAction implements ActionKey
	{
		INIT("init"),
	    SHOW("show"),
	    VISIBLE("visible");
		private String key;
        FlowAction(String k)
        {
            key = k;
        }

        @Override
        public final String getKey()
        {
            return key;
        }
	}

	/**
	 * Passed to each new StickeezLayout so it can ask where to place itself and pass handle clicks
	 * back to the manager.
	 */
	final class LayoutHelper
	{
        /**
         * Returns -1 when there is no anchor. Otherwise it returns the anchor's bottom edge in
         * window pixels; for example, an anchor at y=120 that is 48 px tall gives 168. The dp
         * value is only logged.
         */
        public final int getTopMargin()
        {
            int handleTop = -1;
            if(anchorView != null)
            {
                int location[] = new int[2];
                anchorView.getLocationInWindow(location);
                int anchorHeight = anchorView.getHeight();
                debug("getTopMargin", (new StringBuilder("anchorView getLocationInWindow | x=")).append(location[0]).append(", y=").append(location[1]).append(", anchorHeight=").append(anchorHeight).toString());
                handleTop = location[1] + anchorHeight;
                int topMarginInDp = BitmapUtils.pxToDp(appContext, handleTop);
                debug("getTopMargin", (new StringBuilder("anchorView | top margin=")).append(handleTop).append(" | topMarginInDp=").append(topMarginInDp).toString());
            }
            return handleTop;
        }

        /**
         * Top of the visible window frame, usually just below the status bar. It is 0 until
         * showStickee or setPositionBelowView sets decorView.
         */
        public final int getVisibleTop()
        {
            int top;
            if(decorView != null)
            {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                top = rect.top;
            } else
            {
                top = 0;
            }
            return top;
        }

		/**
		 * Returns true when the click has been dealt with here. Outside HandleState it is always
		 * true. In HandleState, direct and interstitial units return true and banners return
		 * false, which leaves banner clicks to the layout.
		 */
		public final boolean handleClick() {
			boolean isProcessEvent = false;
			if (!(stickeezState instanceof HandleState)) {
				isProcessEvent = true;
			} else {
				switch (stickeeType) {
				case DIRECT_TO_MARKET:
					reportClick();
					debug("onMarketDirectClick");

					try {
						// Uses the first ad of the cached feed. A missing array or entry lands in
						// the catch, which reports it, and the click still counts as handled.
						JSONArray jsonarray = feed.optJSONArray("ads");
						JSONObject jsonEntity = jsonarray.getJSONObject(0);
						debug("runOffer", (new StringBuilder("Choose Offer Entity="))
								.append(jsonEntity).toString());
						String appId = jsonEntity.optString("appId");
						updateFlowWithAction(appId);
						runOffer(activity, jsonEntity, flowName, flowType);
					} catch (Exception ex) {
						ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
								.setException(ex).send();
					}
					isProcessEvent = true;
					break;
				case INTERSTITIAL:
					reportClick();
                    // Any earlier session is closed before a new one is created, so only one is
                    // open at a time.
                    if(interstitialSession != null)
                    {
                        interstitialSession.close();
                    }
					stickeezState.setStateToShowingOffers();
					interstitialSession = new InterstitialSession(activity,
							webView, buildKey("offerwall"), getUnitName(), null,
							sessionListener, null);

                    interstitialSession.show();
					// After the dismiss finishes, the container is removed from the decor view and
					// orientation updates stop.
					layoutContainer.dismiss(new StickeezLayout.DismissCallback()
					{
						@Override
						public final void onDismissed()
						{
							((ViewGroup)activity.getWindow().getDecorView()).removeViewInLayout(layoutContainer);
							orientationListener.disable();
						}
					});
					isProcessEvent = true;
					break;
				default:
					break;
				}
			}

			return isProcessEvent;
		}
	}

	/**
	 * Callbacks from the offerwall web view. A ready signal counts as resourcesReady, and a page
	 * error starts a retry.
	 */
	private final class OfferwallCallbacks extends OfferwallBridge {
		private int pendingRetries = 0;

		public OfferwallCallbacks() {
			super(sessionViewProvider);
		}

		@Override
		public final void ready(boolean isFallback) {
			resourcesReady = true;
			checkAllReady();
		}

		@Override
		public final void handleErrorState() {
			StickeezManager.this.debug("handleErrorState", "we are about to retry");
			retryIfPossible();
		}

		@Override
		public final String getOfferwallJson() {
			// Serves the full feed that processFeed stored, or, after an asset failure with no
			// retries left, the cached feed.
			return stickeezConfig.toString();
		}

		@Override
		public final String getFallbackOfferwallJson() {
			return null;
		}
	}

    /**
     * The single instance, created by getInstance.
     */
    private static StickeezManager      instance;
    private Drawable                    arrowDrawable;
    private NinePatchDrawable           backgroundDrawable;
    /**
     * Both this flag and resourcesReady must be true before checkAllReady moves the state on.
     */
    boolean                             assetsReady;
    /**
     * Delay in milliseconds before the handle opens by itself. A value of -1 turns this off.
     */
    private long                        autoShowDelay;
    private Drawable                    closeButtonDrawable;
    private String                      closeFileName;
    /**
     * Cached feed read in initMembers. Banner ads and the direct-to-market offer are taken from
     * it.
     */
    JSONObject                          feed;
    private FlowParams                  flowParams;
    private StickeezLayout.LayoutListener layoutListener;
    private ViewGroup                   decorView;
    private String                      owId;
    OnReadyListener                     readyListener;
    boolean                             resourcesReady;
    private long                        showStartTime;
    /**
     * The feed last accepted by processFeed, which the offerwall page reads.
     */
    JSONObject                          stickeezConfig;
    private FeedWebView                 webView;
    private OfferwallBridge.SessionViewProvider sessionViewProvider;
    InterstitialSession                 interstitialSession;
    AnimationDrawable                   idleAnimation;
    AnimationDrawable                   upAnimation;
    AnimationDrawable                   outAnimation;
    private int                         animationFps;
    boolean                             reverseAnimation;
	Activity activity;
    StickeeType                         stickeeType;
    private InterstitialSession.SessionListener sessionListener;
    StickeezState                       stickeezState;
    /**
     * Set through StateBridge. While it is true, position changes reload the animations.
     */
    boolean                             animationsPending;
    MobileCore.EStickeezPosition        position;
    private int                         anchorViewId;
    /**
     * While this is set, isAnchorOnRight works out the side again instead of returning the cached
     * anchorOnRight.
     */
    private boolean                     pendingPositionCheck;
    private boolean                     anchorOnRight;
    boolean                             positionChanged;
    AdUnitReadyStore.ResourceListener  resourceListener;
    View                                anchorView;
    /**
     * Counts reloads since initMembers. At most three are allowed.
     */
    int                                 retryCount;
    OrientationEventListener            orientationListener;
    protected StickeezLayout            layoutContainer;
    /**
     * The pending auto-open, or null once it has run.
     */
    Runnable                            autoShowTask;

    
    /**
     * Wires the session and resource listeners and starts in InitState with no auto-open, no
     * anchor and the bottom-left position.
     */
    private StickeezManager()
	{
        sessionViewProvider = new OfferwallBridge.SessionViewProvider()
        {
            @Override
            public final InterstitialSession getSession()
            {
                return interstitialSession;
            }
        };
        sessionListener = new InterstitialSession.SessionListener()
        {
            @Override
            public final void onSessionShow()
            {
                debug("onSessionShow");
            }

            @Override
            public final void onSessionImpressionReport(String adId)
            {
                debug("onSessionImpressionReport");
                updateFlowWithAction(adId);
            }

            // Ends the interstitial by hiding the unit, reloading, setting the loading state, then
            // closing and clearing the session.
            @Override
            public final void onSessionHide()
            { 
                debug("onSessionHide");
                stickeezState.setStateToHiding();
                reload();
                stickeezState.setStateToLoading();
                interstitialSession.close();
                interstitialSession = null;
            }

            @Override
            public final void onOfferClick(Activity activity, JSONObject offer, String flowName, 
			        String flowType, AdUnitController.ClickInfo clickInfo)
            {
                // The payload is cleared before the offer opens.
                clickInfo.payload = null;
                openOffer(activity, offer, flowName, flowType, clickInfo);
            }
        };
        stickeezState = new InitState(new StateBridge());
        autoShowDelay = -1L;
        animationsPending = false;
        anchorViewId = -1;
        pendingPositionCheck = false;
        anchorOnRight = false;
        resourceListener = new AdUnitReadyStore.ResourceListener()
        {
            @Override
            public final void onAllComplete(boolean assetsCompleted)
            {
                debug("allComplete mResourceListener");
                // If assets fail and no retry can start, the unit falls back to the cached feed.
                // assetsReady becomes true only if that feed exists.
                if(!assetsCompleted)
                {
                    debug("allComplete", "Failed to download all assets");
                	if(!retryIfPossible())
                    {
                        stickeezConfig = feed;
                        assetsReady = stickeezConfig != null;
                        checkAllReady();
                    }
                } else
                {
                    assetsReady = true;
                    checkAllReady();
                }
            }
        };
        position = MobileCore.EStickeezPosition.BOTTOM_LEFT;
    }

    /**
     * Builds a new container for this activity, replacing and releasing any previous one. It
     * relies on flowParams having been committed by switchAnimations, since it uses stickeeType
     * and closeFileName.
     */
    private void setupLayout(Activity activity)
    {
        debug("setupLayout");
        if(layoutContainer != null)
        {
            layoutContainer.release();
            // The old container is removed from the decor view of the activity held in the field,
            // which is where the previous show attached it.
            ViewGroup viewgroup = (ViewGroup)this.activity.getWindow().getDecorView();
            viewgroup.removeView(layoutContainer);
        }
        layoutContainer = new StickeezLayout(activity, layoutListener, new LayoutHelper());
        layoutContainer.setContentDescription("stickeez-container");
        // Software layer rendering is used only on API 14 and 15.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            layoutContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // closeFileName comes from the handle-close asset in switchAnimations. When it is missing,
        // the layout gets no close button and an error is reported.
        if(hasCloseFile())
        {
			Bitmap bitmap = BitmapFactory.decodeFile(baseDir + "/"
					+ closeFileName);
			Bitmap resizedCloseButton = BitmapUtils.prepareBitmap(
					appContext, bitmap);
			// A failed decode is only reported, and setup goes on.
			if (resizedCloseButton == null) {
				ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
						.setMessage("Stickeez - failed to decode bitmap").send();
			}
			closeButtonDrawable = new BitmapDrawable(MobileCore
					.getContext().getResources(), resizedCloseButton);
			layoutContainer.setCloseButton(closeButtonDrawable);
        } else
        {
            ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setMessage("Stickeez - X button is not present").send();
        }
        layoutContainer.setHandleDrawables(backgroundDrawable, arrowDrawable);
        // Only banners fill the container with ads, and only when the cached feed has at least
        // one.
        if(stickeeType == StickeeType.BANNER)
        {
            debug("populate");
            JSONArray jsonarray = feed.optJSONArray("ads");
            if(jsonarray.length() > 0)
            {
                layoutContainer.populate(jsonarray);
            }
        }
        // Each orientation change asks the container to lay out again.
        orientationListener = new OrientationEventListener(appContext, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override
            public final void onOrientationChanged(int orientation)
            {
                if(layoutContainer != null)
                {
                    layoutContainer.requestLayout();
                }
            }
        };
        // Stays enabled until an interstitial dismiss disables it.
        orientationListener.enable();
    }

	/**
	 * Empty or null ids are skipped. The id is URL-encoded, so "a b" is reported as
	 * "appId=a+b&mFlowType=" followed by the current flowType.
	 */
	private void updateFlowWithAction(String id) {
		debug((new StringBuilder(
				"updateFlowWithAction with appId: "))
				.append(id).toString());
		if (!TextUtils.isEmpty(id))
			try {
				reportFlowAction(FlowAction.VISIBLE,
						(new StringBuilder("appId="))
								.append(
										URLEncoder
												.encode(
														id,
														"UTF-8"))
								.append("&mFlowType=")
								.append(flowType)
								.toString());
			} catch (Exception e) {
				ErrorReporter.report(
						ReportConstants.ReportType.REPORT_TYPE_ERROR)
						.setException(e).send();
			}
	}

	/**
	 * No retry happens while the handle or offers are on screen. Otherwise each call counts one
	 * attempt: calls 1 to 3 clear both readiness flags, call reload and return true, and from the
	 * fourth call on it returns false until initMembers resets the count.
	 */
	private boolean retryIfPossible() {
		boolean ret = false;
		if ((stickeezState instanceof HandleState)
				|| (stickeezState instanceof OffersState)) {
			debug("JSReportingBridge | retryIfPossible",
					(new StringBuilder("can't retry now, we're showing | mStickeezState.mName=")).append(stickeezState.name).toString());
		} else {
			retryCount++;
			debug("JSReportingBridge | retryIfPossible",
					(new StringBuilder("mNumOfStickeezRetries=")).append(retryCount).toString());
			if (retryCount <= 3) {
				resourcesReady = false;
				assetsReady = false;
				reload();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Time from the last showStickee to this click, in milliseconds.
	 */
	private void reportClick() {
		long elapsed = System.currentTimeMillis() - showStartTime;
		ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_RES).setUnit(getUnitName(),
				buildKey("handle")).addExtra("ow_id", owId).setAction(
				ReportConstants.ReportAction.REPORT_ACTION_CLICK).addLongExtra(
				"com.ironsource.mobilecore.MobileCoreReport_extra_timer",
				elapsed).send();
	}

	/**
	 * The listener fires at most once and is then cleared, so a later ready event needs
	 * setOnReadyListener to be called again.
	 */
	private void notifyReady() {
		info("show", "Stickeez is ready. Trying to show...");
		MobileCore.getHandler().post(new Runnable()
		{
			@Override
			public final void run()
			{
				if (readyListener != null)
				{
					readyListener.onReady(MobileCore.AD_UNITS.STICKEEZ);
					readyListener = null;
				}
			}
		});
	}

	/**
	 * Besides storing the state, entering ReadyState stops the time-to-ready timer and schedules
	 * notifyReady, and entering HiddenState sends the dismiss event.
	 */
	private synchronized void setState(StickeezState state)
    {
        stickeezState = state;
        if(state instanceof ReadyState)
        {
            EventTracker.stopTimer(TimedEvents.Event.STICKEEZ_TIME_TO_READY, new EventExtras.Extra[0]);
            // If the unit is delayed, notifyReady waits getDelay milliseconds; otherwise it runs
            // on the next handler turn.
            long delay = AdUnitState.isDelayed(MobileCore.AD_UNITS.STICKEEZ) ? AdUnitState.getDelay(MobileCore.AD_UNITS.STICKEEZ) : 0L;
            // readiness is announced once the configured show delay has passed
            Runnable runnable = new Runnable()
            {
                @Override
                public final void run()
                {
                    notifyReady();
                }
            };
            MobileCore.getHandler().postDelayed(runnable, delay);
        } else
        if(state instanceof HiddenState)
        {
            MobileCore.notifyAdUnitEvent(MobileCore.AD_UNITS.STICKEEZ, AdUnitEventListener.EVENT_TYPE.AD_UNIT_DISMISSED);
            // A capped unit also announces not-ready and is marked pending in the ready store.
            if(AdUnitState.isFrequencyCapped(MobileCore.AD_UNITS.STICKEEZ, false))
            {
                MobileCore.notifyAdUnitEvent(MobileCore.AD_UNITS.STICKEEZ, AdUnitEventListener.EVENT_TYPE.AD_UNIT_NOT_READY);
                AdUnitReadyStore.setPending(MobileCore.AD_UNITS.STICKEEZ, true);
            }
        }
    }
    
    /**
     * Joins the current flowName and the placement, so flow "main" with "handle" gives
     * "main_handle".
     */
    private String buildKey(String placementId)
	{
        return (new StringBuilder()).append(flowName).append("_").append(placementId).toString();
    }

    /**
     * Maps the current type to its placement: direct gives "handle", interstitial gives
     * "offerwall" and banner gives "banner".
     */
    @Override
    protected final String getPlacementKey()
	{
        String type = "";
        switch(stickeeType)
        {
        case DIRECT_TO_MARKET:
            type = "handle";
            break;
        case INTERSTITIAL:
            type = "offerwall";
			break;
		case BANNER:
            type = "banner";
            break;
		default:
			break;
        }
        return buildKey(type);
    }

    @Override
    protected final boolean isInInitState()
    {
        return stickeezState instanceof InitState;
    }

    @Override
    protected final AdUnitController.UnitConfig createConfig()
    {
        // The feed key "stickeez-feed" is the same key initMembers uses to read the cached feed.
        return new AdUnitController.UnitConfig(MobileCore.AD_UNITS.STICKEEZ, "stickeez", "STICKEEZ_assets", "stickeez-feed", FlowAction.INIT,
                new ReportingBridge());
    }

    @Override
    protected final void onLoadStarted()
    {
        super.onLoadStarted();
        // Stopped in setState when ReadyState is reached.
        EventTracker.startTimer(TimedEvents.Event.STICKEEZ_TIME_TO_READY);
    }

    /**
     * Resets the unit for a new load: clears the retry count, marks it pending, returns to the
     * init state, reads the cached feed and creates a fresh web view whose load errors start a
     * retry.
     */
    @Override
    protected final void initMembers()
    {
        super.initMembers();
        retryCount = 0;
        debug("initMembers | setStateToInit");
        AdUnitReadyStore.setPending(MobileCore.AD_UNITS.STICKEEZ, true);
        stickeezState.setStateToInit();
        debug("Stickeez", "initMembers");
        feed = ConfigManager.getInstance().getJson("stickeez-feed");
        webView = new FeedWebView(appContext);
        final OfferwallCallbacks callbacks = new OfferwallCallbacks();
        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                debug("initMembers , WebViewClient , onReceivedError", (new StringBuilder(String.valueOf(view.getId()))).append(" onReceivedError errorCode:").append(errorCode).append(" , description:").append(description).append(" , failingUrl:").append(failingUrl).toString());
                callbacks.handleErrorState();
            }
        };
        webView.setBridge(callbacks);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Created lazily on the first call.
     */
    public static StickeezManager getInstance()
	{
        if(instance == null)
        {
            instance = new StickeezManager();
        }
        return instance;
    }

    /**
     * Ready only in ReadyState and when no show delay is pending.
     */
    public final boolean isReady()
	{
        return stickeezState instanceof ReadyState && !AdUnitState.isDelayed(MobileCore.AD_UNITS.STICKEEZ);
    }

    public final boolean isShowingOffers()
	{
        return stickeezState instanceof OffersState;
    }

    public final boolean isShowingHandle()
	{
        return stickeezState instanceof HandleState;
    }

    /**
     * With no connection or a frequency cap, this only logs. Otherwise it stores the activity,
     * which showStickee and handleClick use, and asks the state to show the handle.
     */
    public final synchronized void show(Activity activity)
    {
        if(!NetworkUtils.isConnected(MobileCore.getContext()))
        {
            info("show", "Stickeez is not ready, no internet connection detected.");
        } else if(AdUnitState.isFrequencyCapped(MobileCore.AD_UNITS.STICKEEZ, true))
        {
            info("show", "Stickeez is not ready due to frequency caps");
        } else
        {
            this.activity = activity;
            debug("show | setStateToShowingHandle");
            stickeezState.setStateToShowingHandle();
        }
    }

    /**
     * Hides the unit, then opens the offer through the base controller.
     */
    protected final void runOffer(Activity activity, JSONObject offer, String flowName, String flowType)
    {
        debug("runOffer", "is called");
        if(offer.optString("click") != null)
        {
            stickeezState.setStateToHiding();
            openOffer(activity, offer, flowName, flowType);
        }
    }

    public final synchronized void hide()
    {
        debug("hide | setStateToHiding");
        stickeezState.setStateToHiding();
    }
    
    /**
     * Called from every readiness path. It moves the state on only once both flags are true,
     * whichever one arrives last.
     */
    private synchronized void checkAllReady()
    {
        if(resourcesReady && assetsReady)
        {
            debug("checkAllReady | setStateToSwitchingAnimations");
            stickeezState.setStateToSwitchingAnimations();
        }
    }
    
    final boolean hasCloseFile()
	{
        return !TextUtils.isEmpty(closeFileName);
    }

    public final synchronized void setOnReadyListener(OnReadyListener listener)
    {
        readyListener = listener;
    }

	/**
	 * Reads the animation settings from the pending flowParams and picks the art for the side the
	 * unit is on. It commits the pending flow to the live fields and loads the frames only when
	 * the unpacked directory has files. It returns false on a parse error or an empty directory.
	 */
	final boolean switchAnimations() {
		String closeFile;
		boolean isFlippable;
		int animFps;
		String filename;
		String owId;
		long autoDelay;
		boolean reverseAnimation;
		try {
			closeFile = "";
			JSONObject feedJson = new JSONObject(
					flowParams.getFeedJson());
			String animationString = feedJson
					.getString("use-animation");
			// On the right, a dedicated right-side animation is used with its own is-flippable
			// setting. Without one, the left art is flipped. On the left, the art is never
			// flipped.
			if (isAnchorOnRight())
                {
                    if(feedJson.has("use-animation-right"))
                    {
                        animationString = feedJson.getString("use-animation-right");
                        JSONObject configJSON = AnimationConfig.getAsset(feedJson, animationString);
                        isFlippable = configJSON.optBoolean("is-flippable", false);
                    }
                    else
                    {
                        isFlippable = true;
                    }
                }
			else
				{
					isFlippable = false;
				}
			JSONObject animConfigJson = AnimationConfig
					.getAsset(feedJson, animationString);
			animFps = animConfigJson
					.getInt("animation-fps");
			// The directory name is the filename without ".zip", so "anim.zip" is read from
			// baseDir/anim.
			filename = animConfigJson
					.getString("filename").replace(
							".zip", "");
			owId = animConfigJson
					.getString("id");
			autoDelay = animConfigJson
					.optLong("auto-show-delay",
							-1L);
			reverseAnimation = animConfigJson
					.optBoolean("reverse_anim",
							false);
			// The handle-close asset is optional. Without it, closeFile stays empty and
			// hasCloseFile returns false.
			JSONObject handleCloseJson = AnimationConfig
					.getAsset(feedJson, "handle-close");
			if (handleCloseJson != null)
				closeFile = handleCloseJson
						.optString("filename", "");
		} catch (Exception e) {
			ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setException(e).send();
			Logger.log("Stickeez: Error switching animation", 3);
			return false;
		}
		boolean animationDone = false;
		File directory = new File(baseDir + "/"
				+ filename);
		// listFiles gives null when the path is not a directory, which is treated like an empty
		// one.
		File children[] = directory.listFiles();
		if (children != null && children.length > 0) {
			flowType = flowParams
					.getFlowType();
			flowName = flowParams
					.getFlowName();
			stickeeType = flowParams
					.getStickeeType();
			autoShowDelay = autoDelay;
			this.reverseAnimation = reverseAnimation;
			closeFileName = closeFile;
			animationFps = animFps;
			this.owId = owId;
			String dirPath = directory
					.getAbsolutePath();
			Logger.log(
					"going to call setupAnimations from switchAnimations",
					55);
			animationDone = setupAnimations(
					dirPath, isFlippable);
		}
		return animationDone;
	}

	/**
	 * Frees the old frames, then loads a looping idle animation and one-shot up and out animations
	 * from subfolders of dir, followed by the arrow image and a density-specific nine-patch
	 * background. Exceptions and out-of-memory errors are reported and give false.
	 */
	private boolean setupAnimations(String dir,
			boolean isFlippable) {
		AnimationUtils.recycleFrames(idleAnimation);
		AnimationUtils.recycleFrames(upAnimation);
		AnimationUtils.recycleFrames(outAnimation);
		debug("setupAnimations",
				(new StringBuilder("shouldFlipLtr=")).append(isFlippable).toString());
		try {
			idleAnimation = AnimationUtils
					.loadAnimation(dir + "/idle",
							animationFps, isFlippable);
			idleAnimation.setOneShot(false);
			upAnimation = AnimationUtils
					.loadAnimation(dir + "/up",
							animationFps, isFlippable);
			upAnimation.setOneShot(true);
			outAnimation = AnimationUtils.loadAnimation(
					dir + "/out", animationFps,
					isFlippable);
			outAnimation.setOneShot(true);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				upAnimation.start();
			arrowDrawable = new BitmapDrawable(MobileCore
					.getContext().getResources(),
					BitmapFactory.decodeFile(dir
							+ "/arrow.png"));
			// The background path is dir/drawable-<density name>/bg.9.png.
			Bitmap bitmap = BitmapFactory
					.decodeFile(dir + "/drawable-"
							+ AdUnitReadyStore.getDensityName()
							+ "/bg.9.png");
			byte chunk[] = bitmap
					.getNinePatchChunk();
			// If the bitmap carries no valid nine-patch chunk, backgroundDrawable keeps its
			// previous value and the method still returns true.
			if (NinePatch.isNinePatchChunk(chunk)) {
				backgroundDrawable = new NinePatchDrawable(
						MobileCore.getContext().getResources(),
						bitmap, chunk, new Rect(),
						null);
			}
			return true;
		} catch (Exception e) {
			ErrorReporter.report(
					ReportConstants.ReportType.REPORT_TYPE_ERROR).setException(
					e).send();
		} catch (OutOfMemoryError e) {
			ErrorReporter.report(
					ReportConstants.ReportType.REPORT_TYPE_ERROR).setMessage(
					"Out of memory - stickeez").send();
		}
		return false;
	}
    
    /**
     * Drops any anchor and marks the side for a fresh check. If animations are pending, it
     * switches them at once so the art matches the new side.
     */
    public final void setPosition(MobileCore.EStickeezPosition pos)
    {
        debug("setStickeezPosition", (new StringBuilder("setting position=")).append(pos).toString());
        positionChanged = true;
        pendingPositionCheck = true;
        anchorView = null;
        position = pos;
        if (animationsPending) {
			debug("setStickeezPosition | setStateToSwitchingAnimations");
			stickeezState.setStateToSwitchingAnimations();
		}
    }

    /**
     * An id of -1 resets the position to bottom left. Otherwise the anchor is looked up in the
     * activity's decor view; if none is found, the stored position decides the side.
     */
    @SuppressLint("NewApi")
    public final void setPositionBelowView(Activity activity, int anchorId)
    {
        debug("setStickeezPositionBelowView setStateTo");
        positionChanged = true;
        pendingPositionCheck = true;
        anchorView = null;
        anchorViewId = anchorId;
        if(anchorViewId == -1)
        {
            position = MobileCore.EStickeezPosition.BOTTOM_LEFT;
        } else
        {
            decorView = (ViewGroup)activity.getWindow().getDecorView();
            anchorView = decorView.findViewById(anchorViewId);
            debug("setStickeezPositionBelowView", (new StringBuilder("mStickeePositionAnchorId=")).append(anchorViewId).append(" | mAnchorView=").append(anchorView).append(" | mPendingPositionCheck=").append(pendingPositionCheck).toString());
            if(anchorView != null)
            {
                // A 0x0 size means the anchor has not been measured yet, so the switch waits for
                // the next layout pass.
                if(anchorView.getHeight() == 0 && anchorView.getWidth() == 0)
                {
                    debug("setStickeezPositionBelowView | setStateToWaitingForLayout");
					stickeezState.setStateToWaitingForLayout();
					// Kept for the listener: setPosition may clear anchorView before the layout pass.
					final View anchor = anchorView;
					anchor
							.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {

										@Override
										public final void onGlobalLayout() {
											debug("setStickeezPositionBelowView | OnGlobalLayoutListener.onGlobalLayout");

											if (animationsPending) {
												debug("setStickeezPositionBelowView | setStateToSwitchingAnimations");
												stickeezState.setStateToSwitchingAnimations();
											}
											ViewTreeObserver obs = anchor
													.getViewTreeObserver();
											// removeOnGlobalLayoutListener exists from API 16, and
											// older versions use the previous name. Removing the
											// listener makes it run only once.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
												obs.removeOnGlobalLayoutListener(this);
											else
												obs.removeGlobalOnLayoutListener(this);
										}
									});
                } else
                if(animationsPending)
                {
                    debug("setStickeezPositionBelowView | setStateToSwitchingAnimations");
					stickeezState.setStateToSwitchingAnimations();
				}
            }
        }
    }

	/**
	 * Returns the cached side unless a check is pending. With an anchor, the unit is on the right
	 * when the anchor's centre is past half the screen width; for example, x=600 and width 200
	 * give 700, which is more than 1080/2 = 540, so right. Only the anchor case clears the pending
	 * flag. Without an anchor, the side is worked out from the position on every call.
	 */
	final boolean isAnchorOnRight() {
        debug("checkIfStickeeOnTheRight", (new StringBuilder("mPendingPositionCheck=")).append(pendingPositionCheck).toString());
        if(pendingPositionCheck)
        {
            anchorOnRight = false;
            if(anchorView != null)
            {
                int location[] = new int[2];
                anchorView.getLocationInWindow(location);
                int anchorWidth = anchorView.getWidth();
                int anchorCenter = location[0] + anchorWidth / 2;
                debug("checkIfStickeeOnTheRight", (new StringBuilder("location[0]=")).append(location[0]).append(" | anchorWidth=").append(anchorWidth).toString());
                debug("checkIfStickeeOnTheRight", (new StringBuilder("anchorCenter=")).append(anchorCenter).append(" | MCUtils.getScreenWidth(mAppContext)=").append(AdUnitReadyStore.getScreenWidth(appContext)).toString());
                if(anchorCenter > AdUnitReadyStore.getScreenWidth(appContext) / 2)
                {
                    anchorOnRight = true;
                }
                pendingPositionCheck = false;
            } else
            {
                anchorOnRight = position == MobileCore.EStickeezPosition.BOTTOM_RIGHT || position == MobileCore.EStickeezPosition.TOP_RIGHT || position == MobileCore.EStickeezPosition.MIDDLE_RIGHT;
            }
        }
        debug("checkIfStickeeOnTheRight", (new StringBuilder("return=")).append(anchorOnRight).toString());
        return anchorOnRight;
    }
}
