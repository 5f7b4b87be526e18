package com.dralaro.services;

/**
 * Called when the signed-in user or the user's info changed.
 */
public interface IRegistSuccess {
	void userInfoChange();
}
