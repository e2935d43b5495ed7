/*
 * Edits one clip handed in by the launching intent, which carries the text, a tag color and a
 * starred flag. onCreate reads these into the text box, the five tag views and the star menu item,
 * and the user can then change them. The fields tagColor and starred are the shared state: the tag
 * listeners and the star toggle write them, and saveClip reads them when it passes both the
 * original and the edited text to ClipDatabase. Every save, copy or back press ends in
 * finishWithMessage, which closes the database obtained in onCreate. The soft keyboard is forced
 * open on focus and hidden on save, pause and destroy.
 */
package com.valvania.clipboardmaster;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityEditor extends BaseActivity {

	private String logTag = "ActivityEditor";
	private boolean debugLog = false;

	private InputMethodManager inputMethod;

	/**
	 * The text the clip had when the editor opened. Typing never changes it, and saveClip passes
	 * it next to the edited text read from editText.
	 */
	private String clipText;
	/**
	 * Holds a color resource id, not a color value. After onCreate it is always one of the five
	 * tag ids.
	 */
	private int tagColor;
	/**
	 * Sent to the database as 1 when starred and -1 otherwise.
	 */
	private boolean starred;
	private EditText editText;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why updateStarIcon checks it before use.
	 */
	private MenuItem starItem;

	private ClipDatabase clipStore;

	private Toolbar toolbar;

	// Variables for colored tags
	private TextView tagBlue;
	private TextView tagYellow;
	private TextView tagPurple;
	private TextView tagRed;
	private TextView tagGreen;

	@Override
    public void onBackPressed() {
        finishWithMessage(getString(R.string.action_cancel));
    }

	/**
	 * The back press and both saveClip branches all end here. It closes clipStore before
	 * finishing. From Lollipop on it uses finishAndRemoveTask so the editor's task also leaves the
	 * recents list.
	 */
	private void finishWithMessage(String toastMessage) {
		Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

		clipStore.close();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		    finish();
		else
		    finishAndRemoveTask();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		super.setContentView(R.layout.activity_editor);
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		clipText = i.getStringExtra(Intent.EXTRA_TEXT);
		// The tag color arrives as a resource id in EXTRA_STREAM. When the extra is missing it
		// defaults to blue.
		tagColor = i.getIntExtra(Intent.EXTRA_STREAM, R.color.tag_blue);
		starred = i.getBooleanExtra("com.valvania.clipboardmaster.isStarred", false);

		// An absent text becomes empty, so the isEmpty and truncate calls below always receive a
		// non-null string.
		if (clipText == null || clipText.equals(""))
			clipText = "";

		editText = (EditText) findViewById(R.id.edit_text);
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);

		editText.setText(clipText);

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// get the inputMethod
				if (hasFocus) {
					inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});

		clipStore = ClipDatabase.getInstance(this);

		// This runs after setText, so text shared from another app still shows in the editor.
		// clipText, however, becomes empty, so saveClip receives an empty original and the title
		// takes the empty-text branch.
		if (Intent.ACTION_SEND.equals(i.getAction())
				&& "text/plain".equals(i.getType())) {
			clipText = "";
		}
		
		String title = getString(R.string.title_activity_activity_editor);
		if (clipText.isEmpty())
			title = getString(R.string.title_activity_editor);

		toolbar.setLogo(R.drawable.ic_action_edit_white);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setTitle(title);
		
		// Task descriptions exist only from Lollipop on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The recents entry label is the title plus a shortened clipText, shown with the white
			// edit icon and the primary color.
			setTaskDescription(new ActivityManager.TaskDescription(
					title + ": " + ClipboardUtils.truncate(clipText, 4), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action_edit_white), getResources().getColor(R.color.primary)));
		}

		tagBlue = (TextView) findViewById(R.id.activity_editor_tag_blue);

		// Colored tags listeners
		tagBlue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tag listener sets tagColor and moves the check mark, so exactly one of the
				// five views shows it. The listeners refer to views assigned further down, which
				// works because clicks only arrive after onCreate has assigned all five.
				tagColor = R.color.tag_blue;
				tagBlue.setText("\u2714");
				tagYellow.setText("");
				tagPurple.setText("");
				tagRed.setText("");
				tagGreen.setText("");
			}
		});

		tagYellow = (TextView) findViewById(R.id.activity_editor_tag_yellow);
		tagYellow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagColor = R.color.tag_yellow;
				tagBlue.setText("");
				tagYellow.setText("\u2714");
				tagPurple.setText("");
				tagRed.setText("");
				tagGreen.setText("");
			}
		});

		tagPurple = (TextView) findViewById(R.id.activity_editor_tag_purple);
		tagPurple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagColor = R.color.tag_purple;
				tagBlue.setText("");
				tagYellow.setText("");
				tagPurple.setText("\u2714");
				tagRed.setText("");
				tagGreen.setText("");
			}
		});

		tagRed = (TextView) findViewById(R.id.activity_editor_tag_red);
		tagRed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagColor = R.color.tag_red;
				tagBlue.setText("");
				tagYellow.setText("");
				tagPurple.setText("");
				tagRed.setText("\u2714");
				tagGreen.setText("");
			}
		});

		tagGreen = (TextView) findViewById(R.id.activity_editor_tag_green);
		tagGreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagColor = R.color.tag_green;
				tagBlue.setText("");
				tagYellow.setText("");
				tagPurple.setText("");
				tagRed.setText("");
				tagGreen.setText("\u2714");
			}
		});

		if (debugLog)
			Log.e(logTag, "tag:" + tagColor);

		// This marks the incoming tag. Any id that is not one of the five falls to default, which
		// shows blue and rewrites tagColor. For example, an extra holding an unrelated resource id
		// is saved as blue.
		switch (tagColor) {
			case R.color.tag_blue:
				tagBlue.setText("\u2714");
				tagColor = R.color.tag_blue;
				if (debugLog)
					Log.e(logTag, "tag_blue");
				break;

			case R.color.tag_yellow:
				tagYellow.setText("\u2714");
				tagColor = R.color.tag_yellow;
				if (debugLog)
					Log.e(logTag, "tag_yellow");
				break;

			case R.color.tag_purple:
				tagPurple.setText("\u2714");
				tagColor = R.color.tag_purple;
				if (debugLog)
					Log.e(logTag, "tag_purple");
				break;

			case R.color.tag_red:
				tagRed.setText("\u2714");
				tagColor = R.color.tag_red;
				break;

			case R.color.tag_green:
				tagGreen.setText("\u2714");
				tagColor = R.color.tag_green;
				break;

			default:
				tagBlue.setText("\u2714");
				tagColor = R.color.tag_blue;
				break;
		}
	}

	/**
	 * Hides the keyboard and then writes through clipStore before building the toast, so an
	 * emptied text is still passed to the database even though the toast says cancel. In copy mode
	 * the toast quotes the new text, cut to 50 characters plus "..." when it is longer. For
	 * example, 60 characters become the first 50 followed by "...".
	 */
	private void saveClip(boolean copyOnly) {
		inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethod != null)
			inputMethod.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		String message;
		String newText = editText.getText().toString();

		if (copyOnly) {
			clipStore.copyClip(clipText, newText, starred ? 1 : -1, tagColor);
			if (newText != null && !newText.isEmpty()) {
				// Copied
				if (newText.length() > 50)
					newText = newText.substring(0, 50) + "...";
				message = getString(R.string.toast_copied, newText + "\n");
			} else {
				message = getString(R.string.action_cancel);
			}
		} else {
			clipStore.saveClip(clipText, newText, starred ? 1 : -1, tagColor);
			if (newText != null && !newText.isEmpty()) {
				// Saved
				if (newText.length() > 50)
					newText = newText.substring(0, 50) + "...";
				message = getString(R.string.toast_saved);
			} else {
				message = getString(R.string.action_cancel);
			}
		}
		finishWithMessage(message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_editor, menu);
		// starItem is captured here so that later star toggles can swap its icon. updateStarIcon
		// is called at once because onResume may have run before the menu existed.
		starItem = menu.findItem(R.id.action_star);
		updateStarIcon();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethod != null)
			inputMethod.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_star:
			// This changes only the field and the icon. The star is stored only when the clip is
			// saved or copied.
			starred = !starred;
			updateStarIcon();
			break;

		case R.id.action_copy:
			// copying also saves the clip
			saveClip(true);
			break;
		case R.id.action_save:
			saveClip(false);
			break;
		case R.id.action_share:
			shareClip();
			break;
		}

		// Every case falls through to the superclass result instead of returning true itself.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethod != null)
			inputMethod.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting focus can fire the focus listener, which forces the soft keyboard open.
		editText.requestFocus();
		updateStarIcon();
	}

	/**
	 * Empty text only shows a toast. Otherwise the edited text goes to the ClipsBridge service
	 * with action code 2, and the editor stays open.
	 */
	private void shareClip() {
		String newText = editText.getText().toString();
		if (newText.isEmpty()) {
			Toast.makeText(this, "Can't share an empty clips.",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, ClipsBridge.class);
			intent.putExtra(Intent.EXTRA_TEXT, newText);
			intent.putExtra("com.valvania.clipboardmaster.actionCode", 2);
			startService(intent);
		}
	}

	private void updateStarIcon() {
		if (starItem != null) {
			if (starred)
				starItem.setIcon(R.drawable.ic_action_heart_red);
			else
				starItem.setIcon(R.drawable.ic_action_heart_empty_white);
		}
	}
}
