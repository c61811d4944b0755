package com.evvolin.kiosoft2;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.AccountInfoResponse;
import com.evvolin.kiosoft2.models.CheckInviteResponse;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.AutoRefillResponse;
import com.evvolin.kiosoft2.responseModels.BalanceResponse;
import com.evvolin.kiosoft2.responseModels.NewMessageResponse;
import com.evvolin.kiosoft2.responseModels.VerifyTokenResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {
	@BindView(R.id.balance_card) TextView cardBalance;
	@BindView(R.id.balance_credit) TextView creditBalance;
	@BindView(R.id.balance_bonus) TextView bonusBalace;
	@BindView(R.id.bonus_bal_container) LinearLayout bonusBalContainer;
	@BindView(R.id.view1) View view1;

	private HashMap<String, ArrayList<String>> bgUploadMap;
	Gson gson;

	private BluetoothLeService mBluetoothLeService;

	private String TAG = "robin";

	boolean isStartCycle = false;

	boolean tokenApiCalled = false;

	int currentProcess = 0;

	int deviceCount = 0; // Device Count


	private int inviteTimes = 0;
	private AlertDialog commDialog;

	boolean canUpdate = false;
	String savedToken = "";
	String targetDeviceName = "";
	String targetDeviceNameToken = "";

	private retrofit2.Callback<VerifyTokenResponse> verifyTokenCallback = new retrofit2.Callback<VerifyTokenResponse>() {
		@Override
		public void onResponse(Call<VerifyTokenResponse> call, Response<VerifyTokenResponse> response) {
			tokenApiCalled = false;
			if(progressBar.isShown()) progressBarOff();

			isStartCycle = false;

			Utils.getErrorFromResponse(response);
			int code = response.code();

			if(code == 200) {
				String token = response.body().getToken();
				if(currentProcess == 3 && bBleStartCycle) {
					if(mBluetoothLeService.sendDatabyString(token, "FC")) {
						bBleStartCycle = false;
						currentProcess = 4;
						if("1".equals(AppConfig.AUTO_REFILL)){
							WbApiModule.getAutoRefill(autoRefillCallback);
						}else if(TextUtils.isEmpty(mainId)) {
							WbApiModule.getCreditBalance(creditBalanceCallback);
						}
					} else {
						Log.w(TAG, "verifyTokenCallback");
						ui_dialog_start_fail();
						disconnectBt();
					}
				} else if(currentProcess == 0) {
					getToken(1);
				}

				String tokenFile = Utils.readStringFromFile();
				Log.i(TAG, "onResponse: tokenFile==" + tokenFile);
				Log.i(TAG, "onResponse: !TextUtils.isEmpty(tokenFile)==" + !TextUtils.isEmpty(tokenFile));


				if (!TextUtils.isEmpty(tokenFile)) {
					bgUploadMap = gson.fromJson(tokenFile, new TypeToken<HashMap<String, ArrayList<String>>>(){}.getType());

					if (bgUploadMap != null) {
						Iterator<String> keys = bgUploadMap.keySet().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							Log.i("robin1", "onReceive: key= " + key + "  value= " + bgUploadMap.get(key));
							ArrayList<String> listValue = bgUploadMap.get(key);
							if(listValue != null && listValue.size() > 0){
								targetDeviceName = key;
								targetDeviceNameToken = listValue.get(0);
								WbApiModule.verifyTokenBackground(verifyToken4bgCallback, listValue.get(0).replace("UPDATE-", ""));
								return;
							}else {
								keys.remove();
								Utils.writeStringToFile(gson.toJson(bgUploadMap));
							}
						}
					}
				}
			} else {
				progressBarOff();

				if(code == 401) {
					logout(getString(R.string.err_session_expired_msg));
				}
				if(currentProcess == 3) {
					saveUpdateToken(canUpdate, savedToken);
					boolean returnFlag = mBluetoothLeService.sendData(null, "GV");
					if(returnFlag) {
						currentProcess = 5;
						progressBarOff();
					} else {
						ui_dialog_get_noInfo();
						disconnectBt();
					}
				}
			}
		}

		@Override
		public void onFailure(Call<VerifyTokenResponse> call, Throwable t) {
			tokenApiCalled = false;
			progressBarOff();
			t.printStackTrace();

			if(TextUtils.isEmpty(mainId)) {
				creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
			} else {
				creditBalance.setText(Utils.formatMoney(AppConfig.ACNT_BALANCE));
			}
			Log.w("----verifyTokenCallback", "AppConfig.CREDIT_BALANCE=====" + AppConfig.CREDIT_BALANCE);

			if(TextUtils.isEmpty(mainId) && !"0".equals(AppConfig.BONUS_BALANCE)) {
				bonusBalContainer.setVisibility(View.VISIBLE);
				bonusBalace.setText(Utils.formatMoney(AppConfig.BONUS_BALANCE));
			} else {
				bonusBalContainer.setVisibility(View.GONE);
			}

			if(currentProcess == 3) {
				saveUpdateToken(canUpdate, savedToken);
				boolean returnFlag = mBluetoothLeService.sendData(null, "GV");
				if(returnFlag) {
					currentProcess = 5;
					progressBarOff();
				} else {
					ui_dialog_get_noInfo();
					disconnectBt();
				}
			}
		}
	};

	/**
	 * 크레딧 잔액을 가져오기 위한 콜백함수
	 */
	private retrofit2.Callback<BalanceResponse> creditBalanceCallback = new retrofit2.Callback<BalanceResponse>() {
		@Override
		public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {
			Utils.getErrorFromResponse(response);
			if(response.code() == 200) {
				String creditBal = response.body().getCreditBalance();
				ConfigManager.saveCreditBalance(creditBal);
				WbApiModule.getBonusBalance(bonusBalanceCallback);
			} else {
				if(progressBar.isShown()) progressBarOff();
				creditBalance.setText(getString(R.string.empty_money));
				bonusBalace.setText(getString(R.string.empty_money));
			}
		}

		@Override
		public void onFailure(Call<BalanceResponse> call, Throwable t) {
			CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
			progressBarOff();
			creditBalance.setText(getString(R.string.empty_money));
			bonusBalace.setText(getString(R.string.empty_money));
		}
	};

	/**
	 * 보너스 잔액을 가져오기 위한 콜백함수
	 */
	private retrofit2.Callback<BalanceResponse> bonusBalanceCallback = new retrofit2.Callback<BalanceResponse>() {
		@Override
		public void onResponse(Call<BalanceResponse> call, Response<BalanceResponse> response) {

			if(progressBar.isShown()) progressBarOff();

			Utils.getErrorFromResponse(response);
			if(response.code() == 200) {
				String bonusBal = response.body().getBonusBalance();

				creditBalance.setText(Utils.formatMoney(AppConfig.CREDIT_BALANCE));
				ConfigManager.saveBonusBalance(bonusBal);
				if("0".equals(bonusBal)) {
					bonusBalContainer.setVisibility(View.GONE);
				} else {
					bonusBalContainer.setVisibility(View.VISIBLE);
					bonusBalace.setText(Utils.formatMoney(bonusBal));
				}
				bonusBalace.setText(Utils.formatMoney(bonusBal));
				Log.w("----bonusBalance", "bonusBal=====" + bonusBal);
				if(hasCardBalance()) {
					cardBalance.setText(Utils.formatMoney(AppConfig.CARD_BALANCE));
				}
			} else {
				bonusBalace.setText(getString(R.string.empty_money));
			}
		}

		@Override
		public void onFailure(Call<BalanceResponse> call, Throwable t) {
			CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
			progressBarOff();
			bonusBalace.setText(getString(R.string.empty_money));
		}
	};

	/**
	 * 계정 정보 가져오기 위한 콜백함수
	 */
	private retrofit2.Callback<AccountInfoResponse> accountInfoCallback = new retrofit2.Callback<AccountInfoResponse>() {
		@Override
		public void onResponse(Call<AccountInfoResponse> call, Response<AccountInfoResponse> response) {
			if(progressBar.isShown()) progressBarOff();
			if(response.code() == 200) {
				AccountInfoResponse accResponse = response.body();

				AppConfig.HIDE_REFUND = accResponse.getHide_refund();
				AppConfig.REFERRING = accResponse.getReferring();
				AppConfig.AUTO_REFILL = accResponse.getAuto_refill();
				AppConfig.REFERAL_Ability = accResponse.getReferral_ability();
				if("1".equals(AppConfig.HIDE_REFUND) || AppDict.isPILIP()) {
					mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(false);
				} else {
					mNavigationView.getMenu().findItem(R.id.nav_refund).setVisible(true);
				}
				if("0".equals(AppConfig.REFERAL_Ability)) {
					mNavigationView.getMenu().findItem(R.id.nav_refer).setVisible(false);
				}

				if("1".equals(AppConfig.REFERRING)) {
					getReferring();
				}

				if("1".equals(AppConfig.AUTO_REFILL) && !MyApplication.IsCallingAutoRefillAPI) {
					MyApplication.IsCallingAutoRefillAPI = true;
					WbApiModule.getAutoRefill(autoRefillCallback);
				}
				if("1".equals(accResponse.getSubaccount())) {
					WbApiModule.checkInviteList(checkInviteCallback);
				}
			}
		}

		@Override
		public void onFailure(Call<AccountInfoResponse> call, Throwable t) {
			progressBarOff();
		}
	};

	/**
	 * 자동 충전 결과를 처리하기 위한 콜백함수
	 */
	private retrofit2.Callback<AutoRefillResponse> autoRefillCallback = new retrofit2.Callback<AutoRefillResponse>() {
		@Override
		public void onResponse(Call<AutoRefillResponse> call, Response<AutoRefillResponse> response) {
			if(progressBar.isShown()) progressBarOff();
			MyApplication.IsCallingAutoRefillAPI = false;
			Utils.getErrorFromResponse(response);
			if(response.code() == 200) {
				String refillAmount = response.body().getRefillAmount();
				String acntBalance = response.body().getAcntBalance();
				CommonDialog.openSingleDialog(mContext, "", String.format(getString(R.string.account_auto_refilled), Utils.formatMoney(refillAmount), Utils.formatMoney(acntBalance)));
				AppConfig.ACNT_BALANCE = response.body().getAcntBalance();
				getToken(1);
			} else {
				progressBarOff();
			}
		}
		@Override
		public void onFailure(Call<AutoRefillResponse> call, Throwable t) {
			progressBarOff();
			bonusBalace.setText(getString(R.string.empty_money));
			MyApplication.IsCallingAutoRefillAPI = false;
			if(TextUtils.isEmpty(mainId))
				WbApiModule.getCreditBalance(creditBalanceCallback);
		}
	};

	private retrofit2.Callback<CheckInviteResponse> checkInviteCallback = new retrofit2.Callback<CheckInviteResponse>() {
		@Override
		public void onResponse(Call<CheckInviteResponse> call, Response<CheckInviteResponse> response) {
			if(response.code() == 200) {
				CheckInviteResponse invResult = response.body();
				if(invResult.getData() != null && invResult.getData().size() > 0) {// 초청리스트이있을때..
					addInvite(invResult.getData());
					showInvitationDialog();
				}
			} else {
				progressBarOff();
			}
		}

		@Override
		public void onFailure(Call<CheckInviteResponse> call, Throwable t) {
			progressBarOff();
		}
	};

	private retrofit2.Callback<ValidateUserResponse> sendInviteOperationCallback = new retrofit2.Callback<ValidateUserResponse>() {
		@Override
		public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {

			inviteTimes++;
			commDialog.dismiss();
			showInvitationDialog();

			progressBarOff();
		}

		@Override
		public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
			progressBarOff();
		}
	};

	/**
	 * 새 메시지를 받아 하나씩 보여주는 콜백함수
	 */
	private retrofit2.Callback<NewMessageResponse> messageResponseCallback = new retrofit2.Callback<NewMessageResponse>() {
		@Override
		public void onResponse(Call<NewMessageResponse> call, Response<NewMessageResponse> response) {
			DrawableCanOpen();
			NewMessageResponse msgResponse = response.body();
			if(msgResponse != null) {
				ArrayList<NewMessageResponse.MsgsBean> msgs = msgResponse.getMsgs();
				if(msgResponse.getStatus() == 200 && msgs.size() > 0) {
					// 1-based number of the message currently shown
					final int[] index = {1};
					String title = msgs.get(0).getTitle();
					String body = msgs.get(0).getBody();
					ConfigManager.saveUpdateDate(msgs.get(0).getDatetime());

					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
					View dlgView = getLayoutInflater().inflate(R.layout.dialog_new_message, null);
					dlgBuilder.setView(dlgView);

					TextView tvOk = (TextView) dlgView.findViewById(R.id.tv_ok);
					final TextView itemTitle = (TextView) dlgView.findViewById(R.id.item_title);
					final ScrollView scrollView = (ScrollView) dlgView.findViewById(R.id.sc_content);
					final TextView tvContent = (TextView) dlgView.findViewById(R.id.tv_content);
					final TextView tvMessageNumber = (TextView) dlgView.findViewById(R.id.tv_message_number);

					scrollView.scrollTo(0, 0);
					itemTitle.setText(title);
					tvContent.setText(body);
					tvMessageNumber.setText(String.format(getString(R.string.message_number), "1", "" + msgs.size()));
					if(msgs.size() == 1) {
						tvMessageNumber.setVisibility(View.GONE);
					} else {
						tvMessageNumber.setVisibility(View.VISIBLE);
					}

					final AlertDialog dialog = dlgBuilder.create();
					dialog.setCancelable(false);
					dialog.show();

					tvOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							index[0]++;
							if(msgs.size() >= index[0]) {
								scrollView.fullScroll(View.FOCUS_UP);
								scrollView.scrollTo(0, 0);
								itemTitle.setText(msgs.get(index[0] - 1).getTitle());
								tvContent.setText(msgs.get(index[0] - 1).getBody());
								tvMessageNumber.setText(String.format(getString(R.string.message_number), "" + index[0], "" + msgs.size()));
							} else {
								dialog.cancel();
							}
						}
					});
				}
			}
		}

		@Override
		public void onFailure(Call<NewMessageResponse> call, Throwable t) {
			progressBarOff();
			CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
		}
	};

	private ScanCallback mScanCallback4AutoDetect;

	/**
	 * 자판기 BLE 장치를 자동으로 찾기 위한 스캔 콜백
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback4AutoDetect = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if(device != null) {
				String name = device.getName();
				if(name != null && name.length() == 18 ) {
					String deviceName = name.substring(2, 9);  // Set Device Name

					if (deviceName.toUpperCase().equals("XXXXXXX")) return;
					if("DS".equals(deviceName.substring(0, 2).toUpperCase()) || "BOX".equals(deviceName.substring(0, 3).toUpperCase()))
						return;
					deviceCount += 1;
					Log.i(TAG, "onScanResult: deviceCount==" + deviceCount + " " + name);


					mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);

					if (deviceCount == 1) {
						bleCallback(device);
					}

					int count = 0;
					srcSet.add(name);
					if (!deviceName.equals(AppConfig.SRC)) {
						for (String value : srcSet) {
							String srcName = value.substring(2, 9);
							if (deviceName.equals(srcName)) {
								count ++;
							}
						}
						if (count >= 2) {
							deviceCount += 1;

							mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);

							if (deviceCount == 1) {
								bleCallback(device);
							}
						}
					} else {
						deviceCount += 1;

						mBluetoothLeService.stopScan(mScanCallback4AutoDetect, mLeScanCallback4AutoDetect);

						if (deviceCount == 1) {
							bleCallback(device);
						}
					}
				}
			}
		}
	};

	private boolean bBleStartCycle = false;

	HashSet<String> srcSet;
}
