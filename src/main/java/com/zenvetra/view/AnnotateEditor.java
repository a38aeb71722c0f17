/*
 * Drives the annotation toolbar laid over a DrawingView. It finds the tool buttons inside the
 * given layout, ties each click to a DrawingView mode, and shows or hides the panel. Every tool
 * click runs deselectAllBtns first, then lights its own icon and sets its mode. setEnabled
 * switches the panel and the drawing view together, and isEnabled reads back the alpha it writes.
 * restoreState reloads saved points from DrawingUtility and replays the saved tool by clicking its
 * button.
 */
package com.zenvetra.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.SettingUtility;
import com.zenvetra.R;
import com.zenvetra.utils.DrawingUtility;
import com.zenvetra.view.drawtype.DrawingView;

public class AnnotateEditor {
	private RelativeLayout view;
	private Button doneBtn;
	private ImageButton deleteBtn;
	private ImageButton dragBtn;
	private ImageButton textBtn;
	private ImageButton angleBtn;
	private ImageButton ovalBtn;
	private ImageButton rectBtn;
	private ImageButton lineBtn;
	private ImageButton freeStyle1Btn;
	private ImageButton arrowBtn;

	private DrawingView drawingView;

	/**
	 * editorView must already carry RelativeLayout layout params, because they are edited in
	 * place. The editor starts hidden and disabled until setEnabled(true) or restoreState(true) is
	 * called.
	 */
	public AnnotateEditor(Activity act, RelativeLayout editorView,
			DrawingView drawingView, int id_4_3_pos, int id_bottom_control_panel) {

		this.view = editorView;
		this.drawingView = drawingView;
		this.initButtons();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (this.view
				.getLayoutParams());
		// With timingBarToBottom set, the panel spans from the parent top to just above the
		// id_4_3_pos view. Otherwise it spans from below that view to above
		// id_bottom_control_panel. Either way the 5-pixel margin is on the side facing id_4_3_pos.
		if (SettingUtility.timingBarToBottom) {
			layoutParams.addRule(RelativeLayout.ABOVE, id_4_3_pos);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.bottomMargin = 5;
		} else {
			layoutParams.addRule(RelativeLayout.BELOW, id_4_3_pos);
			layoutParams.addRule(RelativeLayout.ABOVE,
					id_bottom_control_panel);
			layoutParams.topMargin = 5;
		}
		this.setEnabled(false);
	}

