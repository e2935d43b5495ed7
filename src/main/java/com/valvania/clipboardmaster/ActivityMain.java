/*
 * Shows the stored clips as a list and turns taps on a row into requests to the ClipsBridge
 * service. The list is rebuilt from ClipDatabase on every resume and on every toggle of the star
 * filter. Each row gets three listeners: a click on the row, a click on its search button, and a
 * long press on the row. All three end in sendClip, which starts ClipsBridge with the clip's text,
 * tag, star and an action code. The add button opens ActivityEditor with no clip, and the toolbar
 * menu switches the star filter, offers backup or restore, or opens the settings.
 */
package com.valvania.clipboardmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The main screen: the stored clips, newest first. A tap edits a clip, a long press offers its
 * actions; both go through ClipsBridge.
 */
public class ActivityMain extends BaseActivity {

	/**
	 * Donations are a billing service that this build leaves out.
	 */
	public static boolean isDonated = false;

	/**
	 * Set by the floating dialog before onCreate; the dialog starts no background work.
	 */
	protected boolean isDialog = false;
	protected Toolbar toolbar;
	/**
	 * Kept so the anonymous listeners and the adapter can reach this activity as a Context.
	 */
	protected Context context;
	/**
	 * Null until the options menu has been created; updateStarIcon checks for that.
	 */
	protected MenuItem starItem;
	/**
	 * Chooses getStarredItems or getItems in showClips; only the star menu item flips it.
	 */
	protected boolean showStarred = false;
	private ListView clipList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in before super.onCreate because BaseActivity.onCreate looks up
		// my_toolbar in it; in the other order there would be no toolbar to find.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		context = this;
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		clipList = (ListView) findViewById(R.id.clip_list);

		// Only the full screen starts the background services; the dialog variant sets isDialog
		// first and skips this step.
		if (!isDialog)
			ClipboardUtils.init(this);

		findViewById(R.id.main_fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ActivityEditor.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than once in onCreate picks up clips that were added or edited
		// while the screen was away; this path always clears the text filter.
		showClips("");
	}

	/**
	 * Lists the clips containing filter, only the starred ones while the star filter is on.
	 */
	public void showClips(String filter) {
		ClipDatabase clipDatabase = ClipDatabase.getInstance(this);
		// A tag of -1 means any tag, so only the text filter and the star switch narrow the list.
		List<ClipItem> clips = showStarred ? clipDatabase.getStarredItems(filter, -1) : clipDatabase.getItems(filter, -1);
		clipList.setAdapter(new ArrayAdapter<ClipItem>(this, R.layout.clip_row, clips) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when the list offers one, so every view in it is set
				// again below, star and tag included, or it would keep the values of the clip it
				// showed before.
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.clip_row, parent, false);
				ClipItem item = getItem(position);
				((TextView) row.findViewById(R.id.clip_text)).setText(item.getText());
				((TextView) row.findViewById(R.id.clip_date)).setText(ClipboardUtils.formatDate(context, item.getDate()));
				((TextView) row.findViewById(R.id.clip_time)).setText(ClipboardUtils.formatTime(context, item.getDate()));
				((ImageView) row.findViewById(R.id.clip_star)).setImageResource(item.isStarred() ?
						R.drawable.ic_action_heart_red : R.drawable.ic_action_heart_empty);
				// A clip stored with tag 0 is drawn with the blue tag colour.
				row.findViewById(R.id.clip_tag).setBackgroundResource(item.tagColor != 0 ? item.tagColor : R.color.tag_blue);
				// The row and its search button go through the same binder, which picks the action
				// code from the view's class alone.
				bindClipClick(context, item, position, row);
				bindClipClick(context, item, position, row.findViewById(R.id.clip_search));
				bindClipActions(context, item, position, row);
				return row;
			}
		});
	}

	/**
	 * Sends the clip to ClipsBridge with an action code, with the extras ActivityEditor reads.
	 */
	protected void sendClip(Context context, ClipItem item, int actionCode) {
		// The tag colour travels under EXTRA_STREAM as an int, not a stream, so a reader must
		// fetch it with getIntExtra.
		context.startService(new Intent(context, ClipsBridge.class)
				.putExtra(Intent.EXTRA_TEXT, item.getText())
				.putExtra(Intent.EXTRA_STREAM, item.tagColor)
				.putExtra("com.valvania.clipboardmaster.isStarred", item.isStarred())
				.putExtra("com.valvania.clipboardmaster.actionCode", actionCode));
	}

	/**
	 * The row opens the clip in the editor (code 3); its search button searches the web (code 8).
	 */
	protected void bindClipClick(final Context context, final ClipItem item, final int position,
								 final View button) {
		// A RelativeLayout gets code 3 and any other view gets code 8, so the result depends only
		// on the class of the view passed in.
		final int actionCode = button instanceof RelativeLayout ? 3 : 8;
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendClip(context, item, actionCode);
			}
		});
	}

	/**
	 * A long press offers copy, share, edit, star and search.
	 */
	protected void bindClipActions(final Context context, final ClipItem item,
								   final int position, final View relativeLayout) {
		// The three arrays are parallel: the dialog's which index selects the label, the icon and
		// the code at the same position, so an entry added to one must be added to all three. For
		// example, the fourth entry, star, sends code 4, which BridgeTest shows flipping the
		// stored star.
		final int[] actionCodes = {1, 2, 3, 4, 8};
		final String[] labels = {getString(R.string.action_copy), getString(R.string.action_share),
				getString(R.string.action_edit), getString(R.string.action_star), getString(R.string.action_search)};
		final Integer[] icons = {android.R.drawable.ic_menu_save, android.R.drawable.ic_menu_share,
				android.R.drawable.ic_menu_edit, R.drawable.ic_action_heart_red, android.R.drawable.ic_menu_search};
		relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle(ClipboardUtils.truncate(item.getText()))
						.setAdapter(new IconArrayAdapter(context, labels, icons), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendClip(context, item, actionCodes[which]);
							}
						}).show();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
	}

	protected void updateStarIcon() {
		// The filter can change before the menu exists, so the icon is set only once starItem is
		// known.
		if (starItem != null)
			starItem.setIcon(showStarred ? R.drawable.ic_action_heart_red : R.drawable.ic_action_heart_empty_white);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		starItem = menu.findItem(R.id.action_star);
		// Run after inflation so that a filter state set before the menu existed is shown.
		updateStarIcon();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_star:
				// Toggling also drops any text filter, because the list is reloaded with an empty
				// filter.
				showStarred = !showStarred;
				updateStarIcon();
				showClips("");
				break;
			case R.id.action_web_storage:
				new AlertDialog.Builder(this)
						.setTitle(R.string.action_web_storage)
						.setItems(new String[]{getString(R.string.action_backup), getString(R.string.action_restore)},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the index in the two-item list: 0 starts a
										// backup and 1 a restore.
										new DriveBackupManager(context, ActivityMain.this).startBackupOrRestore(which == 0);
									}
								}).show();
				break;
			case R.id.action_settings:
				startActivity(new Intent(this, ActivitySettings.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
