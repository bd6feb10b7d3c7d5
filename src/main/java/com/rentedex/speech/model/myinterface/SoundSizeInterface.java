/*
 * Single-method callback given two ints and a JSONObject per call.
 */
package com.rentedex.speech.model.myinterface;

import org.json.JSONObject;

public interface SoundSizeInterface {


    public void soundzise(int beginorderndcount, int eachsecond, JSONObject data);
}
