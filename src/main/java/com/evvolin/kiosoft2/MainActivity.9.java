package com.evvolin.kiosoft2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.LogToFile;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.customview.VerificationCodeView;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {
    private String TAG = "devtag";
    private String mDeviceName = "";
    boolean mProgressed = false;
    @BindView(R.id.balance_credit)
    TextView creditBalance;
    @BindView(R.id.bonus_bal_container)
    LinearLayout bonusBalContainer;
    @BindView(R.id.balance_bonus)
    TextView bonusBalace;
    @BindView(R.id.start_btn)
    ImageView primaryBtn;
    @BindView(R.id.manual_btn)
    TextView secondaryBtn;
    @BindView(R.id.tv_or)
    TextView tv_or;

    boolean tokenApiCalled = false;
    boolean BOTTOM_SHEET_OPEN = true;
    boolean BOTTOM_SHEET_CLOSE = false;

    Dialog priceDialog;

    TextView bottomSheetMoney;
    TextView bottomSheetLabelId;
    TextView bottomSheetInst;
    TextView bottomSheetToStart;

    Dialog cycleDialogOld;
    Dialog topOffDialog;
    ProgressDialog progressDialog;
    ProgressDialog pdialog;

    private BluetoothLeService mBluetoothLeService;

    byte[] gpData;
    boolean isStack = false;

    byte[] mVendPrice;

    int currentProcess = 0;

    byte[] pulsesCode = {(byte) 0x07};
    byte[] machineType;
    String pulseMoney;
    String newBTInputNum = "";
    private boolean isTimeOut = false;

    int pulses = 1;

    private boolean ifDialogShow = false;
    private String inputLabelId = "";
    String pulseEnterMachineLabelId = "";

    private int singleTopOffTotalMoney;
    private boolean isSupportNewTopOff;
    private boolean bTopOffOking = false;


    private void initScanType(String type){
        switch (Integer.valueOf(type)) {
            default:
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setOnClickListener(manualInputBtnListener);
                primaryBtn.setImageResource(R.mipmap.enter_labelid);
                secondaryBtn.setVisibility(View.GONE);
                tv_or.setVisibility(View.GONE);
                break;
            case 2:
                secondaryBtn.setVisibility(View.VISIBLE);
                tv_or.setVisibility(View.VISIBLE);
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setOnClickListener(manualInputBtnListener);
                primaryBtn.setImageResource(R.mipmap.enter_labelid);
                secondaryBtn.setOnClickListener(scanQrBtnListener);
                secondaryBtn.setBackground(getResources().getDrawable(R.mipmap.scan_qrcode));
                break;
            case 3:
                secondaryBtn.setVisibility(View.VISIBLE);
                tv_or.setVisibility(View.VISIBLE);
                primaryBtn.setVisibility(View.VISIBLE);
                primaryBtn.setOnClickListener(scanQrBtnListener);
                primaryBtn.setImageResource(R.mipmap.scan_qrcode);
                secondaryBtn.setOnClickListener(manualInputBtnListener);
                secondaryBtn.setBackground(getResources().getDrawable(R.mipmap.enter_labelid));
                break;
        }

    }

    private void toggleBottomSheet(boolean open) {
        if (open == BOTTOM_SHEET_OPEN) {
            dismissProgressDialog();
            priceDialog.show();
        } else {
            if (priceDialog != null && priceDialog.isShowing()) {
                priceDialog.dismiss();
            }

        }
    }

    private void initPriceDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bottomsheet_main, null);
        bottomSheetMoney = (TextView) view.findViewById(R.id.bottomsheet_money);
        bottomSheetLabelId = (TextView) view.findViewById(R.id.bottomsheet_labelid);
        bottomSheetInst = (TextView) view.findViewById(R.id.text_bottomsheet_inst);
        bottomSheetToStart = view.findViewById(R.id.text_bottomsheet_tostart);

        Button btnCancel = (Button) view.findViewById(R.id.btn_bottomsheet_cancel);
        Button btnStart = (Button) view.findViewById(R.id.btn_bottomsheet_ok);
        btnCancel.setOnClickListener(bottomSheetCancelListener);
        btnStart.setOnClickListener(bottomSheetOkListener);

        priceDialog = new Dialog(mContext, R.style.dialog2);
        priceDialog.setCancelable(false);
        priceDialog.setContentView(view);
        Window window = priceDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        wl.width = dm.widthPixels;

        int Height = (int) Utils.dp2px(400, this);

        wl.height = Height;
        priceDialog.getWindow().setAttributes(wl);
    }

    private void openInputVendor() {
        mProgressed = false;
        dismissProgressDialog();
        mDeviceName = "";
        inputLabelId = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.washbaord_input_label_title));
        builder.setMessage(getString(R.string.washbaord_input_label_msg));

        LayoutInflater inflater = getLayoutInflater();
        final View inputVendorIdIView = inflater.inflate(R.layout.item_input_vendorid, null);
        builder.setView(inputVendorIdIView);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                mBluetoothLeService.disconnect();
            }
        });

        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText mVendorId = inputVendorIdIView.findViewById(R.id.item_input_vendorid);
                String vendorId = mVendorId.getText().toString();
                // left-pad the entered number with zeros to three digits
                if (vendorId.length() != 3 && vendorId.length() > 0) {
                    for (int i = 0; i <= 3 - vendorId.length(); i++) {
                        vendorId = "0" + vendorId;
                    }
                }
                inputLabelId = vendorId;
                newBTInputNum = vendorId;
                pulseEnterMachineLabelId = vendorId;
                if (!"".equals(vendorId)) {
                    mDeviceName = vendorId;
                }
                if (!"".equals(mDeviceName)) {
                    // connect to server
                    if (!isNetworkAvailable()) {
                        if ("0".equals(AppConfig.OFFLINE)) {
                            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                                    getString(R.string.err_refill_msg));
                        } else {
                            openProgressDialog(getString(R.string.washboard_process_popup));
                            scanLeDevice(true, 2);
                        }
                    } else {
                        getToken(3);
                    }

                } else {
                    // display a notice of why it failed
                    CommonDialog.openSingleDialog(mContext, getString(R.string.machine_number_invalid),
                            getString(R.string.enter_found_number),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    openInputVendor();
                                }
                            });
                }
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }


    @Override
    public void disconnectBt() {
        dismissProgressDialog();
        progressBarOff();
        progressBarOff1();
        Log.e("disconnectBt", "--- bTopOffOking ---" + bTopOffOking);
        if (bTopOffOking) {
            bTopOffOking = false;
            if (drawer != null) {
                Log.e("disconnectBt", "--- UNLOCKED ---");
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
        toggleBottomSheet(BOTTOM_SHEET_CLOSE);
        if (mBluetoothLeService != null) {
            Log.e("0099", "disconnectBt: ");
            mBluetoothLeService.disconnect();
        }
        currentProcess = 0;
        mProgressed = false;
        isStack = false;
        ifDialogShow = false;
    }

    private void dismissProgressDialogGetToken() {
        if (pdialog != null && pdialog.isShowing()) {
            pdialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void dismissBottomDialog() {
        if (topOffDialog != null && topOffDialog.isShowing()) {
            topOffDialog.dismiss();
        }
    }

    private void openConfirmCycleDialog(byte[] vendPrice) {
        LogToFile.w(TAG, "openConfirmCycleDialogOld");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.bottomsheet_cycle_old, null);
        cycleDialogOld = new Dialog(mContext, R.style.dialog);
        Window window = cycleDialogOld.getWindow();
        cycleDialogOld.setCancelable(false);
        cycleDialogOld.show();
        cycleDialogOld.getWindow().setContentView(dialogView);
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams wl = cycleDialogOld.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int Width = dm.widthPixels;
        int Height = dm.heightPixels;

        wl.width = Width;
        wl.height = Height / 2;
        cycleDialogOld.getWindow().setAttributes(wl);

        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_bottomsheetcycle_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeOut = false;
                isStack = false;
                disconnectBt();
                cycleDialogOld.dismiss();
            }
        });

        Button okButton = (Button) dialogView.findViewById(R.id.btn_bottomsheetcycle_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean sentOK = mBluetoothLeService.sendData(gpData, "GP");
                if (sentOK) {
                    currentProcess = 2;
                } else {
                    ui_dialog_start_fail();
                    disconnectBt();
                }
                cycleDialogOld.dismiss();
            }
        });

    }

    private boolean calculateBalance(String price) {
        ConfigManager.saveAcntBalance(price);
        int itemPrice = 0;
        try {
            int accBalance = 0;
            int bonusBalance = 0;
            if (isSupportNewTopOff){
                itemPrice = singleTopOffTotalMoney;
            } else {
                if (Arrays.equals(pulsesCode, machineType)) {
                    itemPrice = Integer.parseInt(pulseMoney) * pulses;
                } else {
                    itemPrice = Utils.twoBytesToInt(mVendPrice);
                }
            }

            accBalance = Integer.parseInt(AppConfig.CREDIT_BALANCE);
            bonusBalance = Integer.parseInt(AppConfig.BONUS_BALANCE) - itemPrice;
            if (bonusBalance < 0) {
                accBalance = bonusBalance + accBalance;
                bonusBalance = 0;
            }
            ConfigManager.saveCreditBalance(String.valueOf(accBalance));
            ConfigManager.saveBonusBalance(String.valueOf(bonusBalance));

            creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
            Log.w("----calculateBalance", "AppConfig.BONUS_BALANCE=====" + AppConfig.BONUS_BALANCE);
            if ("0".equals(AppConfig.BONUS_BALANCE)) {
                bonusBalContainer.setVisibility(View.GONE);
            } else {
                bonusBalContainer.setVisibility(View.VISIBLE);
                bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean hasCardBalance() {
        return !"".equals(AppConfig.CARD_NO);
    }


    private void refreshBlance() {

        if (!"".equals(AppConfig.TOKEN_LIST)) {
            if (!tokenApiCalled) {
                verifyToken();
            }
        } else {
            if (!tokenApiCalled) {
                getToken(1);
            }
        }
    }

    private boolean validateBalance() {
        if (AppConfig.ACNT_BALANCE != null) {
            try {
                double acct = Double.parseDouble(AppConfig.ACNT_BALANCE);
                Log.i(TAG, "validateBalance: acct==" + acct);
                if (acct > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
                return false;
            }

        } else {
            Toast.makeText(MainActivity.this, "Get your balance failed, please login again", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    private void setReferredMark() {
        progressBarOn();
        WbApiModule.setReferredMark(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject resObj = new JSONObject();
                try {
                    if (response.code() == 200) {
                        resObj = new JSONObject(response.body().string());
                    } else {
                        resObj = new JSONObject(response.errorBody().string());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if ("true".equals(resObj.optString("success"))) {
                    ConfigManager.saveReferred("1", "1");
                    refreshBlance();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
            }
        });
    }

    private void showGetBonusDialog() {
        VerificationCodeView et = new VerificationCodeView(this);
        et.setEtNumber(4);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.enter_ver_code_received))
                .setView(et)
                .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = et.getInputContent();
                        if (TextUtils.isEmpty(code)) {
                            CommonDialog.openSingleDialog(mContext, "", getString(R.string.enter_ver_code), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialog.dismiss();
                                    showGetBonusDialog();
                                }
                            });
                        } else {
                            progressBarOn();
                            WbApiModule.updateUserBonus(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressBarOff();
                                    try {
                                        if (response.code() == 200) {
                                            ConfigManager.saveIsGetBonus("1");
                                            String respStr = response.body().string();
                                            JSONObject resObj = new JSONObject(respStr);
                                            String msg = resObj.optString("message");
                                            CommonDialog.openSingleDialog(mContext, "", msg, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    refreshBlance();
                                                }
                                            });

                                        } else {
                                            ConfigManager.saveIsGetBonus("0");
                                            String respStr = response.errorBody().string();
                                            JSONObject resObj = new JSONObject(respStr);
                                            String msg = resObj.optString("message");
                                            if ("1".equals(resObj.optString("error_type"))) {
                                                CommonDialog.openSingleDialog(mContext, "", msg, new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        showGetBonusDialog();
                                                    }
                                                });

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                                            getString(R.string.err_msg_try_again_new));
                                }
                            }, code, RegistrationActivity.REG_PHONE);
                            RegistrationActivity.RECEIVE_CODE = false;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegistrationActivity.RECEIVE_CODE = false;
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void getReferring() {
        progressBarOn();
        WbApiModule.getReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject resObj = null;
                try {
                    if (response.code() == 200) {
                        resObj = new JSONObject(response.body().string());
                    } else {
                        resObj = new JSONObject(response.errorBody().string());
                    }
                    if ("true".equals(resObj.optString("success"))) {
                        String amount = resObj.optString("amount");
                        String amountTemp = amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length() - 2);
                        String msg;
                        if (AppConfig.CURRENT_LANGUAGE.equals("fr")) {
                            msg = getString(R.string.main_activity_24) + amountTemp + getString(R.string.currency_sign);
                        } else {
                            msg = getString(R.string.main_activity_24) + getString(R.string.currency_sign) + amountTemp + " .";
                        }
                        CommonDialog.openDoubleDialog(mContext, getString(R.string.dialog_ok), "",
                                getString(R.string.main_activity_23), msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getAmountReferred();
                                    }
                                }, null, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
            }
        });
    }

    private void getAmountReferred() {
        progressBarOn();
        WbApiModule.updateReferring(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBarOff();
                JSONObject resObj = new JSONObject();
                try {
                    if (response.code() == 200) {
                        resObj = new JSONObject(response.body().string());
                    } else {
                        resObj = new JSONObject(response.errorBody().string());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if ("true".equals(resObj.optString("success"))) {
                    refreshBlance();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBarOff();
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new),
                        getString(R.string.err_msg_try_again_new));
            }
        });
    }


}
