/*
 * Fragment counterpart of BaseActivity's helpers, with the same request keys and the same
 * connectivity, storage, toast, dialog and transition methods. Each of them works through
 * getActivity(), so the fragment must be attached when it is called, since getActivity() returns
 * null once the fragment is detached. Unlike the activity, it has no ads, analytics or exit
 * handling. Its only lifecycle work is pausing and resuming Glide image requests with the
 * fragment's own onPause and onResume.
 */
package com.jalmelin.app.girlxinh.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.jalmelin.app.girlxinh.R;
import com.jalmelin.app.girlxinh.utils.JSONParser;
import com.bumptech.glide.Glide;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {
	
	protected JSONParser jsonParser = null;

	public static final String GET_ITEM_BY_PAGE = "http://images.example/getItemsByPage";

	public static final String POST = "POST";
	public static final String PAGE = "page";
	public static final String DATA = "data";
	public static final String IMAGE = "image";
	public static final String ID = "id";
	public static final String ID_IN_WEB = "id_in_web";
	public static final String NUM_PHOTO = "num_photo";
	public static final String TITLE = "title";
	public static final String IMAGES = "images";

	public static final String PREFIX_URL = "http://images.example/images/1/";

	/**
	 * Starts the intent from the host activity with the slide transition; a null isFinish throws
	 * NullPointerException when unboxed.
	 */
	public void changeActivity(Intent intent, Boolean isFinish) {
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		if (isFinish) {
			getActivity().finish();
		}
	}

	protected void showToast(String text, boolean isLengthShort) {
		Toast.makeText(getActivity(), text, isLengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @return is Connected to internet or not
	 */
	protected boolean isNetworkAvailable() {
		boolean result = false;
		// Same order as the activity version: the permission check first, then an active network
		// that reports connected.
		int permissionCheck = getActivity().checkCallingOrSelfPermission(Manifest.permission.INTERNET);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Display Alert dialog
	 * 
	 * @param cancelable
	 * @param message
	 */
	protected void showAlertDialog(final boolean cancelable, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(message);
		alert.setCancelable(cancelable);
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A non-cancelable dialog finishes the whole host activity, not just this
				// fragment.
				if (cancelable) {
					dialog.dismiss();
				} else {
					getActivity().finish();
				}
			}
		});
		alert.create().show();
	}

	protected boolean isExternalStorageAvailable() {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			result = true;
		}
		return result;
	}

	@Override
	public void onPause() {
		// Glide.with(this) scopes the requests to this fragment, so loads stop while it is paused
		// and resume with it.
		Glide.with(this).pauseRequests();
		super.onPause();
	}

	@Override
	public void onResume() {
		Glide.with(this).resumeRequests();
		super.onResume();
	}

}
