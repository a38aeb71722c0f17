/*
 * Builds a compound label on a RelativeLayout: a centered TextView created at construction, an
 * ImageView created by the first setImage call, and an optional full-size CusImageButton overlay
 * that takes clicks for the whole label. The placement methods rebuild or extend the LayoutParams
 * of the image or text view and call requestLayout. Most of them return without effect until
 * setImage has created the image view. Styled XML attributes pass through processAttributeSet,
 * which applies text, image and placement settings in the order the TypedArray reports them.
 */
package com.zenvetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetra.R;

public class LabelView extends RelativeLayout {

	protected TextView textView;
	protected ImageView imageView;
	/**
	 * Transparent click layer; stays null until becomeButton is first called.
	 */
	protected CusImageButton buttonLayer;

	public LabelView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Styled attributes are read only by this and the three-argument constructor; the one-argument
	 * form keeps the defaults from commonTextViewSetup.
	 */
	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(Context context) {
		commonTextViewSetup();
	}

	protected void init(Context context, AttributeSet attrs) {
		// create textview
		commonTextViewSetup();
		// process attribute
		processAttributeSet(context, attrs);
	}

	protected void processAttributeSet(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LabelView);
		// Counts only attributes actually present, so unset ones keep the defaults from
		// commonTextViewSetup rather than the fallbacks passed to the getters below.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.LabelView_setText) {
				textView.setText(a.getString(attr));
			} else if (attr == R.styleable.LabelView_setTextSize) {
				// Size is taken in raw pixels, with the bottom_bar_txt dimension as fallback, and
				// COMPLEX_UNIT_PX keeps it from being scaled again as sp.
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						a.getDimensionPixelSize(attr, getResources()
								.getDimensionPixelSize(R.dimen.bottom_bar_txt)));
			} else if (attr == R.styleable.LabelView_setTextColor) {
				textView.setTextColor(a.getColor(attr, Color.WHITE));
			} else if (attr == R.styleable.LabelView_setTextStyle) {
				// The integer is a Typeface style constant such as NORMAL, BOLD or ITALIC; a
				// missing value falls back to bold, matching the default typeface.
				textView.setTypeface(Typeface.defaultFromStyle(
						a.getInteger(attr, Typeface.BOLD)));
			} else if (attr == R.styleable.LabelView_setImage) {
				int resId = a.getResourceId(attr, 0);
				if (resId != 0) {
					setImage(resId);
				}
			} else if (attr == R.styleable.LabelView_becomeImageAboveTextLabel) {
				boolean above = a.getBoolean(attr, false);
				if (above) {
					becomeImageAboveTextLabel();
				}
			} else if (attr == R.styleable.LabelView_becomeImageBelowTextLabel) {
				boolean below = a.getBoolean(attr, false);
				if (below) {
					becomeImageBelowTextLabel();
				}
			} else if (attr == R.styleable.LabelView_alignImageToRight) {
				boolean below = a.getBoolean(attr, false);
				if (below) {
					alignImageToRight();
				}
			} else if (attr == R.styleable.LabelView_alignImageToCenter) {
				boolean below = a.getBoolean(attr, false);
				if (below) {
					alignImageToCenter();
				}
			} else if (attr == R.styleable.LabelView_setBackgroundColor) {
				setBackgroundColor(a.getColor(attr, Color.TRANSPARENT));
			}
		}
		// A TypedArray must be recycled once read and must not be used after this call.
		a.recycle();
	}

	protected void commonTextViewSetup() {
		// initialize view
		textView = new TextView(getContext());
		// set layout params
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Centered by default; the placement methods below replace or extend these params.
		params.addRule(CENTER_IN_PARENT);
		// The fixed id lets image rules such as ABOVE, BELOW or alignSide be placed relative to
		// the text.
		textView.setId(R.id.title);
		textView.setLayoutParams(params);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.bottom_bar_txt));
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		// attach to the view
		addView(textView);
	}

	/**
	 * The image fills the area from the top down to the text, which is pinned at bottom center;
	 * the text keeps WRAP_CONTENT, so its height decides where the image stops.
	 */
	public void becomeImageAboveTextLabel() {
		if (imageView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ABOVE, textView.getId());
			imageView.setLayoutParams(params);

			RelativeLayout.LayoutParams textlayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textView.setLayoutParams(textlayoutParams);
			requestLayout();
		}
	}

	/**
	 * Mirror of becomeImageAboveTextLabel: the text sits at top center and the image fills the
	 * space below it.
	 */
	public void becomeImageBelowTextLabel() {
		if (imageView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.BELOW, textView.getId());
			imageView.setLayoutParams(params);

			RelativeLayout.LayoutParams textlayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textView.setLayoutParams(textlayoutParams);
			requestLayout();
		}
	}

	/**
	 * Picks which children stay. Both keeps the image above the text. Text only removes the image
	 * and lets the text fill the label. Image only removes the text and lets the image fill. In
	 * every case the click overlay is attached afterwards.
	 */
	public void becomeButton(boolean addText, boolean addImage,
			OnClickListener listener) {
		if (addImage && addText) {
			becomeImageAboveTextLabel();
		} else if (addText) {
			removeView(imageView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(params);
		} else if (addImage) {
			removeView(textView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
		}
		becomeButton(listener);
	}

	/**
	 * Creates the overlay once; later calls only swap the listener. It is added after the other
	 * children, so it sits on top and covers the whole label, and clicks reach it instead of the
	 * text or image.
	 */
	public void becomeButton(OnClickListener listener) {
		// create button layer
		if (buttonLayer == null) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			buttonLayer = new CusImageButton(getContext());
			buttonLayer.setLayoutParams(params);
			addView(buttonLayer);
		}

		// set onclick listener
		buttonLayer.setOnClickListener(listener);
	}

	/**
	 * Places the image beside the text and adds one more rule. For example,
	 * (RelativeLayout.LEFT_OF, RelativeLayout.CENTER_VERTICAL) puts the image left of the text and
	 * centers it vertically.
	 */
	public void imageCloseToText(int alignSide, int centerParent) {
		imageCloseToText(alignSide);

		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		params.addRule(centerParent);
		requestLayout();
	}

	/**
	 * Fresh params drop any earlier image rules. alignSide is a RelativeLayout verb such as
	 * LEFT_OF or RIGHT_OF, taken relative to the text id.
	 */
	public void imageCloseToText(int alignSide) {
		if (imageView != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(alignSide, textView.getId());
			imageView.setLayoutParams(params);
			requestLayout();
		}
	}

	/**
	 * Unlike the image methods, this extends the text's existing params, so CENTER_IN_PARENT and
	 * any earlier rules stay in force alongside the new one.
	 */
	public void textCloseToImage(int alignSide) {
		if (imageView != null) {
			LayoutParams params = (LayoutParams) textView.getLayoutParams();
			params.addRule(alignSide, imageView.getId());
			textView.setLayoutParams(params);
			requestLayout();
		}
	}

	public void alignImageToCenter() {
		alignImage(CENTER_IN_PARENT);
	}

	public void alignImageToLeft() {
		alignImage(ALIGN_PARENT_LEFT);
	}

	public void alignImageToRight() {
		alignImage(ALIGN_PARENT_RIGHT);
	}

	/**
	 * Replaces all image rules with one parent alignment, so an earlier above, below or
	 * beside-text placement is lost; the height stays MATCH_PARENT.
	 */
	public void alignImage(int alignment) {
		if (imageView != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(alignment);
			imageView.setLayoutParams(params);
			requestLayout();
		}
	}

	/**
	 * The first call creates the image view at the left edge with full height, and
	 * adjustViewBounds lets its width follow the drawable's aspect ratio. Later calls only swap
	 * the drawable and keep whatever placement has been applied.
	 */
	public void setImage(int imgResId) {
		if (imageView == null) {
			imageView = new ImageView(getContext());

			// set layout params
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(ALIGN_PARENT_LEFT);
			imageView.setLayoutParams(params);
			// set others
			imageView.setAdjustViewBounds(true);
			// The fixed id lets textCloseToImage anchor the text to the image.
			imageView.setId(R.id.image);
			// attach to this view
			addView(imageView);
		}
		imageView.setImageResource(imgResId);

	}

	// button layer
	public void setEnabledButton(boolean enabled) {
		// No effect before becomeButton has created the overlay.
		if (buttonLayer != null) {
			buttonLayer.setEnabled(enabled);
		}
	}

	/**
	 * Call only after becomeButton; buttonLayer is null until then.
	 */
	public boolean isEnabledButton() {
		return buttonLayer.isEnabled();
	}

	// TEXTVIEW
	// getters / setters
	public TextView getTextView() {
		return textView;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public String getText() {
		return textView.getText().toString();
	}

	public void setTextColor(int textColor) {
		textView.setTextColor(textColor);
	}

	public int getTextColor() {
		return textView.getCurrentTextColor();
	}

	/**
	 * The size is in pixels, matching getTextSize, so a value read and written back is unchanged.
	 */
	public void setTextSize(float textSize) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public float getTextSize() {
		return textView.getTextSize();
	}

	public void setTextStyle(Typeface textStyle) {
		textView.setTypeface(textStyle);
	}

	public Typeface getTextStyle() {
		return textView.getTypeface();
	}

}
