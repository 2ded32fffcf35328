package org.brivelor.app.weather.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import org.brivelor.app.weather.ui.BaseAdActivity;
import org.brivelor.lib.ui.color.ColorPickerFragment;
import org.brivelor.weather.R;

/**
 * Takes the int extra "color" and, on save, returns the picked one under the same extra.
 */
public class ColorPickerActivity extends BaseAdActivity {

	private ColorPickerFragment colorFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.title_color_picker);

		if (savedInstanceState == null) {
			colorFragment = ColorPickerFragment.newInstance(getIntent().getIntExtra("color", 0xaaffffff));
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, colorFragment, "color_picker")
					.commit();
		} else {
			colorFragment = (ColorPickerFragment) getSupportFragmentManager().findFragmentByTag("color_picker");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			Intent data = new Intent();
			data.putExtra("color", colorFragment.getColor());
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
