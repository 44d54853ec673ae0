package com.ironsource.mobilcore;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Laid over the activity's decor view: the handle (the stickee's animation on its background,
 * with the arrow) on the left or right edge, and the panel of offers that a banner handle opens.
 */
final class StickeezLayout extends FrameLayout {

	interface LayoutListener {
		void onOfferClick(JSONObject offer);

		void onPageDismiss();

		void onHandleClick();

		void onOfferImpression(JSONObject offer);
	}

	interface DismissCallback {
		void onDismissed();
	}

	private final LayoutListener listener;
	private final StickeezManager.LayoutHelper helper;
	private final LinearLayout handle;
	private final ImageView stickee;
	private final ImageView arrow;
	private final ImageView close;
	private final LinearLayout panel;
	private JSONArray ads;
	/**
	 * Set by dismiss or release and never cleared here. It keeps the idle animation that
	 * showHandle posts from replacing the out animation.
	 */
	private boolean dismissing;

	StickeezLayout(Activity activity, LayoutListener layoutListener, StickeezManager.LayoutHelper layoutHelper) {
		super(activity);
		listener = layoutListener;
		helper = layoutHelper;
		stickee = new ImageView(activity);
		arrow = new ImageView(activity);
		handle = new LinearLayout(activity);
		handle.setGravity(Gravity.CENTER_VERTICAL);
		// A banner handle (handleClick false) opens the panel; the other types open by themselves.
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When handleClick returns true the helper has handled the click, and the panel
				// stays closed.
				if (!helper.handleClick()) {
					listener.onHandleClick();
					expand();
				}
			}
		});
		// The handle is added before the panel, so the panel draws above it.
		addView(handle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		close = new ImageView(activity);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPageDismiss();
			}
		});
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setVisibility(GONE);
		panel.addView(close);
		addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Places the handle and the panel on the stickee's side: below an anchor, or at the top (under
	 * the visible frame's top), middle or bottom of the position.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The position is read from the manager on every measure, so a change applies at the next
		// layout.
		String position = StickeezManager.getInstance().position.name();
		int anchorTop = helper.getTopMargin();
		// A non-negative anchorTop means the layout is anchored below a view, which forces top
		// gravity. A negative value means there is no anchor.
		int vertical = anchorTop >= 0 || position.startsWith("TOP") ? Gravity.TOP
				: position.startsWith("MIDDLE") ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
		int horizontal = StickeezManager.getInstance().isAnchorOnRight() ? Gravity.RIGHT : Gravity.LEFT;
		for (View view : new View[] { handle, panel }) {
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			params.gravity = horizontal | vertical;
			// Anchor 120 gives a top margin of 120. A top position with no anchor uses the visible
			// frame's top. Middle and bottom use 0.
			params.topMargin = anchorTop >= 0 ? anchorTop : vertical == Gravity.TOP ? helper.getVisibleTop() : 0;
		}
		// The params change before super.onMeasure, so this pass already uses them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	void setCloseButton(Drawable drawable) {
		close.setImageDrawable(drawable);
	}

	void setHandleDrawables(Drawable background, Drawable arrowDrawable) {
		BitmapUtils.setBackground(handle, background);
		arrow.setImageDrawable(arrowDrawable);
	}

	/**
	 * Adds a row to the panel for each ad: its downloaded image and its title.
	 */
	void populate(JSONArray feedAds) {
		// Rows are appended below the close button; calling this again adds rows instead of
		// replacing them.
		ads = feedAds;
		for (int i = 0; i < ads.length(); i++) {
			final JSONObject ad = ads.optJSONObject(i);
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			ImageView image = new ImageView(getContext());
			// The file is the one that prepareResources downloaded. A missing file decodes to null
			// and leaves the image empty.
			image.setImageBitmap(BitmapFactory.decodeFile(ConfigManager.getImageFile(ad.optString("img")).getPath()));
			row.addView(image);
			TextView title = new TextView(getContext());
			title.setText(ad.optString("title"));
			title.setTextColor(Color.BLACK);
			row.addView(title);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOfferClick(ad);
				}
			});
			panel.addView(row);
		}
	}

	private void play(AnimationDrawable animation) {
		stickee.setImageDrawable(animation);
		if (animation != null) {
			// Stopping first makes start play from the first frame; start alone does nothing on a
			// running animation.
			animation.stop();
			animation.start();
		}
	}

	/**
	 * Plays the up animation, then idles; the arrow stands on the inner side.
	 */
	void showHandle() {
		final StickeezManager manager = StickeezManager.getInstance();
		boolean right = manager.isAnchorOnRight();
		// The arrow stays on the inner side: on the right edge it comes first, on the left it
		// comes last.
		handle.removeAllViews();
		handle.addView(right ? arrow : stickee);
		handle.addView(right ? stickee : arrow);
		play(manager.upAnimation);
		// The switch to idle comes after the up animation's total duration, unless a dismiss began
		// in between.
		MobileCore.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!dismissing) {
					play(manager.idleAnimation);
				}
			}
		}, AnimationUtils.computeDuration(manager.upAnimation));
	}

	/**
	 * Opens the panel in place of the handle; each ad shown is an impression.
	 */
	void expand() {
		handle.setVisibility(GONE);
		panel.setVisibility(VISIBLE);
		// Before populate, ads is null and no impressions are reported.
		for (int i = 0; ads != null && i < ads.length(); i++) {
			listener.onOfferImpression(ads.optJSONObject(i));
		}
	}

	/**
	 * Plays the out animation (the up one backwards when reverse_anim is set) on the handle, then
	 * calls back.
	 */
	void dismiss(final DismissCallback callback) {
		dismissing = true;
		StickeezManager manager = StickeezManager.getInstance();
		AnimationDrawable out = manager.outAnimation;
		// The reversed frames share drawables with the up animation. One-shot makes it stop on the
		// last frame, which is the up animation's first.
		if (manager.reverseAnimation) {
			out = new AnimationDrawable();
			for (int i = manager.upAnimation.getNumberOfFrames() - 1; i >= 0; i--) {
				out.addFrame(manager.upAnimation.getFrame(i), manager.upAnimation.getDuration(i));
			}
			out.setOneShot(true);
		}
		// Hiding the panel and showing the handle makes the out animation visible even from the
		// open panel.
		panel.setVisibility(GONE);
		handle.setVisibility(VISIBLE);
		play(out);
		MobileCore.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The callback is timed by the animation's duration; it does not wait for the
				// drawable to report its end.
				callback.onDismissed();
			}
		}, AnimationUtils.computeDuration(out));
	}

	void release() {
		dismissing = true;
		// Clearing the drawable stops what plays. A pending idle switch is skipped because
		// dismissing is set.
		stickee.setImageDrawable(null);
	}
}
