/*
 * Shows, hides and queries the Android soft keyboard through InputMethodManager, for a given view,
 * for an activity's focused view, or as a plain toggle.
 */
package net.dortero.tsp.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;


@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class KeyBoardUtils {

	/**
	 * Passing 0 as the show flags and HIDE_NOT_ALWAYS as the hide flags means a keyboard shown
	 * with SHOW_FORCED is not hidden by this toggle.
	 */
	public static void toggleSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	

	/**
	 * Waits time milliseconds on a java.util.Timer thread before asking for the keyboard;
	 * cancelling the timer inside the task ends that thread after its single run.
	 */
	public static void showSoftInput(final View view, long time) {
	
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				timer.cancel();
			}
		}, time);
	}

	public static boolean showSoftInput(View view) {

		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Returns false without asking the manager when the activity has no focused view.
	 */
	public static boolean showSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		
		if(view != null) {
			InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			return inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
		return false;
	}

	public static boolean hideSoftInput(View view) {
		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The view's window token tells the manager which window's keyboard to close; the
		// manager's boolean result is returned unchanged.
		return inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void hideSoftInput(Activity activity) {
		// Does nothing when no view has focus or when the input method is not active.
		if(activity.getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			
			if(inputManager.isActive()){	
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	public static boolean isActive(Context context) {

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	public static boolean isActive(InputMethodManager inputManager) {
		return inputManager.isActive();
	}
}
