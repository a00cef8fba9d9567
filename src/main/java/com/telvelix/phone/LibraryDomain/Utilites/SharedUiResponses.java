/*
 * Turns result codes into response text and shows the parental-control status inside a target
 * view. Instances are created only through of, which stores the ResourcesUtils used to resolve
 * strings and colors. setTargetView must be called before either feedback method, because both
 * look up their TextView and ImageView as children of that view.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelix.phone.R;

import java.util.Arrays;
import java.util.List;

public class SharedUiResponses {
    private View myView;
    private ResourcesUtils myResourceUtils;

    /**
     * Private so that every instance comes from of, which always sets the resource helper.
     */
    private SharedUiResponses(){}


    public static SharedUiResponses of(ResourcesUtils resourceUtil)
    {
        SharedUiResponses responses = new SharedUiResponses();
        responses.setResourceUtil(resourceUtil);
        return responses;

    }

    private void setTextFeedback(final TextView view,final int resId, final int color)
    {
        view.setText(resId);
        view.setTextColor(color);
    }

    private void textActiveFeedback(TextView view)
    {
        setTextFeedback(view,R.string.parental_active_text,myResourceUtils.getColor(R.color.fp_green));
    }

    private void textDisableFeedback(TextView view)
    {
        setTextFeedback(view,R.string.parental_inactive_text,myResourceUtils.getColor(R.color.fp_red));
    }

    // Looks up the code in a flat key/value list; the string resource id follows its key.
    public String codeResponse(String Default,String SearchInput,Object ... or)
    {
        List<Object> mapBox = Arrays.asList(or);
        int index = mapBox.indexOf(SearchInput);
        if(index < 0)
            return Default;
        else
            return myResourceUtils.getString((Integer)or[++index]);
    }

    // Looks up the code in a flat key/value list; the response text follows its key.
    public String codeResponse(String Default, String code,String ... or)
    {
        List<String> mapBox = Arrays.asList(or);
        int index = mapBox.indexOf(code);
        if(index < 0)
            return Default;
        else
            return or[++index];
    }

    /**
     * Sets the activate icon and the active text in green. myView is null until setTargetView
     * runs.
     */
    public void parentalControlActivatedFeedback(int TextViewID,int imageViewID)
    {
        TextView v = (TextView)myView.findViewById(TextViewID);
        ((ImageView) myView.findViewById(imageViewID)).setImageResource(R.drawable.ic_pc_activate);
        textActiveFeedback(v);
    }

    public void parentalControlDeactivatedFeedback(int textViewD,int imageViewID)
    {
        TextView v = (TextView)myView.findViewById(textViewD);
        ((ImageView) myView.findViewById(imageViewID)).setImageResource(R.drawable.ic_pc_inactivate);
        textDisableFeedback(v);
    }

    public void setResourceUtil(ResourcesUtils myResourceUtils) {
        this.myResourceUtils = myResourceUtils;
    }

    public void setTargetView(View myView) {
        this.myView = myView;
    }
}
