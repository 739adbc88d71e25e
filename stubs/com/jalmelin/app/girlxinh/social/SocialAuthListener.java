// Part of the stand-in for the social sign-in and upload service.
package com.jalmelin.app.girlxinh.social;

public interface SocialAuthListener<T> {
	void onExecute(T t);

	void onError(SocialAuthError e);
}
