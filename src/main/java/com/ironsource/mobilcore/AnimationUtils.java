/*
 * Builds a looping frame animation from image files on disk and shows it centered in a full-screen
 * translucent dialog over an activity. Frame files are gathered recursively in name order, decoded
 * (reusing one bitmap on Honeycomb and later), optionally flipped, prepared and added at an equal
 * duration each. The static animation field is shared state: PreloaderRunnable assigns it, show()
 * attaches and starts it, and dismiss() stops it. The dialog is a static single instance that
 * show() builds once and reuses until dismiss() or a failed show clears it.
 */
package com.ironsource.mobilcore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class AnimationUtils {

	/**
	 * Assigned from outside this class; while it is null, show() displays an empty overlay and
	 * playAnimation does nothing.
	 */
	static AnimationDrawable animation;
	/**
	 * Kept between calls: show() reuses it while non-null, and dismiss() or a failing show() set
	 * it back to null so the next show() rebuilds it.
	 */
	private static Dialog dialog;
	
	public interface PreloaderListener {
		void onStart();
	
		void onStop();
	}
	
	public static void playAnimation(boolean start){
		if(animation!=null){
			if(start){
				animation.start();
			}else{
				animation.stop();
			}
		}
	}
	
	/**
	 * Sums the per-frame durations in milliseconds, e.g. 20 frames of 100 ms give 2000; returns 0
	 * for null.
	 */
	public static int computeDuration(AnimationDrawable animation) {
		int duration = 0;
		if (animation != null) {
			for (int i = 0; i < animation.getNumberOfFrames(); i++) {
				duration += animation.getDuration(i);
			}
		}
		return duration;
	}

	public static void recycleFrames(AnimationDrawable animation) {

		if (animation != null) {

			// Only below Honeycomb are frame bitmaps recycled; every BitmapDrawable frame is
			// recycled and other frame types are skipped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				for (int i = 0; i < animation.getNumberOfFrames(); i++) {
					Drawable frame = animation.getFrame(i);
					if (frame instanceof BitmapDrawable) {
						((BitmapDrawable) frame).getBitmap().recycle();
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	static AnimationDrawable loadAnimation(String path,
			int fps) throws Exception {
		// Passes a frame rate of 10 and no flip to the three-argument overload.
		return loadAnimation(path, 10, false);
	}

	@SuppressLint("NewApi")
	public static AnimationDrawable loadAnimation(String path,
			int fps, final boolean shouldFlipLtr) throws Exception {
		Logger.log("AnimationUtils | path=" + path + " | shouldFlipLtr=" + shouldFlipLtr, 55);
		// A null list means the directory was empty or unreadable, which becomes the "No Files"
		// exception.
		List<File> files = listFilesRecursive(new File(path));
		if (files == null) {
			throw new Exception("No Files");
		}

		AnimationDrawable animationDrawable = new AnimationDrawable();
		Bitmap reusableBitmap=null;
		BitmapFactory.Options opts=null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//Get the file's dimensions ahead of time so we can reuse the frame's bitmap object and save garbage collecting.
			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
		    // Only the first file's bounds are read, so the reusable bitmap takes that file's
		    // width and height.
		    BitmapFactory.decodeFile(files.get(0).getAbsolutePath(), opts);
			reusableBitmap = Bitmap.createBitmap(opts.outWidth, opts.outHeight, Bitmap.Config.ARGB_8888);
			opts.inJustDecodeBounds=false;
			opts.inBitmap = reusableBitmap;
			// A sample size of 1 decodes frames at full resolution.
			opts.inSampleSize=1;
		}

		for (File file : files) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				opts.inBitmap = reusableBitmap;
			}
			final Bitmap bitmap = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? BitmapFactory.decodeFile(file.getPath(), opts) : BitmapFactory.decodeFile(file.getPath());
			final Bitmap orientedBitmap = shouldFlipLtr ? BitmapUtils.flipBitmap(bitmap) : bitmap;
			// the last frame's bitmap is handed to the next decode
			reusableBitmap = orientedBitmap;
			final Bitmap preparedBitmap = BitmapUtils.prepareBitmap(
					MobileCore.getContext(), orientedBitmap);
			if (preparedBitmap != null) {
				// Each frame lasts 1000 / fps in integer milliseconds: 10 fps gives 100 ms, 30 fps
				// gives 33 ms.
				animationDrawable.addFrame(
						new BitmapDrawable(MobileCore.getContext()
								.getResources(), preparedBitmap), 1000 / fps);
			} else {
				// A single frame that prepareBitmap rejects aborts the whole load, so no partial
				// animation is returned.
				throw new Exception("Invalid frame " + file.getName() + " at "
						+ path);
			}
		}

		return animationDrawable;
	}

	static boolean extractFallback(String path) {
		boolean success = true;
		// The resource is looked up under fallback/ relative to the MobileCore class and written
		// to the app files directory under the same name.
		InputStream is = MobileCore.class.getResourceAsStream("fallback/" + path);
		try {
			File targetFile = new File(
					MobileCore.getContext().getFilesDir().getPath() + "/",
					path);
			FileOutputStream fos = new FileOutputStream(targetFile);
			int bytesRead;
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1.
			while ((bytesRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.flush();
			fos.close();
			is.close();
			// The result is the verification outcome; any exception along the way gives false and
			// is reported instead of thrown.
			success = FileVerifier
					.verify(MobileCore.getContext().getFilesDir().getPath()
							+ "/", targetFile);
		} catch (Exception ex) {
			success = false;
			ErrorReporter
					.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
					.setException(ex).send();
		}
		return success;
	}

	static List<File> listFilesRecursive(File directory) {
		List<File> files = new ArrayList<File>();

		File[] children = directory.listFiles();
		if (children != null && children.length > 0) {

			// Sorting by name fixes the frame order lexically, so "frame10" comes before "frame2".
			Arrays.sort(children, new Comparator<File>() {
				public int compare(File object1, File object2) {
					return object1.getName().compareTo(object2.getName());
				}
			});

			for (File child : children) {
				if (child.isDirectory()) {
					// null for an empty subdirectory
					List<File> childFiles = listFilesRecursive(child);
					if (childFiles != null)
						files.addAll(childFiles);
				} else {
					files.add(child);
				}
			}
		} else {
			// empty directory: extract the bundled fallback, but report no files
			extractFallback("preloader.zip");
			return null;
		}
		return files;

	}
	
	public static void show(Activity activity){
		
		if (dialog == null) {

			RelativeLayout layout = new RelativeLayout(activity);
			ImageView view = new ImageView(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(layoutParams);
			if (animation != null) {
				BitmapUtils.setBackground(view, animation);
				// Starting through post runs it later on the view's message queue instead of
				// during the layout setup.
				view.post(new Runnable() {
					public void run() {
						playAnimation(true);
					}
				});
			}

			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Translucent black (alpha 0x30) fills the screen, and the overlay is clickable and
			// focusable so touches land on it.
			layout.setBackgroundColor(0x30000000);
			layout.setFocusable(true);
			layout.setClickable(true);
			layout.addView(view);
			view.bringToFront();
		
			
			dialog = new Dialog(activity,
					android.R.style.Theme_Dialog);
			dialog.getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			dialog.setContentView(layout);
			WindowManager.LayoutParams activityAttrs = activity.getWindow()
					.getAttributes();
			WindowManager.LayoutParams dialogAttrs = dialog.getWindow()
					.getAttributes();
			// The dialog mirrors the activity's system UI visibility, switches to low profile when
			// the activity has no title, and copies the fullscreen flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				dialogAttrs.systemUiVisibility = activityAttrs.systemUiVisibility;
				if (activity.getWindow().hasFeature(
						Window.FEATURE_NO_TITLE)) {
					dialogAttrs.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
				}
				if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
						== WindowManager.LayoutParams.FLAG_FULLSCREEN) {
					dialogAttrs.flags = dialogAttrs.flags
							| WindowManager.LayoutParams.FLAG_FULLSCREEN;
				}
			} else {
				if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
						== WindowManager.LayoutParams.FLAG_FULLSCREEN) {
					dialogAttrs.flags = dialogAttrs.flags
							| WindowManager.LayoutParams.FLAG_FULLSCREEN;
				}
			}
			// The dialog window fills the screen so the overlay covers the whole activity.
			dialogAttrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
			dialogAttrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(dialogAttrs);
		}
		
		// A dialog that show() refuses is reported and dropped, so the next show builds a new one.
		try{
		dialog.show();
		}catch(Exception e){
			dialog=null;
			ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setException(e).send();
		}
	}

	public static void dismiss() {
		 
	     try{
          // Only a dialog that is still showing is dismissed; clearing it makes the next show()
          // build a new one.
          if(dialog!=null && dialog.isShowing()){
        	  dialog.dismiss();
        	  AnimationUtils.playAnimation(false);
        	  dialog=null;
          }
     }catch(Exception e){
     }

	}
	
	
}
