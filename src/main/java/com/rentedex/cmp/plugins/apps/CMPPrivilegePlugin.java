/*
 * Cordova plugin for writePrivilege. It stores the first argument object in the static
 * CMPPrivilegeManager.jsonObject and answers success; an empty argument list gets error 200
 * instead. Every other action is passed to CordovaPlugin.execute, and its result is returned.
 */
package com.rentedex.cmp.plugins.apps;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.manager.CMPPrivilegeManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPPrivilegePlugin extends CordovaPlugin {
	
	private static String C_sCMPPrivilegePlugin_WritePrivilege = "writePrivilege";
	
	@Override
	public boolean execute(final String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		if(C_sCMPPrivilegePlugin_WritePrivilege.equals(action)) {
			// Error 200 is sent only when no arguments are passed at all. A first argument that is
			// not an object still passes this check.
			if(args.length() < 1) {
				callbackContext.error(CMPToJsErrorEntityUtile.creatError(200, "传递参数不对", "方法体中没有传递参数"));
			} else {
				JSONObject jsonObject = args.optJSONObject(0);
				// optJSONObject yields null for a non-object first argument, and that null is what
				// gets stored.
				CMPPrivilegeManager.jsonObject = jsonObject;
				callbackContext.success();
			}
		} else {
			// The base CordovaPlugin implementation returns false, so Cordova reports any other
			// action as unknown.
			result = super.execute(action, args, callbackContext);
		}
		return result;
	}
}
