/*
 * A vertical layout holding a floating label, the edit field and an error line, configured once
 * from XML attributes in the constructor. Two listeners keep it in step afterwards: every text
 * change hides the error line and lets showLabel animate the label in or out, and focus changes
 * recolour the label. labelShown remembers the current state, so showLabel acts, and animates,
 * only on a real change.
 */
package com.custom.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.games.R;

/**
 * A text field whose hint floats up as a small label once the field holds text, with an error
 * line under it. Layout: floatlabel_edittext; attributes: styleable FloatLabelEditText.
 */
public class FloatLabelEditText extends LinearLayout {

	// fitScreenWidth enum value for "half" (attrs.xml)
	private static final int FIT_HALF = 1;

	private TextView hintView;
	private EditText editText;
	private TextView errorView;
	/**
	 * When false, showLabel never shows the label, whatever the text.
	 */
	private boolean hintEnabled = true;
	/**
	 * Starts false to match a label not yet shown; showLabel compares against it to skip repeated
	 * calls.
	 */
	private boolean labelShown = false;
	private int hintColorFocused;
	private int hintColorUnFocused;

	public FloatLabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.floatlabel_edittext, this, true);
		hintView = (TextView) findViewById(R.id.floating_label_hint);
		editText = (EditText) findViewById(R.id.floating_label_edit_text);
		errorView = (TextView) findViewById(R.id.floating_label_error);
		// Every instance holds an EditText with the same id, so saved states would mix.
		editText.setSaveEnabled(false);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelEditText);
		try {
			int fit = a.getInt(R.styleable.FloatLabelEditText_fitScreenWidth, 0);
			// Gravity defaults to LEFT and the input type to plain text when these attributes are
			// absent; a text size of 0 means the EditText keeps its own size.
			int gravity = a.getInt(R.styleable.FloatLabelEditText_gravity, Gravity.LEFT);
			String hint = a.getString(R.styleable.FloatLabelEditText_hint);
			hintEnabled = a.getBoolean(R.styleable.FloatLabelEditText_ishintenable, true);
			int inputType = a.getInt(R.styleable.FloatLabelEditText_inputType, InputType.TYPE_CLASS_TEXT);
			String text = a.getString(R.styleable.FloatLabelEditText_text);
			int textSize = a.getDimensionPixelSize(R.styleable.FloatLabelEditText_textSize, 0);
			hintColorFocused = a.getColor(R.styleable.FloatLabelEditText_textColorHintFocused, 0xFF1F4E79);
			hintColorUnFocused = a.getColor(R.styleable.FloatLabelEditText_textColorHintUnFocused, 0xFF757575);

			if (fit == FIT_HALF) {
				// Half the display width in pixels, 540 on a 1080-pixel-wide screen; it changes
				// the existing layout params, which the inflated layout must supply.
				editText.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 2;
			}
			hintView.setGravity(gravity);
			errorView.setGravity(gravity);
			// The field also centres its text vertically, whatever horizontal gravity was given.
			editText.setGravity(gravity | Gravity.CENTER_VERTICAL);
			hintView.setText(hint);
			// The same hint serves as both the floating label and the field's inline hint.
			editText.setHint(hint);
			editText.setInputType(inputType);
			if (textSize > 0) {
				// The size arrives as a pixel dimension, so it is set in PX units and not scaled a
				// second time.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			hintView.setTextColor(hintColorUnFocused);
			if (text != null) {
				editText.setText(text);
			}
		} finally {
			// Recycled in finally so the typed array is returned even if reading an attribute
			// throws.
			a.recycle();
		}
		// Sets the starting state from any XML text without animation; text "abc" shows the label
		// at once.
		showLabel(editText.length() > 0, false);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change, including one made through setEditText, clears a shown error.
				errorView.setVisibility(View.GONE);
				showLabel(s.length() > 0, true);
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hintView.setTextColor(hasFocus ? hintColorFocused : hintColorUnFocused);
			}
		});
	}

	/**
	 * Replaces the field's text (null clears it); the label follows.
	 */
	public void setEditText(String text) {
		editText.setText(text == null ? "" : text);
		// Moves the cursor to the end of the new text.
		editText.setSelection(editText.length());
	}

	/**
	 * The text typed so far.
	 */
	public Editable getText() {
		return editText.getText();
	}

	/**
	 * Shows the message under the field until the text changes; null or "" hides it.
	 */
	public void setErrorMessage(String message) {
		errorView.setText(message);
		errorView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** Slides the label in when the field gets text and out when it becomes empty. */
	private void showLabel(boolean show, boolean animate) {
		// Applies hintEnabled first, so a disabled hint never counts as shown.
		show = show && hintEnabled;
		if (show == labelShown) {
			return;
		}
		labelShown = show;
		if (animate) {
			hintView.startAnimation(AnimationUtils.loadAnimation(getContext(), show
					? R.anim.weddingparty_floatlabel_slide_from_bottom
					: R.anim.weddingparty_floatlabel_slide_to_bottom));
		}
		// INVISIBLE rather than GONE keeps the label's space, so the field does not jump when the
		// label appears or goes.
		hintView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
