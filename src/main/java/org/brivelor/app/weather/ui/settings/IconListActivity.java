package org.brivelor.app.weather.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import org.brivelor.app.weather.ui.BaseAdActivity;
import org.brivelor.lib.ui.ProgressDialogs;
import org.brivelor.weather.R;

/**
 * Icon sets for one type (0 app, 1 widget, 2 notification): the local list first, the
 * downloadable list on top of it.
 */
public class IconListActivity extends BaseAdActivity implements IconSelectionFragment.IconCallbacks {

	private int iconType;
	private ProgressDialog progressDialog;

	public static void launch(Activity activity, int type) {
		Intent intent = new Intent(activity, IconListActivity.class);
		intent.putExtra("type_of_icon", type);
		activity.startActivity(intent);
	}

	/**
	 * The result goes to the fragment with request code 0xff10.
	 */
	public static void launchForResult(Activity activity, Fragment fragment, int type) {
		Intent intent = new Intent(activity, IconListActivity.class);
		intent.putExtra("type_of_icon", type);
		fragment.startActivityForResult(intent, 0xff10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.title_icon_list);

		iconType = getIntent().getIntExtra("type_of_icon", 0);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, IconSelectionFragment.newInstance(1, iconType))
					.commit();
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			if (progressDialog == null) {
				progressDialog = ProgressDialogs.createFromResource(this, R.string.loading, true);
			}
			progressDialog.show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showIconPicker() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, IconSelectionFragment.newInstance(2, iconType))
				.addToBackStack(null)
				.commit();
	}
}
