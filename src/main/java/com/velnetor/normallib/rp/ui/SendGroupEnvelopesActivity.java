/*
 * Runs an Android screen where a user sets a packet count and an amount for a group red envelope
 * and then sends it. The screen checks both fields on every keystroke, shows the amount to pay,
 * and enables the send button only when both checks pass. initView binds the views. initListener
 * attaches the text watchers and the money filter. initData reads the group id and member count,
 * then resets the views, and it relies on the views bound in initView. The watchers store the
 * results of checkCount and checkAmount in packetCount and amountValid, and updateButtonState
 * reads those two fields. A clickable span switches envelopeType between 1 (the amount is the
 * total) and 0 (the amount is per packet). On a successful send the screen opens PayTypeActivity,
 * and finishWithResult hands the envelope details back to the caller.
 */
package com.velnetor.normallib.rp.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.normallib.R;
import com.velnetor.normallib.base.fragment.DialogDisplay;
import com.velnetor.normallib.base.http.OkHttpModelCallBack;
import com.velnetor.normallib.base.utils.DrawableUtil;
import com.velnetor.normallib.base.utils.KeyboardUtil;
import com.velnetor.normallib.base.utils.NoDoubleClickUtils;
import com.velnetor.normallib.base.utils.SPManager;
import com.velnetor.normallib.base.utils.StringUtil;
import com.velnetor.normallib.base.utils.ToastUtil;
import com.velnetor.normallib.base.watcher.TextWatcherAdapter;
import com.velnetor.normallib.rp.http.RpHttpManager;
import com.velnetor.normallib.rp.http.model.BaseModel;
import com.velnetor.normallib.rp.http.model.RedEnvelopeModel;
import com.velnetor.normallib.rp.widget.NoUnderClickableSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SendGroupEnvelopesActivity extends BaseActivity {
    /**
     * Shared tip line for both fields: showTip fills and shows it, clearTip empties it and hides
     * it without collapsing the layout.
     */
    private TextView popMessage;
    private LinearLayout peakNumLayout;
    EditText peakNumEdit;
    private TextView groupMemberNumView;
    private LinearLayout peakAmountLayout;
    private TextView peakAmountIcon;
    /**
     * Whether this holds a total or a per-packet amount depends on envelopeType.
     */
    EditText peakAmountEdit;

    private TextView peakTypeView;
    EditText peakMessageEdit;
    /**
     * Shows the amount to pay with two decimals; syncAmount reads it back when switching to the
     * lucky type.
     */
    private TextView amountForShowView;
    private Button putInButton;

    /**
     * 群成员个数
     */
    private int groupNum;
    String targetName;

    /**
     * 群Id
     */
    private String targetId;

    /**
     * 有效的红包个数，无效时为-1
     */
    int packetCount = -1;

    /**
     * Result of the last checkAmount: 1 when valid, -1 otherwise. The watchers refresh it only
     * while the count is valid, so the button test also requires packetCount > 0.
     */
    int amountValid = -1;

    /**
     * 默认1为拼手气红包,0为普通红包
     */
    int envelopeType = 1;

    private String envelopeId = "";
    private String envelopeMessage = "";

    String defaultMessage = "恭喜发财，大吉大利！";

    /**
     * Highest accepted packet count; checkCount rejects 0 and anything above this, e.g. 101.
     */
    int maxCount = 100;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_send_group_peak;
    }

    @Override
    public void initView() {
        popMessage = findViewById(R.id.pop_message);

        peakNumLayout = findViewById(R.id.ll_peak_num_layout);
        peakNumEdit = findViewById(R.id.et_peak_num);

        // Only digits can be typed, so the count never carries a sign or a decimal point.
        peakNumEdit.setKeyListener(DigitsKeyListener
                .getInstance("0123456789"));
        peakNumEdit.setFocusable(true);
        peakNumEdit.setFocusableInTouchMode(true);
        peakNumEdit.requestFocus();
        // 输入焦点定到文字末尾
        peakNumEdit.setSelection(peakNumEdit.getText().length());

        groupMemberNumView = findViewById(R.id.tv_group_member_num);

        peakAmountLayout = findViewById(R.id.ll_peak_amount_layout);
        peakAmountIcon = findViewById(R.id.tv_peak_amount_icon);
        peakAmountEdit = findViewById(R.id.et_peak_amount);

        peakTypeView = findViewById(R.id.tv_peak_type);

        peakMessageEdit = findViewById(R.id.et_peak_message);

        amountForShowView = findViewById(R.id.tv_amount_for_show);
        putInButton = findViewById(R.id.btn_putin);

        KeyboardUtil.popInputMethod(peakNumEdit);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        putInButton.setOnClickListener(this);

        // Both watchers run the same sequence. The checks set packetCount and amountValid first,
        // because updateButtonState reads them afterwards.
        peakNumEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable editable) {
                packetCount = checkCount();
                if (packetCount != -1) {
                    // checkAmount clears the shared tip when it passes, so it is skipped while the
                    // count is invalid; otherwise the count error would be wiped.
                    amountValid = checkAmount();
                }
                updateAmountShow();
                updateButtonState();
            }
        });

        peakAmountEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable editable) {
                packetCount = checkCount();
                if (packetCount != -1) {
                    amountValid = checkAmount();
                }
                updateAmountShow();
                updateButtonState();
            }
        });
        // Limits how the amount can be typed; see InputMoney.
        peakAmountEdit.setFilters(new InputFilter[]{new InputMoney()});
    }

    @Override
    public void onClick(int viewId) {
        if (viewId == R.id.btn_putin) {// 塞钱
            // Ignores rapid repeat taps so a single tap does not send twice.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                sendEnvelope();
            }
        } else if (viewId == R.id.iv_back) {
            KeyboardUtil.hideKeyboard(this);
            finish();
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // With no bundle, groupNum stays 0 and the member count line is hidden below.
        if (bundle != null) {
            targetId = bundle.getString("TargetId");
            groupNum = bundle.getInt("group_num", 0);
        }
        if (groupNum <= 0) {
            groupMemberNumView.setVisibility(View.GONE);
        } else {
            groupMemberNumView.setText("本群共" + groupNum + "人");
        }

        resetViews();
        saveUserId();
        requestSendInfo();
    }

    private void requestSendInfo() {
        RpHttpManager.getSendEnvelopeInfo(context, userid, thirdToken, username, usericon, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {

            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    private void resetViews() {
        popMessage.setVisibility(View.INVISIBLE);
        // mutate() gives this view its own drawable state, so setting alpha 80 of 255 does not
        // change other views that load the same background.
        popMessage.getBackground().mutate().setAlpha(80);

        refreshEnvelopeType();

        amountForShowView.setText("0.00");

        // The send button starts disabled until the watchers find both fields valid.
        setClickable(putInButton, false);
    }

    /**
     * 更新红包类型文字(拼手气红包，普通红包的切换)
     *
     */
    private NoUnderClickableSpan clickableSpan = new NoUnderClickableSpan() {
        @Override
        public void span() {
            if (envelopeType == 1) {
                envelopeType = 0;
            } else if (envelopeType == 0) {
                envelopeType = 1;
            }

            refreshEnvelopeType();
            clearTip();
            updateButtonState();
            syncAmount();
            peakAmountEdit.requestFocus();
        }
    };

    /**
     * Sets the amount label and icon for the current type. It then makes the text after the
     * full-width comma clickable and blue. In "当前为拼手气红包，改为普通红包" the comma sits at index 8, so the
     * span covers indexes 9 to 15.
     */
    final void refreshEnvelopeType() {
        String message = "";
        if (envelopeType == 1) {
            DrawableUtil.setRightDrawable(this, peakAmountIcon, R.drawable.jrmf_rp_ic_pin, true);
            peakAmountIcon.setText("总金额");
            message = "当前为拼手气红包，改为普通红包";
        } else if (envelopeType == 0) {
            DrawableUtil.setDrawableRightWithIntrinsicBounds(null, peakAmountIcon);
            peakAmountIcon.setText("单个金额");
            message = "当前为普通红包，改为拼手气红包";
        }

        int index = message.indexOf("，") + 1;
        // An envelopeType other than 0 or 1 leaves the message empty, so indexOf gives -1, index
        // becomes 0 and nothing is drawn.
        if (index < 1) return;
        SpannableString string = new SpannableString(message);
        string.setSpan(clickableSpan, index, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.jrmf_b_blue)),
                index, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        peakTypeView.setText(string);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        peakTypeView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void sendEnvelope() {
        KeyboardUtil.hideKeyboard(this);
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);

        String message;
        // A blank message falls back to the field's hint text.
        if (StringUtil.isEmpty(peakMessageEdit.getText().toString().trim())) {
            message = peakMessageEdit.getHint().toString();
        } else {
            message = peakMessageEdit.getText().toString();
        }
        message = message.trim();

        // Count and amount go out as the raw field text, so for type 0 the amount sent is the
        // per-packet value.
        RpHttpManager.sendGroupEnvelope(context, userid, thirdToken,
                peakNumEdit.getText().toString(),
                peakAmountEdit.getText().toString(),
                message, envelopeType, targetName, targetId,
                new OkHttpModelCallBack<RedEnvelopeModel>() {
                    @Override
                    public void onSuccess(RedEnvelopeModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);

                        // The callback is asynchronous; if the activity is already closing, no
                        // further screen work is done.
                        if (isFinishing()) return;

                        if (model.isSuccess()) {

                            // The two calls differ only in the last flag, which is true when the
                            // server returns isVailPwd "1". They pass the typed message, not the
                            // hint fallback; startPayActivity substitutes a string resource when
                            // it is empty.
                            if ("1".equals(model.isVailPwd)) {
                                startPayActivity(model, peakMessageEdit
                                                .getText().toString().trim(),
                                        peakAmountEdit.getText().toString().trim(),
                                        envelopeType,
                                        peakNumEdit.getText().toString().trim(),
                                        true);
                            } else {
                                startPayActivity(model,
                                        peakMessageEdit.getText()
                                                .toString().trim(),
                                        peakAmountEdit.getText().toString().trim(),
                                        envelopeType,
                                        peakNumEdit.getText()
                                                .toString().trim(),
                                        false);
                            }
                        } else {
                            ToastUtil.showToast(context, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, getString(R.string.network_error));
                    }
                });
    }

    private void showTip(String messag) {
        popMessage.setText(messag);
        popMessage.setVisibility(View.VISIBLE);
    }

    /**
     * 更新实际金额
     *
     */
    final void updateAmountShow() {
        String cntStr = peakNumEdit.getText().toString();
        int cnt = -1;
        if (!StringUtil.isEmpty(cntStr) && StringUtil.isNumber(cntStr)) {
            cnt = new BigDecimal(cntStr).intValue();
        } else {
            cnt = -1;
        }

        String amountStr = peakAmountEdit.getText().toString();
        float amountfloat = 0.0f;
        // An amount starting with "." counts as zero here, since new BigDecimal(".") would throw;
        // checkAmount flags it separately.
        if (!StringUtil.isEmpty(amountStr) && !amountStr.startsWith(".")) {
            amountfloat = new BigDecimal(amountStr).floatValue();
        } else {
            amountfloat = 0.0f;
        }

        if (cnt > 0 && amountfloat > 0.0f) {
            if (envelopeType == 1) {
                BigDecimal show = new BigDecimal(amountStr).setScale(
                        2, BigDecimal.ROUND_HALF_UP);
                amountForShowView.setText(show.toString());
            } else if (envelopeType == 0) {
                BigDecimal show = new BigDecimal(amountStr).multiply(new BigDecimal(cnt)).setScale(2, BigDecimal.ROUND_HALF_UP);
                amountForShowView.setText(show.toString());
            }
        } else {
            amountForShowView.setText("0.00");
        }
    }

    /**
     * 更新塞钱按钮状态
     *
     */
    final void updateButtonState() {
        // The button is disabled first, so any invalid result leaves it off.
        setClickable(putInButton, false);

        if (packetCount > 0 && amountValid > 0) {
            setClickable(putInButton, true);

        }
    }

    /**
     * 切换红包类型时，重新计算金额
     *
     */
    final void syncAmount() {
        if (envelopeType == 1) {//拼手气红包
            String s = amountForShowView.getText().toString();
            peakAmountEdit.setText(s);

        } else if (envelopeType == 0) {
            String tStr = peakAmountEdit.getText().toString();
            String cStr = peakNumEdit.getText().toString();
            if (tStr == null || tStr.isEmpty() || cStr == null
                    || cStr.isEmpty()) {
                return;
            }

            BigDecimal tt = new BigDecimal(tStr);
            BigDecimal cc = new BigDecimal(cStr);

            if (cc.floatValue() > 0) {
                BigDecimal singleAmount = tt.divide(cc, 3, BigDecimal.ROUND_HALF_DOWN);
                DecimalFormat df = new DecimalFormat("#.##");
                peakAmountEdit.setText(df.format(singleAmount));
            }
        }
    }

    private void clearTip() {
        popMessage.setText("");
        popMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the count when it is 1 to maxCount, else -1. It also sets the field's border and the
     * tip. An empty field returns -1 with no tip and a normal border.
     */
    final int checkCount() {
        String str = peakNumEdit.getText().toString();
        if (!StringUtil.isEmpty(str)) {
            if (!StringUtil.isNumber(str)) {
                showTip("请输入正确个数");
                peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            } else {
                int cn = new BigDecimal(str).intValue();
                if (cn == 0) {
                    showTip("至少需要设置1个红包");
                    peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                } else if (cn > maxCount) {
                    showTip("一次最多可发" + maxCount + "个红包");
                    peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                } else {
                    peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    clearTip();
                    return cn;
                }
            }

        } else {
            clearTip();
            peakNumLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            return -1;
        }
    }

    /**
     * Returns 1 for a valid amount and -1 otherwise. Zero is invalid but shows no tip, and a value
     * such as 0.001 shows the 0.01 minimum tip. The remaining rules depend on envelopeType and
     * compare against maxLimitMoney.
     */
    final int checkAmount() {
        String str = peakAmountEdit.getText().toString();
        // 1.红包总金额不能为0

        if (!StringUtil.isEmpty(str)) {
            if (str.startsWith(".")) {
                showTip("请输入正确金额");
                peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                return -1;
            } else {
                double amount = new BigDecimal(str).doubleValue();
                if (amount == 0) {
                    peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                    clearTip();
                    return -1;
                } else if (amount < 0.01) {
                    showTip("单个红包金额不可低于0.01元");
                    peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                    return -1;
                } else {
                    if (envelopeType == 1) {// 手气红包判断
                        String countStr = peakNumEdit.getText().toString();

                        // 2. 手气红包金额不能大于最大金额
                        if (amount > maxLimitMoney) {// 大于最大金额
                            showTip("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                            return -1;

                        } else if (!StringUtil.isEmpty(countStr)
                                && new BigDecimal(str).multiply(new BigDecimal(100)).compareTo(new BigDecimal(countStr)) < 0) {
                            // 3. 每个红包至少0.01元
                            showTip("单个红包金额不可低于0.01元");
                            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                            return -1;
                        } else {
                            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                            clearTip();
                            return 1;
                        }

                    } else if (envelopeType == 0) {
                        // For type 0 the limit applies to the per-packet amount times the count.
                        // With no count yet, only the single amount is compared.
                        String countStr = peakNumEdit.getText().toString();
                        if (countStr == null || countStr.isEmpty()) {
                            if (amount > maxLimitMoney) {
                                showTip("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                                peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                                return -1;
                            }
                            clearTip();
                            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                            return 1;
                        }

                        int count = Integer.valueOf(countStr);
                        if (count != 0 && amount * count > maxLimitMoney) {
                            showTip("红包总金额不可超过" + StringUtil.formatMoney(maxLimitMoney) + "元");
                            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round_stroke);
                            return -1;
                        } else {
                            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
                            clearTip();
                            return 1;
                        }

                    } else {
                        // Any type other than 0 or 1 is always invalid.
                        return -1;
                    }
                }
            }

        } else {
            clearTip();
            peakAmountLayout.setBackgroundResource(R.drawable.jrmf_rp_bg_white_round);
            return -1;
        }
    }

    /**
     * @param type 红包类型 0普通、1手气
     */
    @SuppressWarnings("serial")
    public void startPayActivity(RedEnvelopeModel model, String message, String amount, int type, String number, boolean isVailPwd) {
        // Keeps the id and the message, using the string resource when the message is empty;
        // finishWithResult later returns the message.
        envelopeId = model.envelopeId;
        envelopeMessage = StringUtil.isEmpty(message) ? getResources().getString(
                R.string._bribery_message) : message;
        // The model travels as a Serializable under "temp", and the type, amount, count and
        // password flag travel as plain extras.
        Intent intent = new Intent(this, PayTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("temp", model);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", type);
        intent.putExtra("amount", amount);
        intent.putExtra("number", number);
        intent.putExtra("isVailPwd", isVailPwd);
        startActivity(intent);
    }

    /**
     * Returns the given envelope id, the stored message, the saved "partner_name" and the current
     * type with RESULT_OK, then closes the screen.
     */
    public void finishWithResult(String envelopesID) {
        Intent intent = new Intent();
        intent.putExtra("envelopesID", envelopesID);// 唯一标示红包
        intent.putExtra("envelopeMessage", envelopeMessage);
        intent.putExtra("envelopeName", SPManager.getInstance().getString(this, "partner_name", ""));
        intent.putExtra("envelopeType", envelopeType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 限制金额输入
     *
     */
    private class InputMoney implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            if (source.toString().equals(".") && dstart == 0 && dend == 0) {
                peakAmountEdit.setText("0" + source + dest);
                peakAmountEdit.setSelection(2);

            }

            // Any insertion at position 8 or later is dropped.
            if (dstart >= 8) {
                return "";
            } else {
                // Once the text already has two or more digits after the point, insertions in the
                // last two positions are dropped. With "12.34" (length 5, point at 2), typing at
                // position 3 gives 5 − 3 = 2 < 3 and is refused, while typing at position 2,
                // before the point, is kept.
                if (dest.toString().indexOf(".") != -1
                        && dest.length() - dest.toString().indexOf(".") > 2
                        && dest.length() - dstart < 3) {
                    return "";
                }

                // null accepts the input unchanged.
                return null;
            }
        }

    }

}
