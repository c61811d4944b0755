/*
 * Shows a row of single-character slots filled from a hidden EditText, which never keeps its text:
 * each typed character is moved into the first empty slot and the field is cleared again. A slot
 * counts as empty while its trimmed text is "X". The slot TextViews are the only record of the
 * entry, and every public method reads or rewrites them. The delete key is handled by a key
 * listener that blanks the last filled slot. When the inputType attribute is 3, slots 0, 4 and 8
 * hold the fixed symbols "(", ") " and "-", leaving ten digit slots.
 */
package com.evvolin.kiosoft2.utils.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolin.kiosoft2.R;

/**
 * 逐位显示的号码输入控件：隐藏的 EditText 接收输入，
 * 每个字符依次填入 container 中的单个 TextView（电话模式下显示为 (XXX) XXX-XXXX）
 */
public class FormatXEditText extends RelativeLayout {

    private static String TEMPLATE_STR = "(XXX) XXX-XXXX";
    private LinearLayout containerEt;
    private EditText etHideMain;
    private int mEtWidth;
    /**
     * Width in px of the "(" and "-" slots; the ") " slot keeps the full slot width.
     */
    private int mSymbolTvSize;
    private int mEtInputType;
    private Drawable mEtDividerDrawable;
    /**
     * One TextView per slot, in the same order as they appear in containerEt, so an array index is
     * also a position in the row.
     */
    private TextView[] mPwdTextViews;
    /**
     * Negative pixel padding, which pulls the underline drawable up towards the slot text.
     */
    private int drawablePaddingSize = -4;
    private InputCompleteListener inputCompleteListener;
    /**
     * Underline shown on the first digit slot after clearInputContent; the other digit slots get
     * bottomDrawNormal.
     */
    private Drawable bottomDrawFocus;
    private Drawable bottomDrawNormal;
    /**
     * Kept in a field so setEtNumber can remove this exact watcher before initUI adds it again.
     */
    private MyTextWatcher myTextWatcher = new MyTextWatcher();

    private int mEtNumber; // 输入框个数
    private boolean mEtPwd; // 是否是密码模式
    private float mEtPwdRadius; // 密文模式小圆点的半径
    private int mEtTextColor;
    private float mEtTextSize;

    public FormatXEditText(Context context) {
        this(context, null);
    }

    public FormatXEditText(Context context,
                           AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public FormatXEditText(Context context,
                           AttributeSet attrs,
                           int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context,
                      AttributeSet attrs,
                      int defStyleAttr
    ) {

        // The inflated layout must provide container_et and et, because the lookups below and
        // every later method depend on them.
        LayoutInflater.from(context).inflate(R.layout.layout_formatx_identifying_code, this);

        containerEt = findViewById(R.id.container_et);
        etHideMain = findViewById(R.id.et);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormatXEditText, defStyleAttr, 0);

        mEtWidth = typedArray.getDimensionPixelSize(R.styleable.FormatXEditText_icv_et_width, dip2px(8)); // 设置默认宽度为8dp
        mSymbolTvSize = dip2px(4); // 符号宽度为4dp
        mEtDividerDrawable = typedArray.getDrawable(R.styleable.FormatXEditText_icv_et_divider_drawable);
        // getDimensionPixelSize returns whole pixels; the default is 12sp converted to px and then
        // truncated.
        mEtTextSize = typedArray.getDimensionPixelSize(R.styleable.FormatXEditText_icv_et_text_size, (int) sp2px(12, context)); // 设置默认文字大小为12sp
        mEtTextColor = typedArray.getColor(R.styleable.FormatXEditText_icv_et_text_color, Color.BLACK);

        mEtPwd = typedArray.getBoolean(R.styleable.FormatXEditText_icv_et_pwd, false);
        mEtInputType = typedArray.getInteger(R.styleable.FormatXEditText_icv_et_inputType, 0);
        // Fixed slot count, ignoring attributes: in phone mode this gives 13 slots, with 10 digits
        // and 3 symbols, as in ( X X X ) X X X - X X X X.
        mEtNumber = 13;
        typedArray.recycle();

        if (null == mEtDividerDrawable) {
            mEtDividerDrawable = context.getResources().getDrawable(R.drawable.shape_divider_identifying); // 设置默认分割线
        }
        bottomDrawFocus = context.getResources().getDrawable(R.drawable.bg_under_line_focus);
        // setCompoundDrawables draws nothing unless a drawable has bounds, so the bounds are set
        // here once from its minimum size.
        bottomDrawFocus.setBounds(0, 0, bottomDrawFocus.getMinimumWidth(), bottomDrawFocus.getMinimumHeight());

        bottomDrawNormal = context.getResources().getDrawable(R.drawable.bg_under_line_normal);
        bottomDrawNormal.setBounds(0, 0, bottomDrawNormal.getMinimumWidth(), bottomDrawNormal.getMinimumHeight());

        initUI();
    }

