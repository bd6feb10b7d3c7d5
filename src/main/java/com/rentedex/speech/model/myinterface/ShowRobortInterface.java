/*
 * Single-method callback that is handed one boolean show flag.
 */
package com.rentedex.speech.model.myinterface;

public interface ShowRobortInterface {


    public void show(boolean show);
}
