/*
 * Builds a grid of colour swatches in code, four per row, with a Default button below. Every
 * swatch and the button share one click listener, which reads the colour from the view's tag,
 * hands it to the listener with the key given at construction, and closes the dialog. The colour
 * the dialog was opened with gets a visible frame.
 */
package com.cybero.iscore.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Picks a colour from a grid of swatches, or the default colour. The chosen colour goes to the
 * listener with the key the dialog was opened with.
 */
public class ColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(String key, int color);
	}

	/**
	 * Sixteen entries at four columns give four full rows.
	 */
	private static final int[] COLORS = {
		Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
		Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
		0xFF006400, Color.CYAN, Color.BLUE, 0xFF000080,
		Color.MAGENTA, 0xFF800080, 0xFF800000, 0xFF8B4513
	};
	private static final int COLUMNS = 4;

	private OnColorChangedListener	m_listener;
	private String					m_key;
	/**
	 * Only compared against COLORS to choose the framed swatch; a colour not in the palette frames
	 * none.
	 */
	private int						m_initialColor;
	private int						m_defaultColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key, int initialColor, int defaultColor)
	{
		super(context);

		m_listener = listener;
		m_key = key;
		m_initialColor = initialColor;
		m_defaultColor = defaultColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Pick a color");

		float scale = getContext().getResources().getDisplayMetrics().density;
		int size = Math.round(48 * scale);
		int margin = Math.round(3 * scale);

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);

		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++)
		{
			// Starts a new row at indices 0, 4, 8 and 12, so row is always set before the first
			// addView.
			if (i % COLUMNS == 0)
			{
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				root.addView(row);
			}
			View swatch = new View(getContext());
			swatch.setBackgroundColor(COLORS[i]);
			swatch.setTag(Integer.valueOf(COLORS[i]));
			// The current colour is drawn smaller, so its swatch shows a frame.
			int inset = (COLORS[i] == m_initialColor) ? margin * 3 : margin;
			// At density 2, size is 96 px and margin 6 px. The framed swatch gets inset 18 and
			// side 96 - 2*12 = 72, so it still takes 72 + 36 = 108 px like every other swatch, and
			// the rows stay aligned.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size - 2 * (inset - margin), size - 2 * (inset - margin));
			lp.setMargins(inset, inset, inset, inset);
			swatch.setOnClickListener(swatchListener);
			row.addView(swatch, lp);
		}

		Button defaultButton = new Button(getContext());
		defaultButton.setText("Default");
		// The default colour travels in the tag just like a swatch colour, so the same listener
		// serves the button.
		defaultButton.setTag(Integer.valueOf(m_defaultColor));
		defaultButton.setOnClickListener(swatchListener);
		root.addView(defaultButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private View.OnClickListener swatchListener = new View.OnClickListener() {
		public void onClick(View v) {
			m_listener.colorChanged(m_key, ((Integer)v.getTag()).intValue());
			dismiss();
		}
	};
}
