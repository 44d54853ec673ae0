/*
 * Collects a report's fields in one JSONObject through chained setters, each of which returns
 * this. send() logs it once it is built. The type is fixed at construction and picks the log
 * level.
 */
package com.ironsource.mobilcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a report of the ad network. send() writes it as one JSON line through Logger: the
 * network's report endpoint is not part of this library.
 */
final class ErrorReporter {

	private final ReportConstants.ReportType type;
	private final JSONObject report = new JSONObject();

	private ErrorReporter(ReportConstants.ReportType type) {
		this.type = type;
		put("type", type.name());
	}

	static ErrorReporter report(ReportConstants.ReportType type) {
		return new ErrorReporter(type);
	}

	/**
	 * A JSONException, such as one from a null key, is logged and dropped, so a chain of setters
	 * never breaks. A later put under the same key replaces the earlier value.
	 */
	private ErrorReporter put(String key, Object value) {
		try {
			report.put(key, value);
		} catch (JSONException e) {
			Logger.log("ErrorReporter | " + e, 3);
		}
		return this;
	}

	ErrorReporter setException(Throwable e) {
		return put("exception", String.valueOf(e));
	}

	ErrorReporter setMessage(String message) {
		return put("message", message);
	}

	ErrorReporter setUnit(String unit, String placement) {
		return put("unit", unit).put("placement", placement);
	}

	ErrorReporter addExtra(String key, String value) {
		return put(key, value);
	}

	ErrorReporter addLongExtra(String key, long value) {
		return put(key, value);
	}

	/**
	 * Shares the "action" key with setAction, so whichever is called last wins.
	 */
	ErrorReporter setActionName(String name) {
		return put("action", name);
	}

	ErrorReporter setAction(ReportConstants.ReportAction action) {
		return put("action", action.name());
	}

	ErrorReporter setOffers(JSONArray offers) {
		return put("offers", offers);
	}

	ErrorReporter setOffer(JSONObject offer) {
		return put("offer", offer);
	}

	void send() {
		// Error reports log at level 3 (error); all others log at 55 (debug).
		Logger.log("report " + report, type == ReportConstants.ReportType.REPORT_TYPE_ERROR ? 3 : 55);
	}
}
