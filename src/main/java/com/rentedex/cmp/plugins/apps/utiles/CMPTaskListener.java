/*
 * Callback contract with start, success, progress and error hooks, each receiving a message of
 * type T.
 */
package com.rentedex.cmp.plugins.apps.utiles;

public interface CMPTaskListener<T> {
	void onStart(T message);
	
	void onSucess(T message);
	
	void onProgrss(T message);
	
	void onError(T message);
}
