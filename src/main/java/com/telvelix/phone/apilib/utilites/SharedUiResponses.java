package com.telvelix.phone.apilib.utilites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelix.phone.R;

import java.util.Arrays;
import java.util.List;

/**
 * This class contains the processing code and result functions that are shared
 * by different controllers
 */
public class SharedUiResponses {
	public ResourcesUtils myResourceUtils;
	public View myView;

	/**
	 * Builds an instance bound to the given resource helper; the target view stays unset until
	 * setTargetView is called.
	 */
	public static SharedUiResponses of(ResourcesUtils form) {
		SharedUiResponses produce = new SharedUiResponses();
		produce.setResourceUtil(form);
		return produce;
	}

	public void setResourceUtil(ResourcesUtils from) {
		myResourceUtils = from;
	}

	/**
	 * Must be called before either parental control feedback method, which look their views up in
	 * this view.
	 */
	public void setTargetView(View forThis) {
		myView = forThis;
	}

	/**
	 * Looks up messagePassed in listen and returns the string resource whose id
	 * follows it, or defaultMessage if it is not found
	 * 
	 * @param defaultMessage
	 * @param messagePassed
	 * @param listen
	 * @return
	 */
	public String codeResponse(String defaultMessage, String messagePassed,
			Object... listen) {
		// listen is read as alternating key and string resource id pairs, e.g. ("A", 10, "B", 11)
		// with "B" yields the string for id 11.
		int messageID = -1;

		List<Object> inList = Arrays.asList(listen);
		// indexOf finds the first equal element at any position, so a value matching an id slot
		// also counts; a match on the last element makes listen[messageID + 1] throw.
		messageID = inList.indexOf(messagePassed);

		String message = defaultMessage;
		if (messageID >= 0) {
			// The element after the key must be an Integer, or the cast throws ClassCastException.
			message = myResourceUtils.getString((Integer) listen[messageID + 1]);
		}
		return message;
	}

	/**
	 * Looks up messagePassed in listen and returns the string that follows it,
	 * or defaultMessage if it is not found
	 * 
	 * @param defaultMessage
	 * @param messagePassed
	 * @param listen
	 * @return
	 */
	public String codeResponse(String defaultMessage, String messagePassed,
			String... listen) {
		int messageID = -1;

		// Same pairing as the Object version, but the value after the key is returned as is, e.g.
		// ("A", "x", "B", "y") with "A" yields "x".
		messageID = Arrays.asList(listen).indexOf(messagePassed);

		String message = defaultMessage;
		if (messageID >= 0) {
			message = listen[messageID + 1];
		}
		return message;
	}

	private void setTextFeedback(TextView textview, int string_id, int color) {
		textview.setText(string_id);
		textview.setTextColor(color);
	}

	private void textActiveFeedback(TextView textview) {
		setTextFeedback(textview, R.string.parental_active_text,
				myResourceUtils.getColor(R.color.brand_green));
	}

	private void textDisableFeedback(TextView textview) {
		setTextFeedback(textview, R.string.parental_inactive_text,
				myResourceUtils.getColor(R.color.brand_red));
	}

	public void parentalControlActivatedFeedback(int textViewID,
			int imageViewID) {
		// Both ids must resolve inside myView; a missing view gives null and a
		// NullPointerException when it is used.
		TextView active = (TextView) myView.findViewById(textViewID);
		ImageView details = (ImageView) myView.findViewById(imageViewID);
		details.setImageResource(R.drawable.ic_pc_activate);
		textActiveFeedback(active);
	}

	public void parentalControlDeactivatedFeedback(int textViewID,
			int imageViewID) {
		TextView active = (TextView) myView.findViewById(textViewID);

		ImageView details = (ImageView) myView.findViewById(imageViewID);
		details.setImageResource(R.drawable.ic_pc_inactivate);

		textDisableFeedback(active);
	}
}
