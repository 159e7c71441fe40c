/*
 * Builds a horizontal row of toggle buttons, one per supplied view, and shows the matching view in
 * a PopupWindow anchored below the row when its button is tapped. selectPosition records the open
 * tab, and showPopup closes any open popup before creating a new one. Every way a popup closes
 * (tapping its tab again, back, a touch outside) ends in closed(), which hides the view, unchecks
 * the tab and resets selectPosition to -1. setValue must run before the tabs exist.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.obrovel.mzwd.R;

import java.util.ArrayList;

/**
 * A row of tabs; each tab opens its own view in a drop-down below the row. Only one drop-down is
 * open at a time, and the open tab stays checked.
 */
public class ExpandTabView extends LinearLayout {
	private final ArrayList<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
	private final ArrayList<View> views = new ArrayList<View>();
	private PopupWindow popupWindow;
	/**
	 * Index of the tab whose drop-down is open, or -1 when none is.
	 */
	private int selectPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** One tab per view, titled by the text at the same index. */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Clears earlier tabs so that a repeated call replaces them rather than appending.
		removeAllViews();
		toggleButtons.clear();
		views.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this,
					false);
			// Missing titles become empty text, so textArray may be shorter than viewArray; extra
			// texts are ignored.
			String text = i < textArray.size() ? textArray.get(i) : "";
			tButton.setText(text);
			// ToggleButton swaps in textOn or textOff whenever its checked state changes, so all
			// three are set to keep the title fixed.
			tButton.setTextOn(text);
			tButton.setTextOff(text);
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the open tab closes it; tapping any other tab switches the drop-down
					// to that tab.
					if (selectPosition == position) {
						closePopup();
					} else {
						showPopup(position);
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row. The height comes
			// from the inflated layout, which is why inflate was given this as parent without
			// attaching.
			addView(tButton, new LinearLayout.LayoutParams(0, tButton.getLayoutParams().height, 1));
			toggleButtons.add(tButton);
			views.add(viewArray.get(i));
		}
	}

	public void setTitle(String valueText, int position) {
		// Positions past the last tab are ignored; negative positions are not checked.
		if (position < toggleButtons.size()) {
			ToggleButton tButton = toggleButtons.get(position);
			tButton.setText(valueText);
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
		}
	}

	public String getTitle(int position) {
		if (position < toggleButtons.size()) {
			return toggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/** Closes the open drop-down. Returns true when one was open. */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			closePopup();
			return true;
		}
		return false;
	}

	private void showPopup(int position) {
		// Dismisses any other open drop-down and unchecks its tab before the new position is
		// recorded.
		closePopup();
		View view = views.get(position);
		// A view can have only one parent, and an earlier PopupWindow may still hold it, so it is
		// detached before being handed to the new window.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		selectPosition = position;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.popup_main_background)));
		popupWindow.setOutsideTouchable(true);
		// With outside touches and focus on, a touch outside or the back key dismisses the popup,
		// which reaches closed() through the dismiss listener.
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closed();
			}
		});
		// A tap has already toggled the tapped button, so every button is set explicitly and only
		// the opening tab ends checked.
		for (int i = 0; i < toggleButtons.size(); i++) {
			toggleButtons.get(i).setChecked(i == position);
		}
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		popupWindow.showAsDropDown(this);
	}

	private void closePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Runs even when nothing was showing, so a stale selection is still cleared. When
		// dismiss() did run, its listener already called closed(), and this second call does
		// nothing because selectPosition is -1.
		closed();
	}

	/** Unchecks the tab of the drop-down that has just closed. */
	private void closed() {
		if (selectPosition >= 0) {
			View view = views.get(selectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
			toggleButtons.get(selectPosition).setChecked(false);
			selectPosition = -1;
		}
	}
}