    private void initUI() {
        initTextViews(getContext(), mEtNumber, mEtWidth, mEtDividerDrawable, mEtTextSize, mEtTextColor);

        initEtContainer(mPwdTextViews);

        // 设置监听
        setListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec
    ) {
        // A wrap_content height arrives as AT_MOST and is replaced by an exact 50dp; EXACTLY and
        // UNSPECIFIED specs pass through unchanged.
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (modeHeight == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) dp2px(50, getContext()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initTextViews(Context context,
                               int etNumber,
                               int etWidth,
                               Drawable etDividerDrawable,
                               float etTextSize,
                               int etTextColor
    ) {
        // 初始化 textViews
        etHideMain.setCursorVisible(false);
        etHideMain.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Limits any single change, such as a paste, to etNumber characters; the field is emptied
        // after each change, so it never builds up more.
        etHideMain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(etNumber)});
        if (etDividerDrawable != null) {
            etDividerDrawable.setBounds(0, 0, etDividerDrawable.getMinimumWidth(), etDividerDrawable.getMinimumHeight());
            containerEt.setDividerDrawable(etDividerDrawable);
        }

        mPwdTextViews = new TextView[etNumber];
        TextView textView;
        for (int x = 0; x < mPwdTextViews.length; x++) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, etTextSize);
            textView.setTextColor(etTextColor);
            textView.setWidth(etWidth);

            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(false);
            // The symbol positions are fixed at 0, 4 and 8 whatever etNumber is; in phone mode a
            // symbol is never "X", so fill and delete scans pass over it.
            if (x == 0 && isCustomPhone()) {
                textView.setText("(");
                textView.setWidth(mSymbolTvSize);
            } else if (x == 4 && isCustomPhone()) {
                textView.setText(") ");
            } else if (x == 8 && isCustomPhone()) {
                textView.setText("-");
                textView.setWidth(mSymbolTvSize);
            } else {
                textView.setText("X");
            }
            mPwdTextViews[x] = textView;
        }
    }

    private void initEtContainer(TextView[] textViews) {
        // 初始化 container
        for (TextView textView :
                textViews) {
            // Bottom gravity lines the slots up along their underlines.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START | Gravity.BOTTOM;

            containerEt.addView(textView, params);
        }
    }

    private void setListener() {
        etHideMain.addTextChangedListener(myTextWatcher);
        // Each time it is called, setOnKeyListener replaces the previous listener, so repeated
        // initUI calls leave only one.
        etHideMain.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v,
                                 int keyCode,
                                 KeyEvent event
            ) {
                // The event is consumed because the hidden field is always empty and has nothing
                // of its own to delete.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onKeyDelete();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Scans from the right for the last slot that is not "X". A symbol slot found on the way is
     * set to the placeholder colour and skipped. The first digit found is reset to "X", the
     * listener is notified once, and the scan stops. For example, with 1 2 3 4 5 in slots 1–3 and
     * 5–6, the "-" at 8 is greyed and slot 6 is cleared. If every digit slot is empty, nothing is
     * notified.
     */
    private void onKeyDelete() {
        for (int x = mPwdTextViews.length - 1; x >= 0; x--) {
            TextView textView = mPwdTextViews[x];
            String text = textView.getText().toString().trim();
            if (!text.equals("X")) {
                textView.setTextColor(Color.parseColor("#949090"));
                if (isCustomPhone() && (x == 0 || x == 4 || x == 8)) {
                    continue;
                }
                textView.setText("X");

                if (inputCompleteListener != null) {
                    inputCompleteListener.deleteContent();
                }

                // Slot 1 is the first phone digit, so clearing it also greys the "(" that opens
                // its group.
                if (x == 1) {
                    mPwdTextViews[0].setTextColor(Color.parseColor("#949090"));
                }
                break;
            }
        }
    }

    /**
     * Joins the digit slots left to right and drops the "X" placeholders, so a partly filled entry
     * returns only its digits. For example, 5 5 5 in slots 1–3 gives "555".
     */
    public String getInputContent() {
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < mPwdTextViews.length; x++) {
            if (isCustomPhone() && (x == 0 || x == 4 || x == 8)) {
                continue;
            }
            TextView textView = mPwdTextViews[x];
            sb.append(textView.getText().toString().trim().replace("X", ""));
        }
        return sb.toString();
    }

    /**
     * Symbol slots keep their text and only change colour; digit slots go back to "X" and also
     * receive their underline drawables here.
     */
    public void clearInputContent() {
        for (int x = 0; x < mPwdTextViews.length; x++) {
            mPwdTextViews[x].setTextColor(Color.parseColor("#949090"));
            if (isCustomPhone() && (x == 0 || x == 4 || x == 8)) {
                continue;
            }
            // In phone mode slot 0 is skipped above, so this branch only applies without phone
            // mode, and slot 1 becomes the focused first digit instead.
            if (x == 0) {
                mPwdTextViews[x].setCompoundDrawables(null, null, null, bottomDrawFocus);
            } else if (x == 1 && isCustomPhone()) {
                mPwdTextViews[x].setCompoundDrawables(null, null, null, bottomDrawFocus);
            } else {
                mPwdTextViews[x].setCompoundDrawables(null, null, null, bottomDrawNormal);
            }
            mPwdTextViews[x].setCompoundDrawablePadding(drawablePaddingSize);
            mPwdTextViews[x].setText("X");
        }
    }

    /**
     * Writes content into the slots starting at the left. In phone mode, y-- stops the character
     * index from moving past a symbol slot. For example, "5551234567" fills slots 1–3, 5–7 and
     * 9–12 and turns slots 0, 4 and 8 black. Extra characters are ignored, and slots past a short
     * content keep their old text.
     */
    public void updateContent(String content) {
        char[] chars = content.toCharArray();
        char aChar;
        for (int x = 0, y = 0; x < mPwdTextViews.length && y < chars.length; x++, y++) {
            if (isCustomPhone() && (x == 0 || x == 4 || x == 8)) {
                y--;
                continue;
            }
            aChar = chars[y];
            TextView textView = mPwdTextViews[x];
            textView.setText(String.valueOf(aChar));
            textView.setTextColor(Color.parseColor("#000000"));
            if (inputCompleteListener != null) {
                // Fires once for each character written, not once when every slot is full.
                inputCompleteListener.inputComplete();
            }

            if (isCustomPhone()) {
                if (x > 0 && x < 4) {
                    mPwdTextViews[0].setTextColor(Color.parseColor("#000000"));
                    continue;
                }

                if (x > 4 && x < 8) {
                    mPwdTextViews[4].setTextColor(Color.parseColor("#000000"));
                    continue;
                }

                if (x > 8) {
                    mPwdTextViews[8].setTextColor(Color.parseColor("#000000"));
                    continue;
                }
            }
        }
    }

    /**
     * The watcher is removed first because initUI adds it again; without this, each change of
     * length would add one more watcher and every keystroke would be handled repeatedly.
     */
    public void setEtNumber(int etNumber) {
        mEtNumber = etNumber;
        etHideMain.removeTextChangedListener(myTextWatcher);
        containerEt.removeAllViews();
        initUI();
    }

    public int getEtNumber() {
        return mEtNumber;
    }

    public void setPwdMode(boolean isPwd) {
        this.mEtPwd = isPwd;
    }

    public EditText getEditText() {
        return etHideMain;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /// utils
    public float dp2px(float dpValue,
                       Context context
    ) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public float sp2px(float spValue,
                       Context context
    ) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public int dip2px(int dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 4dp at density
        // 2.625 is 10.5 + 0.5, which gives 11.
        return (int) (dipValue * scale + 0.5);
    }

    /**
     * for customize phone number input method
     */
    private boolean isCustomPhone() {
        // Compares the raw icv_et_inputType attribute value, whose default is 0, so phone mode is
        // off unless the attribute is set.
        return mEtInputType == 3;
    }

    /**
     * Puts one character into the leftmost slot still showing "X" and handles only that slot. If
     * no slot is empty, the character is dropped. A symbol slot filled here also turns its group's
     * opening symbol black.
     */
    private void setText(String text) {
        TextView textView;
        for (int x = 0; x < mPwdTextViews.length; x++) {
            textView = mPwdTextViews[x];
            String t = textView.getText().toString().trim();
            if (t.equals("X")) {
                // 如果当前是“X”则将其改为输入的内容
                textView.setText(text);
                textView.setTextColor(Color.parseColor("#000000"));
                if (inputCompleteListener != null) {
                    inputCompleteListener.inputComplete();
                }

                if (isCustomPhone()) {
                    if (x > 0 && x < 4) {
                        mPwdTextViews[0].setTextColor(Color.parseColor("#000000"));
                        break;
                    }

                    if (x > 4 && x < 8) {
                        mPwdTextViews[4].setTextColor(Color.parseColor("#000000"));
                        break;
                    }

                    if (x > 8) {
                        mPwdTextViews[8].setTextColor(Color.parseColor("#000000"));
                        break;
                    }
                }
                break;
            }
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start,
                                      int count,
                                      int after
        ) {

        }

        @Override
        public void onTextChanged(CharSequence s,
                                  int start,
                                  int before,
                                  int count
        ) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each character of the change is placed in turn. Clearing the field triggers this
            // method again with an empty string, and the isEmpty check ends that second pass.
            String t = s.toString();
            if (!TextUtils.isEmpty(t)) {
                for (int i = 0; i < t.length(); i++) {
                    setText(String.valueOf(t.charAt(i)));
                }
                etHideMain.setText("");
            }
        }
    }

    /**
     * inputComplete is called once for each slot filled, and deleteContent once for each digit
     * cleared by the delete key.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }
}
