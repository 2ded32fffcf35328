/*
 * Lets the user edit an ARGB color with four SeekBars, one for each 8-bit channel, and shows the
 * starting color next to the live one. newInstance puts the starting color in the arguments,
 * bindViews reads it and spreads its channels over the bars, and each progress change rebuilds the
 * color in updateColor. getColor returns the last value built there.
 */
package org.brivelor.lib.ui.color;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.brivelor.lib.R;

public class ColorPickerFragment extends Fragment {

	private SeekBar redSeekBar, greenSeekBar, blueSeekBar, alphaSeekBar;
	private TextView currentColorText, previousColorText;
	private View currentColorView, previousColorView;

	private int color;

	public static ColorPickerFragment newInstance(int color) {
		Bundle args = new Bundle();
		args.putInt("color", color);

		ColorPickerFragment fragment = new ColorPickerFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_colorpicker, container, false);

		bindViews(view);

		return view;
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d("ColorPickerFragment >>>", "Progress : " + progress);
			updateColor();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private void bindViews(ViewGroup view) {
		Bundle args = getArguments();
		// Used when no argument is given: alpha 0xaa (170) over white.
		int previous = 0xaaffffff;

		if (args != null) {
			previous = args.getInt("color", previous);
		}

		try {
			redSeekBar = (SeekBar) view.findViewById(R.id.red);
			greenSeekBar = (SeekBar) view.findViewById(R.id.green);
			blueSeekBar = (SeekBar) view.findViewById(R.id.blue);
			alphaSeekBar = (SeekBar) view.findViewById(R.id.alpha);
			previousColorText = (TextView) view.findViewById(R.id.prev_color_text);
			currentColorText = (TextView) view.findViewById(R.id.current_color_text);
			previousColorView = view.findViewById(R.id.previousColorView);
			currentColorView = view.findViewById(R.id.currentColorView);

			redSeekBar.setOnSeekBarChangeListener(seekListener);
			greenSeekBar.setOnSeekBarChangeListener(seekListener);
			blueSeekBar.setOnSeekBarChangeListener(seekListener);
			alphaSeekBar.setOnSeekBarChangeListener(seekListener);

			previousColorView.setBackgroundColor(previous);
			currentColorView.setBackgroundColor(previous);

			// Shifts each channel out of the ARGB int, e.g. 0xaaffffff gives red 255 and alpha
			// 170. Each setProgress that changes a bar fires the listener, so colors rebuilt
			// partway through mix new and old channels until alpha is set last.
			redSeekBar.setProgress((previous >> 16) & 0xff);
			greenSeekBar.setProgress((previous >> 8) & 0xff);
			blueSeekBar.setProgress(previous & 0xff);
			alphaSeekBar.setProgress((previous >> 24) & 0xff);

			previousColorText.setText(String.format("#%08x", previous));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateColor() {

		int r = redSeekBar.getProgress() & 0xff;
		int g = greenSeekBar.getProgress() & 0xff;
		int b = blueSeekBar.getProgress() & 0xff;
		int a = alphaSeekBar.getProgress() & 0xff;

		// Packs the channels back as alpha, red, green, blue, e.g. a=255, r=16, g=32, b=48 gives
		// 0xff102030.
		color = (a << 24) | (r << 16) | (g << 8) | b;

		currentColorView.setBackgroundColor(color);
		currentColorText.setText(String.format("#%08x", color));
	}

	/**
	 * Stays 0 until some bar's progress has changed at least once.
	 */
	public int getColor() {
		return color;
	}

}
