package com.evvolin.kiosoft2.utils.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvolin.kiosoft2.R;

/**
 * 验证码输入控件：透明的 EditText 接收输入，每一位显示在一个 PwdTextView 里
 */
public class VerificationCodeView extends RelativeLayout {

    private LinearLayout containerEt;
    private EditText etHideMain;
    private PwdTextView[] mPwdTextViews;
    private int mEtNumber; // 输入框个数

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView, defStyleAttr, 0);
        mEtNumber = typedArray.getInteger(R.styleable.VerificationCodeView_icv_et_number, 4);
        typedArray.recycle();

        containerEt = new LinearLayout(context);
        containerEt.setGravity(Gravity.CENTER);
        addView(containerEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        etHideMain = new EditText(context);
        etHideMain.setBackgroundColor(Color.TRANSPARENT);
        etHideMain.setTextColor(Color.TRANSPARENT);
        etHideMain.setCursorVisible(false);
        etHideMain.setInputType(InputType.TYPE_CLASS_NUMBER);
        etHideMain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showContent();
            }
        });
        addView(etHideMain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initTextViews();
    }

    private void initTextViews() {
        etHideMain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mEtNumber)});
        containerEt.removeAllViews();
        mPwdTextViews = new PwdTextView[mEtNumber];
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int x = 0; x < mEtNumber; x++) {
            PwdTextView textView = new PwdTextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.bg_under_line_normal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(width / 8, 0, width / 8, 0);
            containerEt.addView(textView, params);
            mPwdTextViews[x] = textView;
        }
        showContent();
    }

    private void showContent() {
        String content = etHideMain.getText().toString();
        for (int x = 0; x < mPwdTextViews.length; x++) {
            mPwdTextViews[x].setText(x < content.length() ? String.valueOf(content.charAt(x)) : "");
        }
    }

    public void setEtNumber(int etNumber) {
        mEtNumber = etNumber;
        etHideMain.setText("");
        initTextViews();
    }

    /**
     * the digits typed so far ("" when none)
     */
    public String getInputContent() {
        return etHideMain.getText().toString();
    }
}
