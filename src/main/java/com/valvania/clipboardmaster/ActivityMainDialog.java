/*
 * A dialog-style ActivityMain. isDialog is set before the parent's creation, setContentView swaps
 * the main layout for the dialog layout, and main_view is narrowed to 320dp on small screens. Clip
 * clicks are rebound to start the ClipsBridge service with the clip's text, tag, starred flag and
 * an action code. The toolbar navigation icon restarts the full ActivityMain in a cleared task.
 */
package com.valvania.clipboardmaster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class ActivityMainDialog extends ActivityMain {

	private String logTag = "ActivityMainDialog";
	private boolean debugLog = false;

	/**
	 * Uses the system display density and truncates toward zero. For example, 320dp at density
	 * 2.75 gives 880px.
	 */
	private int dpToPx(int dp){
			float px = dp * Resources.getSystem().getDisplayMetrics().density;
			return (int)px;
	}

	/**
	 * Row views that are RelativeLayouts send action code 1 and then move this task to the back.
	 * Any other view sends action code 8 and leaves the dialog in front. Both forward the same
	 * clip fields.
	 */
	@Override
	protected void bindClipClick(final Context context, final ClipItem item, final int position,
							 final View button) {
		/*
			Sends the clip to be handled by ClipsBridge when the view is clicked
		*/

		if (button instanceof RelativeLayout) {
			if (debugLog) Log.e(logTag, "button instanceof RelativeLayout");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, ClipsBridge.class)
							.putExtra(Intent.EXTRA_TEXT, item.getText())
							.putExtra(Intent.EXTRA_STREAM, item.tagColor)
							.putExtra("com.valvania.clipboardmaster.isStarred", item.isStarred())
							.putExtra("com.valvania.clipboardmaster.actionCode", 1);
					context.startService(i);
					moveTaskToBack(true);
				}
			});
		}
		else {
			if (debugLog) Log.e(logTag, "button != TextView");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(context, ClipsBridge.class)
							.putExtra(Intent.EXTRA_TEXT, item.getText())
							.putExtra(Intent.EXTRA_STREAM, item.tagColor)
							.putExtra("com.valvania.clipboardmaster.isStarred", item.isStarred())
							.putExtra("com.valvania.clipboardmaster.actionCode", 8);
					context.startService(i);
				}
			});
		}
	}

	@Override
	protected void bindClipActions(final Context context, final ClipItem item,
									  final int position, final View relativeLayout) {

		super.bindClipActions(context, item, position, relativeLayout);

	}

	public int getWidthDp(Context context){
		DisplayMetrics displayMetrics =  new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay()
				.getMetrics(displayMetrics);
		// widthPixels divided by the float density is rounded to whole dp. For example, 1080px at
		// density 2.625 gives 411dp, just above the 400dp threshold used in setContentView.
		int widthDp = Math.round(displayMetrics.widthPixels/displayMetrics.density);
		return widthDp;
	}

	@Override
	protected void updateStarIcon() {
		// The icon chosen here follows showStarred and replaces whatever icon the parent set.
		super.updateStarIcon();

		if (starItem!= null){
			if (showStarred) {
				starItem.setIcon(R.drawable.ic_action_heart_red);
			} else {
				starItem.setIcon(R.drawable.ic_action_heart_empty_white);
			}
		}
	}

	public int getHeightDp(Context context){
		DisplayMetrics displayMetrics =  new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay()
				.getMetrics(displayMetrics);
		int heightDp = Math.round(displayMetrics.heightPixels/displayMetrics.density);
		return heightDp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate so the flag is already true during the parent's
		// creation.
		isDialog = true;
		super.onCreate(savedInstanceState);
		findViewById(R.id.main_fab).setVisibility(View.GONE);

		toolbar.setNavigationIcon(R.drawable.floating_dialog_icon);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent mainIntent = new Intent(context, ActivityMain.class);
					// NEW_TASK combined with CLEAR_TASK clears the existing task before
					// ActivityMain starts, so the full screen opens in a fresh task.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mainIntent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean parentMenu = super.onCreateOptionsMenu(menu);
		MenuItem webStorageItem = menu.findItem(R.id.action_web_storage);
		webStorageItem.setVisible(false);
		return parentMenu;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setContentView(int layoutResID) {
		switch (layoutResID){
			case R.layout.activity_main:
				super.setContentView(R.layout.activity_main_dialog);
				break;
			default:
				super.setContentView(layoutResID);
				break;
		}

		if (debugLog) {
			Log.e(logTag, "width-dp:" + getWidthDp(this));
			Log.e(logTag, "height-dp:" + getHeightDp(this));
		}

		// Either dimension at or below 400dp pins main_view to 320dp wide at full height. The
		// check runs on every setContentView call, so any layout passed here on a small screen
		// must contain main_view.
		if ((getWidthDp(this) <= 400) || (getHeightDp(this) <= 400)) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(320), FrameLayout.LayoutParams.MATCH_PARENT);
			findViewById(R.id.main_view).setLayoutParams(params);
		}
	}

}
