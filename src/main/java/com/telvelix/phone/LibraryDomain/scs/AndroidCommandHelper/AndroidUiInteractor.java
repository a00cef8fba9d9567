/*
 * Binds Android widgets to the UI interactor. Any TextView, Button included, gets main(data) as
 * its text, and any View gets a click listener that calls the command's userInvoke.
 */
package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.UiInteractor.AbUiInteractor;

public class AndroidUiInteractor extends AbUiInteractor<AndroidUiInteractor> {


	public AndroidUiInteractor()
	{

	}
	public AndroidUiInteractor(Object context)
	{
		super(context);
	}

	/**
	 * Any other object type is left untouched.
	 */
	@Override
	protected void uiObjectFilter(Object ui, Data data)
	{
		// Subclasses of Button or TextView are matched as well.
		if (ui instanceof Button) {
			updateUiObject((Button) ui, data);
		}
		else if (ui instanceof TextView) {
			TextView update = (TextView) ui;
			updateUiObject(update, data);
		}
	}


	/**
	 * Button extends TextView, so both share the same text update.
	 */
	private void updateUiObject(Button button, Data data) {
		updateUiObject((TextView) button, data);
	}

	private void updateUiObject(TextView update, Data data)
	{
		update.setText(main(data));
	}
	private boolean myInvoke;
	@Override
	protected void bindInvoke(Object v, final CentralizedCommand command) {
		// Objects that are not Views are ignored, so no click handler is attached to them.
		if(v instanceof View) {
			((View) v).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					command.userInvoke();

				}
			});
		}
	}
}
