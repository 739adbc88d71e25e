// Part of the stand-in for the social sign-in and upload service.
package com.jalmelin.app.girlxinh.social;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
