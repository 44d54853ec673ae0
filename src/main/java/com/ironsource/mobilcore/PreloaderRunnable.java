/*
 * Loads the preloader animation into the shared AnimationUtils.animation field. It first extracts
 * the bundled fallback; if that fails it accepts any files already present in the preloader
 * directory. When either holds, it loads the frames at 10 fps and sets them to loop; load
 * exceptions and out-of-memory errors are reported and leave the field unchanged.
 */
package com.ironsource.mobilcore;

import java.io.File;
import java.util.List;

final class PreloaderRunnable implements Runnable {

	@Override
	public final void run() {

		boolean success = AnimationUtils.extractFallback("preloader.zip");
		if (!success) {
			List<File> list = AnimationUtils.listFilesRecursive(new File(MobileCore.getContext()
					.getFilesDir().getPath() + "/preloader/"));
			// Success here means the directory listing returned at least one file.
			success = !(list == null || list.size() == 0);
		}
		if (success) {
			try {
				AnimationUtils.animation = AnimationUtils.loadAnimation(
						 MobileCore.getContext()
								.getFilesDir().getPath() + "/preloader/", 10);
				AnimationUtils.animation.setOneShot(false);
			}catch (Exception ex) {
				ErrorReporter
						.report(ReportConstants.ReportType.REPORT_TYPE_ERROR)
						.setException(ex).send();
			}catch(java.lang.OutOfMemoryError e){
				ErrorReporter.report(ReportConstants.ReportType.REPORT_TYPE_ERROR).setMessage("Out of memory - preloader").send();
			}
		}
	}

}
