/*
 * The types and actions whose names ErrorReporter writes into each report.
 */
package com.ironsource.mobilcore;

final class ReportConstants {

	enum ReportType {
		REPORT_TYPE_ERROR, REPORT_TYPE_RES
	}

	enum ReportAction {
		REPORT_ACTION_IMPRESSION, REPORT_ACTION_CLICK, REPORT_ACTION_QUIT
	}
}
