/*
 * Shows a dialog with two switches that turn ad blocking and popup blocking on or off through
 * their shared holder instances. Each flip takes effect at once in onCheckedChanged, so the OK
 * button only closes the dialog and nothing is rolled back on dismiss.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renrator.cast.xcast.R;

import unnamed.AdBlockHolder;
import unnamed.PopupBlockHolder;

public class BlockerDialog implements CompoundButton.OnCheckedChangeListener {

	private Context context;

	public BlockerDialog(Context context) {
		this.context = context;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

		// Both switches share this one listener, so the view id decides which holder receives the
		// new state; any other id is ignored.
		if (compoundButton.getId() == R.id.ad_block_switch)
			AdBlockHolder.getInstance().setEnabled(isChecked);
		else if (compoundButton.getId() == R.id.pop_block_switch)
			PopupBlockHolder.getInstance().setEnabled(isChecked);
	}


	public void showBlocker() {
		View content = View.inflate(context, R.layout.blocker, null);
		final Switch adSwitch = (Switch) content.findViewById(R.id.ad_block_switch);
		final Switch popSwitch = (Switch) content.findViewById(R.id.pop_block_switch);

		// The switches take their state before the listener is attached, so these calls cannot
		// echo back into the holders.
		adSwitch.setChecked(AdBlockHolder.getInstance().isEnabled());
		popSwitch.setChecked(PopupBlockHolder.getInstance().isEnabled());

		adSwitch.setOnCheckedChangeListener(this);
		popSwitch.setOnCheckedChangeListener(this);

		new AlertDialog.Builder(context).setTitle(R.string.blocker)
				.setView(content)
				.setPositiveButton(R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Detaching the listeners on dismiss stops later state changes on these
						// views from reaching the holders.
						adSwitch.setOnCheckedChangeListener(null);
						popSwitch.setOnCheckedChangeListener(null);
					}
				})
				.show();
	}

}
