/*
 * Shows a full-screen, non-cancellable dialog that cycles through splash images listed in the
 * global logo config, then calls a completion callback. show reads the logo list and opens the
 * dialog over the given activity with a single ImageView. It decodes each logo from assets along
 * with its display time and steps through the images with delayed Handler posts. logoQueue,
 * logoDurations and logoIndex are instance state shared by show, loadLogos and the posted
 * runnable, so the singleton runs one sequence at a time. Closing the dialog when the sequence
 * ends is left to callers through dismiss.
 */
package com.bradaza.gcframework.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradaza.gcframework.config.FrameworkConstants;
import com.bradaza.gcframework.global.GCGlobalConfig;
import com.bradaza.gcframework.utils.GCLogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GcSplashHelper {

	private ImageView logoView;
	private Activity activity;
	private int viewId;
	
	/**
	 * Created lazily with no locking.
	 */
	protected static GcSplashHelper instance = null;
	
	public static GcSplashHelper getInstance()
	{
		if(instance == null)
		{
			instance = new GcSplashHelper();

		}

		
		return instance;
	}
	
	public void show(Activity activity, final GcSplashCompleteCallback completeCallback)
	{
		List<JsonObject> logoList = new ArrayList<JsonObject>();
		
		JsonArray logoArray = GCGlobalConfig.getInstance().getLogoArray();
		if(logoArray != null)
		{
			for(int i = 0; i < logoArray.size(); i++)
			{
				logoList.add(logoArray.get(i).getAsJsonObject());
			}
		}
		
		// The logo list is read before this check, but a missing or finishing activity ends the
		// splash at once through the callback, with no dialog.
		if(activity == null || activity.isFinishing())
		{
			completeCallback.onFinished();
			return;
		}
		
		logoIndex = 0;
		this.activity = activity;
		// A fresh dialog replaces any earlier one in the field, so dismiss reaches only the
		// latest.
		dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
		
		try
		{
			// If the dialog cannot be shown, the callback still fires so the caller is not left
			// waiting.
			dialog.show();
		}
		catch(Exception e)
		{
			completeCallback.onFinished();
			GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
			return;
		}
		
		dialog.setCancelable(false);
		dialog.setOwnerActivity(activity);
		
		Window win = dialog.getWindow();
		win.setContentView(createContentView(this.activity));
		// viewId is set by createContentView in the previous line, so that call must come first.
		logoView = win.findViewById(viewId);
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// loadLogos rebuilds logoDurations on each call, pairing each decoded image with its
		// display time.
		logoQueue = loadLogos(activity, logoList, dm.widthPixels, dm.heightPixels);
		// With no decodable logo the callback fires at once and the dialog stays open until
		// dismiss.
		if(logoQueue.isEmpty())
		{
			completeCallback.onFinished();
		}
		else
		{			
			// new Handler() binds to the calling thread's Looper, so show must run on a thread
			// that has one, normally the main thread.
			logoView.setImageBitmap(logoQueue.poll());
			// logoIndex indexes logoDurations. The first logo stays for logoDurations[0], then each
			// step advances the index, shows the next image and waits that image's duration.
			new Handler().postDelayed(new Runnable() 
			{
				public void run() 
				{
					++logoIndex;
					if(logoQueue.isEmpty()) 
					{
						completeCallback.onFinished();
					}
					else 
					{	
						logoView.setImageBitmap(logoQueue.poll());
						// Example: durations of 2000 and 3000 ms show the first image for 2 s and
						// the second for 3 s; then logoIndex reaches 2, the queue is empty and
						// onFinished runs.
						new Handler().postDelayed(this, logoDurations.get(logoIndex));
					} 
				} 
		   }, logoDurations.get(logoIndex));
		}
	}
	
	private Queue<Bitmap> logoQueue;
	private List<Long> logoDurations;
	int logoIndex = 0;
	
	/**
	 * Each entry needs "logoName", an asset path, and "logoTime" in seconds, so a logoTime of 3
	 * becomes 3000 ms; entries that throw are logged and skipped.
	 */
	private Queue<Bitmap> loadLogos(Context context, List<JsonObject> logoList, int width, int height)
	{
		Queue<Bitmap> tempQueue = new LinkedList<Bitmap>();
		logoDurations = new ArrayList<Long>();
		for(int i = 0; i < logoList.size(); i++)
		{
			try
			{
				InputStream is = context.getAssets().open(logoList.get(i).get("logoName").getAsString());
				Bitmap bitmapTemp = BitmapFactory.decodeStream(is);
				is.close();
				logoDurations.add(Long.valueOf(logoList.get(i).get("logoTime").getAsInt()) * 1000);
				// Scaling to the bitmap's own width and height yields a same-sized bitmap.
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmapTemp, bitmapTemp.getWidth(), bitmapTemp.getHeight(), true);
				tempQueue.add(bitmap);
			}
			catch(IOException e)
			{
				GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
			}
			catch(Exception e)
			{
				GCLogUtil.e(new Object[]{FrameworkConstants.frameworkName, e});
			}
		}
		
		return tempQueue;
	}
	
	private AlertDialog dialog;
	public void dismiss()
	{
		// Does nothing if show never created a dialog.
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	@SuppressLint("ResourceType") 
	private  LinearLayout createContentView(Activity ac)
	{
		LinearLayout layout = new LinearLayout(ac);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		ImageView v = new ImageView(ac);
		// generateViewId returns an id that does not clash with resource ids; this call needs API
		// 17 or later.
		viewId = View.generateViewId();
		
		v.setId(viewId); 
		
		v.setLayoutParams(layoutParams);
		layout.addView(v);
		
		return layout;
	}
	
	public static interface GcSplashCompleteCallback
	{
		void onFinished();
	}
}
