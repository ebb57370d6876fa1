/*
 * Callback that receives an integer code together with a parsed JSON object.
 */
package com.dortetix.freereader.interfac;

import org.json.JSONObject;

public interface RequestCallbackInterface {
	void requestCode(int code, JSONObject jsonObject);
}
