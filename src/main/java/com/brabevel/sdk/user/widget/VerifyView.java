/*
 * Shows a fixed-length numeric code as a row of boxes backed by one hidden EditText. initViews
 * adds a full-width row of codeLength TextViews and a 1x1-pixel EditText that receives the typing.
 * A TextWatcher copies each typed digit into the matching box and resets the rest. Callers open
 * the keyboard with showKeyboard and read the code with getContent.
 */
package com.brabevel.sdk.user.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.sdk.common.utils.DisplayUtils;
import com.brabevel.sdk.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class VerifyView extends LinearLayout {

	public EditText inputEdit;

	public LinearLayout inputContainer;

	/**
	 * Sets both the number of boxes and the maximum input length. It is read once, during
	 * initViews, so changing it later resizes neither the row nor the filter.
	 */
	public int codeLength = 6;

	/**
	 * Holds the boxes in input order; box i shows the i-th typed character.
	 */
	public List<TextView> codeViews = new ArrayList<TextView>();

	@SuppressWarnings("unused")
	public List<String> codeValues = new ArrayList<String>();

	public VerifyView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor calls initViews, and it is the one LayoutInflater uses for XML. The
	 * other two leave inputEdit null and the box list empty.
	 */
	public VerifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VerifyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
        inputEdit = new EditText(getContext());  
        // The EditText is 1x1 pixel so it takes keyboard input while the boxes do the visible
        // drawing.
        inputEdit.setLayoutParams(new LayoutParams(1, 1));  
        inputEdit.setBackgroundColor(ResourceUtils.getColor(getContext(), "brabevel_blue"));
        inputContainer = new LinearLayout(getContext());  
        inputContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));  
        addView(inputContainer);  
        addView(inputEdit);  

        // The listener is attached before the boxes exist. Its check that codeViews.size() equals
        // codeLength skips any text change that arrives before the loop below has finished.
        initInputListener();  

        for (int i = 0; i < codeLength; i++) {  
        	TextView vc = new TextView(getContext());  
            // Each box is 30dp square with weight 1 and 25-pixel side margins, so the boxes share
            // the row width.
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(getContext(), 30), DisplayUtils.dipToPx(getContext(), 30), 1);  
            itemLp.setMargins(25, 0, 25, 0);  
            vc.setGravity(Gravity.CENTER);  
            vc.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "brabevel_verify"));
            vc.setLayoutParams(itemLp);  
            vc.setTextSize(DisplayUtils.dipToPx(getContext(), 7));  
            inputContainer.addView(vc);  
            codeViews.add(vc);  
        }  
	}

	private void initInputListener() {
		inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);  
		// Input is digits only and capped at codeLength characters, so chars.length never exceeds
		// the number of boxes.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(  
                codeLength) });  
		inputEdit.addTextChangedListener(new TextWatcher() {  

            public final void beforeTextChanged(CharSequence s, int start,  
                    int count, int after) {  

            }  

            public final void onTextChanged(CharSequence s, int start,  
                    int before, int count) {  
            }  

            public final void afterTextChanged(Editable s) {  
                // With codeLength 6 and input "12", boxes 0 and 1 show 1 and 2 on a white
                // background. Boxes 2 to 5 are cleared and return to the brabevel_verify drawable.
                if (codeViews.size() == codeLength) {  
                    if (s.length() > 0) {  
                        char[] chars = s.toString().toCharArray();  
                        for (int i = 0; i < codeLength; i++) {  
                            if (i < chars.length) {  
                                codeViews.get(i).setBackgroundColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "brabevel_white")));  
                            	codeViews.get(i).setText(chars[i] + "");  
                            } else {  
                            	codeViews.get(i).setText("");  
                            	codeViews.get(i).setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "brabevel_verify"));
                            }  
                        }  
                    } else {  
                        // Empty text resets every box to a blank brabevel_verify background.
                        for (int i = 0; i < codeLength; i++) {  
                        	codeViews.get(i).setText("");  
                        	codeViews.get(i).setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "brabevel_verify"));
                        }  
                    }  
                }  
            }  
        });  
	}

	public void showKeyboard () {
		// The keyboard is requested only when the input method service is available. Focus moves
		// to the hidden EditText first so showSoftInput has a focused target.
		InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			inputEdit.requestFocus();
			inputEdit.requestFocusFromTouch();
			imm.showSoftInput(inputEdit, 0);
		}
	}

	public View getInputView() {
		// Returns a new placeholder View when initViews never ran, so callers always get a
		// non-null view.
		return inputEdit == null ? new View(getContext()) : inputEdit;
	}

	public String getContent() {
		// Returns an empty string when the EditText was never created; otherwise it returns the
		// digits typed so far, which may be fewer than codeLength.
		return inputEdit != null ? inputEdit.getText().toString() : "";
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
