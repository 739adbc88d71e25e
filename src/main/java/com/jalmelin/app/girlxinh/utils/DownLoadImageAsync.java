/*
 * Downloads images over HTTP on background tasks, saves each as a JPEG in a folder named after the
 * app on external storage, and has the media scanner index them. executeUrl handles one image: the
 * dialog opens in onPreExecute, the file is named by the current time, then scanned and announced
 * at once. executeUrls starts one task per URL, and those tasks share count, failed, path and one
 * dialog. Each finished group image sends count + failed to the handler, which closes the dialog
 * and scans all saved files once every image is done. Both modes read the instance-wide
 * isGroupPhoto flag.
 */
package com.jalmelin.app.girlxinh.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalmelin.app.girlxinh.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadImageAsync {
	private Context _context;
	private ProgressDialog dialog = null;
	private String msg = null;
	private DownLoader mDownLoader = null;
	private String appName;
	/**
	 * In a group, one more than the number of images saved so far; it also gives each saved file
	 * its bracket index and its slot in path.
	 */
	private int count;
	/**
	 * Number of URLs in the current group; zero until executeUrls runs.
	 */
	private int size;
	/**
	 * Group images that ended without a saved file.
	 */
	private int failed;
	private Calendar cal;
	private SimpleDateFormat sdf;
	private File directory; //save to storage
	/**
	 * One slot per group URL, filled in completion order.
	 */
	private String[] path;
	private boolean isGroupPhoto;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// count starts at 1 and successful saves advance it, failed advances for the rest; each
			// message carries count + failed as its image left them, so this fires once, after
			// every image in the group is done. With size 3, the third image makes it 4.
			if (msg.what > size) {
				dialog.dismiss();
				// path holds the count - 1 saved files, in its first slots
				if (count > 1) {
					Toast.makeText(_context, "Saved /" + appName + "/...", Toast.LENGTH_SHORT).show();
					
					MediaScannerConnection.scanFile(_context,
							Arrays.copyOf(path, count - 1), null,
							null);
				}
			}
			
		}
	};

	public DownLoadImageAsync(Context context) {
		_context = context;
		msg = "Downloading...";
		appName = _context.getResources().getString(R.string.app_name);
		count = 0;
		size = 0;
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		cal = Calendar.getInstance();
		// cal is captured once, so every group file from this instance shares one timestamp and
		// only the bracket index tells them apart. A single image takes the time of its save.
		sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.US);
		directory = new File(Environment.getExternalStorageDirectory().getPath() + "/" + appName);
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}

	private class DownLoader extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isGroupPhoto) {
				dialog.show();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				URL url = new URL(params[0]);
				HttpGet httpRequest = new HttpGet(url.toURI());
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// The body is buffered in memory before decoding; any exception above leaves
				// bitmap null, which onPostExecute reports as a network failure.
				BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
				// decodeStream yields null for data it cannot decode, which is also treated as a
				// failed download.
				bitmap = BitmapFactory.decodeStream(b_entity.getContent());
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Progress carries count as this download finishes, the number of saves completed plus
			// one, not this image's position in the list.
			if (isGroupPhoto && count > 0) {
				publishProgress(count);
			}
			return bitmap;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (isGroupPhoto && size > 0) {
				// With size 3 and count 2 this shows "Downloading...2//3".
				dialog.setMessage(msg + values[0] + "//" + size);
			}
		};

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					String fileName ;
					if (isGroupPhoto) {
						// The first completed save gets "[0]", the next "[1]", by completion order
						// rather than URL order.
						fileName = sdf.format(cal.getTime())+"["+(count -1)+"]"+".jpg";
					} else {
						fileName = sdf.format(Calendar.getInstance().getTime())+".jpg";
					}
					File file_path = new File(directory.getPath()+ "/"+ fileName);
					// The bitmap is recycled either way; a false result jumps to the catch, which
					// shows the storage message and counts a failure.
					if (!BitmapUtils.writeBitmapToFile(result, file_path)) {
						throw new IOException("Could not write " + file_path);
					}
					if (isGroupPhoto) {
						// Filling slot count - 1 before incrementing keeps saved paths packed from
						// index 0, which the handler's copyOf relies on.
						path[count - 1] = file_path.toString();
						count++;
						handler.sendEmptyMessage(count + failed);
					}
					if (!isGroupPhoto ) {
						MediaScannerConnection.scanFile(_context, new String[] {file_path.toString()}, null, null);
					}
					if (!isGroupPhoto) {
						Toast.makeText(_context, "Saved /" + appName + "/...", Toast.LENGTH_SHORT).show();	
					}
					
				} else {
					Toast.makeText(_context, "Download failed. Network error!!!", Toast.LENGTH_LONG).show();
					countFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(_context, R.string.messageStorageNotAvailable, Toast.LENGTH_LONG).show();
				countFailed();
			}
			// Group mode leaves the dialog to the handler, which closes it only after the last
			// image.
			if (!isGroupPhoto) {
				dialog.dismiss();
			}
		}
	}

	// A group image that is not saved still counts, so the dialog closes after the last one.
	private void countFailed() {
		if (isGroupPhoto) {
			failed++;
			handler.sendEmptyMessage(count + failed);
		}
	}

	public void executeUrls(ArrayList<String> imgsUrl) {
		isGroupPhoto = true;
		// Every group starts with no saves or failures; the handler waits for count + failed to
		// exceed size.
		count = 1;
		failed = 0;
		size = imgsUrl.size();
		path = new String[size];
		dialog.show();
		for (int i=0; i< imgsUrl.size(); i++) {
			mDownLoader = new DownLoader();
			mDownLoader.execute(imgsUrl.get(i));
		}
	}

	/**
	 * Group counters are not touched here; the dialog opens in onPreExecute and closes in
	 * onPostExecute.
	 */
	public void executeUrl(String imgUrl) {
		isGroupPhoto = false;
		mDownLoader = new DownLoader();
		mDownLoader.execute(imgUrl);
	}

}
