/*
 * Binds Android widgets to commands. Any View gets a click listener that calls the command's
 * userInvoke, and Button or TextView objects have their text set from injected Data through the
 * base class's main.
 */
package com.telvelix.phone.apilib.scs.ach;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.ui.AbUiInteractor;

public class AndroidUiInteractor extends AbUiInteractor<AndroidUiInteractor> {

	public boolean myInvoke;

	public AndroidUiInteractor() {
	}

	public AndroidUiInteractor(Object object) {
		super(object);
	}

	@Override
	public void bindInvoke(Object ui, final CentralizedCommand command) {
		if (ui instanceof View)
			((View) ui).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					command.userInvoke();
				}
			});

	}

	/**
	 * A Button takes the same TextView path; widgets of other types are left unchanged.
	 */
	@Override
	public void uiObjectFilter(Object ui, Data inject) {
		// Subclasses of Button or TextView are matched as well.
		if (ui instanceof Button)
			updateUiObject((Button) ui, inject);
		else if (ui instanceof TextView)
			updateUiObject((TextView) ui, inject);

	}

	private void updateUiObject(Button ui, Data inject) {
		updateUiObject((TextView) ui, inject);
	}

	private void updateUiObject(TextView ui, Data inject) {
		ui.setText(main(inject));

	}

}