	private void initButtons() {
		this.doneBtn = (Button) this.view.findViewById(R.id.done_drawing);
		this.deleteBtn = (ImageButton) this.view.findViewById(R.id.delete);
		this.dragBtn = (ImageButton) this.view.findViewById(R.id.drag_btn);
		this.textBtn = (ImageButton) this.view.findViewById(R.id.text_btn);
		this.angleBtn = (ImageButton) this.view.findViewById(R.id.angle_btn);
		this.ovalBtn = (ImageButton) this.view.findViewById(R.id.oval_btn);
		this.rectBtn = (ImageButton) this.view.findViewById(R.id.rect_btn);
		this.lineBtn = (ImageButton) this.view.findViewById(R.id.line_btn);
		this.freeStyle1Btn = (ImageButton) this.view
				.findViewById(R.id.freestyle_btn1);
		this.arrowBtn = (ImageButton) this.view.findViewById(R.id.arrow_btn1);

		this.doneBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setEnabled(false);
			}
		});

		this.deleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Activity act = (Activity) drawingView.getContext();
				// The drawing view's context is cast to Activity for the dialog. deleteDrawing
				// runs only from the Command given to the confirmation dialog, not directly on
				// this click.
				GeneralViewUtils.lockOrientation(act);
				GeneralViewUtils.showConfirmDialog(act,
						"Are you sure you want to delete all annotations?",
						new Command() {
							@Override
							public void perform() {
								drawingView.deleteDrawing();
							}
						}).create().show();

			}
		});

		this.dragBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deselectAllBtns turns drag mode off, so drag mode must be switched on after it;
				// swapping these two calls would leave it off.
				deselectAllBtns();
				dragBtn.setImageResource(R.drawable.hand_white);
				drawingView.setInDragMode(true);
			}
		});

		this.textBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				textBtn.setImageResource(R.drawable.textmode_white);
				drawingView.toTextDrawing();
				Toast.makeText(drawingView.getContext(),
						"Touch on screen to write annotate", Toast.LENGTH_LONG)
						.show();
			}
		});

		this.angleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				angleBtn.setImageResource(R.drawable.angle_white);
				drawingView.toAngleDrawing();
			}
		});

		this.ovalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				ovalBtn.setImageResource(R.drawable.circle_white);
				drawingView.toOvalDrawing();
			}
		});

		this.rectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				rectBtn.setImageResource(R.drawable.square_white);
				drawingView.toRectDrawing();
			}
		});

		this.lineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				lineBtn.setImageResource(R.drawable.line_white);
				drawingView.toLineDrawing();
			}
		});

		this.freeStyle1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				freeStyle1Btn.setImageResource(R.drawable.freehand_white);
				drawingView.toFreeStyleDrawing();
			}
		});

		this.arrowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deselectAllBtns();
				arrowBtn.setImageResource(R.drawable.arrow_white);
				drawingView.toArrowDrawing();
			}
		});

		// The palette button is looked up only here, to clear its filter, and gets no listener in
		// this class.
		this.deleteBtn.clearColorFilter();
		((ImageButton) this.view.findViewById(R.id.palette))
				.clearColorFilter();
		this.dragBtn.clearColorFilter();
		this.textBtn.clearColorFilter();
		this.angleBtn.clearColorFilter();
		this.ovalBtn.clearColorFilter();
		this.rectBtn.clearColorFilter();
		this.lineBtn.clearColorFilter();
		this.freeStyle1Btn.clearColorFilter();
		this.arrowBtn.clearColorFilter();
	}

	/**
	 * With alpha true, the panel is shown and the saved tool is replayed through performClick, so
	 * the same deselect, highlight and mode path as a real tap runs. With alpha false, only the
	 * points are reloaded and redrawn.
	 */
	public void restoreState(boolean alpha) {
		this.drawingView.setShapePoints(DrawingUtility.getDrawingPoints());
		this.drawingView.invalidate();

		if (alpha) {
			this.setEnabled(alpha);
			// Only the free style, line, oval and rect class names are matched; any other saved
			// type leaves the icons and mode as they were. Example:
			// "com.zenvetra.view.drawtype.OvalDrawing" clicks ovalBtn, which calls toOvalDrawing.
			if (DrawingUtility.currDrawingType
					.equals("com.zenvetra.view.drawtype.FreeStyleDrawing"))
				this.freeStyle1Btn.performClick();
			else if (DrawingUtility.currDrawingType
					.equals("com.zenvetra.view.drawtype.LineDrawing"))
				this.lineBtn.performClick();
			else if (DrawingUtility.currDrawingType
					.equals("com.zenvetra.view.drawtype.OvalDrawing"))
				this.ovalBtn.performClick();
			else if (DrawingUtility.currDrawingType
					.equals("com.zenvetra.view.drawtype.RectDrawing"))
				this.rectBtn.performClick();
		}
	}

	/**
	 * The drawing view's enabled state is set together with the ten buttons, so it always matches
	 * the panel's state.
	 */
	public void setEnabled(boolean enabled) {
		this.drawingView.setEnabled(enabled);
		this.doneBtn.setEnabled(enabled);
		this.deleteBtn.setEnabled(enabled);
		this.dragBtn.setEnabled(enabled);
		this.textBtn.setEnabled(enabled);
		this.angleBtn.setEnabled(enabled);
		this.ovalBtn.setEnabled(enabled);
		this.rectBtn.setEnabled(enabled);
		this.lineBtn.setEnabled(enabled);
		this.freeStyle1Btn.setEnabled(enabled);
		this.arrowBtn.setEnabled(enabled);
		// GONE takes the panel out of layout, and the 1 or 0 alpha is the value isEnabled tests.
		this.view.setVisibility(enabled ? View.VISIBLE : View.GONE);
		this.view.setAlpha(enabled ? 1f : 0f);
	}

	/**
	 * Every tool listener calls this before lighting its own icon, so at most one of the eight
	 * tool icons is white at a time.
	 */
	private void deselectAllBtns() {
		this.dragBtn.setImageResource(R.drawable.hand_gray);
		this.textBtn.setImageResource(R.drawable.textmode_gray);
		this.angleBtn.setImageResource(R.drawable.angle_gray);
		this.ovalBtn.setImageResource(R.drawable.circle_gray);
		this.rectBtn.setImageResource(R.drawable.square_gray);
		this.lineBtn.setImageResource(R.drawable.line_gray);
		this.freeStyle1Btn.setImageResource(R.drawable.freehand_gray);
		this.arrowBtn.setImageResource(R.drawable.arrow_gray);
		this.drawingView.setInDragMode(false);
	}

	public boolean isEnabled() {
		// With the 1f and 0f written by setEnabled, the 0.3 threshold gives true after
		// setEnabled(true) and false after setEnabled(false).
		return view.getAlpha() >= 0.3f;
	}

	public RelativeLayout getEditorView() {
		return this.view;
	}

	public DrawingView getDrawingView() {
		return this.drawingView;
	}

	public Button getDoneButton() {
		return this.doneBtn;
	}
}
