/*
 * Builder collects the crop switch, aspect, output size, save folder and dialog texts. setCallBack
 * then adds a UI-less PickFragment and either shows a camera/album chooser or goes straight to the
 * album. The fragment launches the picker, turns the result into a Bitmap, optionally crops and
 * scales it, and writes it as a JPEG. Through finish, it removes itself before calling the
 * callback. Builder and callback reach the fragment as plain fields.
 */
package com.bradaza.gcframework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks a picture from the camera or the album, crops it to the set aspect (centred), scales it
 * to the set output size and saves it as JPEG under the crop path; the callback gets the file
 * path, or null when nothing was picked.
 */
public class GCAvatarUtil {

	public interface CallBack {
		void callback(String path);
	}

	public static class Builder {
		private final FragmentActivity activity;
		private boolean crop;
		private String cropSavePath;
		private boolean showDialog = true;
		/**
		 * Defaults are a square aspect and a 256 by 256 output.
		 */
		private int aspectX = 1, aspectY = 1, outputX = 256, outputY = 256;
		private String cameraText = "Camera", albumText = "Album", cancelText = "Cancel";

		public Builder(FragmentActivity activity) {
			this.activity = activity;
		}

		public Builder setCrop(boolean crop) {
			this.crop = crop;
			return this;
		}

		public Builder setStatusBarColor(int color) {
			return this;
		}

		public Builder setCropSavePath(String path) {
			this.cropSavePath = path;
			return this;
		}

		public Builder setShowDialog(boolean showDialog) {
			this.showDialog = showDialog;
			return this;
		}

		public Builder setAspect(int x, int y) {
			aspectX = x;
			aspectY = y;
			return this;
		}

		public Builder setOutputSize(int x, int y) {
			outputX = x;
			outputY = y;
			return this;
		}

		public Builder setDialogTexts(String camera, String album, String cancel) {
			cameraText = camera;
			albumText = album;
			cancelText = cancel;
			return this;
		}

		/** Sets the callback and starts picking. */
		public void setCallBack(final CallBack callBack) {
			final PickFragment fragment = new PickFragment();
			fragment.builder = this;
			fragment.callBack = callBack;
			// commitNow attaches the fragment at once, so it can start an activity for result
			// within this same call.
			activity.getSupportFragmentManager().beginTransaction().add(fragment, "GCAvatarUtil").commitNow();
			// Without the dialog, the album is opened directly.
			if (!showDialog) {
				fragment.pick(false);
				return;
			}
			new AlertDialog.Builder(activity)
					.setItems(new String[]{cameraText, albumText}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera and item 1 the album, matching the array order.
							fragment.pick(which == 0);
						}
					})
					.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel removes the fragment and reports a null path.
							fragment.finish(null);
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	public static class PickFragment extends Fragment {
		/**
		 * The two request codes tell onActivityResult whether to read a camera Bitmap or decode an
		 * album Uri.
		 */
		private static final int REQUEST_CAMERA = 0x61, REQUEST_ALBUM = 0x62;
		Builder builder;
		CallBack callBack;

		void pick(boolean camera) {
			Intent intent = camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					: new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, camera ? REQUEST_CAMERA : REQUEST_ALBUM);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			String path = null;
			// A cancelled picker, missing data, or any decode or save error all end with a null
			// path, and finish runs in every case so the fragment is removed.
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					// The camera result is read as the Bitmap in the "data" extra; the album
					// result is a content Uri that is decoded.
					path = save(requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data") : decode(data.getData()));
				} catch (Exception e) {
					GCLogUtil.e(e);
				}
			}
			finish(path);
		}

		private Bitmap decode(Uri uri) throws Exception {
			try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}

		private String save(Bitmap bitmap) throws Exception {
			// BitmapFactory gives null for data it cannot decode, and that is reported as no
			// picture.
			if (bitmap == null) {
				return null;
			}
			if (builder.crop) {
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				// Largest centred box of the set aspect: its width is capped by the full width and
				// by the height times the aspect ratio, using integer division. Example: 400x300
				// at 1:1 gives cw=300, ch=300 starting at x=50, y=0. 1000x1000 at 16:9 gives
				// cw=1000, ch=562 starting at y=219.
				int cw = Math.min(w, h * builder.aspectX / builder.aspectY);
				int ch = cw * builder.aspectY / builder.aspectX;
				bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
				// The crop is scaled to exactly outputX by outputY with filtering.
				bitmap = Bitmap.createScaledBitmap(bitmap, builder.outputX, builder.outputY, true);
			}
			// Without crop, the picture is saved at its full size. mkdirs makes the folder if it
			// is missing.
			File dir = new File(builder.cropSavePath);
			dir.mkdirs();
			// A timestamped name makes each save a new file.
			File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return file.getAbsolutePath();
		}

		void finish(String path) {
			// commitAllowingStateLoss avoids the exception a plain commit throws once the activity
			// has saved its state.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			callBack.callback(path);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained, so the builder and callback fields stay set when a configuration change
			// recreates the activity.
			setRetainInstance(true);
		}
	}
}
