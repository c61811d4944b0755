package com.evvolin.kiosoft2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.CheckMachine;
import com.evvolin.kiosoft2.models.CoinCollectionResponse;
import com.evvolin.kiosoft2.refactor.bt.IBTMainView;
import com.evvolin.kiosoft2.responseModels.CardBalanceResponse;
import com.evvolin.kiosoft2.services.BluetoothLeService;
import com.evvolin.kiosoft2.utils.CenterDialog;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements IBTMainView, CenterDialog.OnCenterItemClickListener {

    private String TAG1 = "btbt";

    @BindView(R.id.card_id)
    TextView cardNoView;

    private BluetoothLeService mBluetoothLeService;
    private ScanCallback mScanCallback;

    private String mDeviceName = "";
    private String mDeviceSNO = "";
    private String mProductCode = "";

    private String mOldQrCode = "";
    boolean deviceFound = false;
    HashMap<String,CheckMachine> checkMachineMap;

    /******************************************************************
     *   Machine Scanning
     ******************************************************************/


    String deviceAddress;
    boolean isStack = false;
    String stackLable;


    private retrofit2.Callback<CoinCollectionResponse> coinCollectionCallback = new retrofit2.Callback<CoinCollectionResponse>() {
        @Override
        public void onResponse(Call<CoinCollectionResponse> call, Response<CoinCollectionResponse> response) {

        }

        @Override
        public void onFailure(Call<CoinCollectionResponse> call, Throwable t) {


        }
    };

    String newBTInputNum = "";


    private BluetoothAdapter.LeScanCallback mLeScanCallback =new BluetoothAdapter.LeScanCallback() {



        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            deviceFound = false;

            Utils.printByteAsHex(scanRecord,"scan record");

            if (device == null || mBluetoothLeService==null){
                return;
            }

            String sDeviceName = device.getName();

            String labelID;
            if ((null != sDeviceName && sDeviceName.length() == 18)){
                Log.i("BTSCAN", "onScanResult: sDeviceName=="+sDeviceName);
            }
            // 兼容老的
            if(null != sDeviceName && sDeviceName.length()==18 && sDeviceName.substring(9, 15).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15,18).equals(mDeviceName)){

                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;

            }else if(null != sDeviceName && sDeviceName.length()==18 && sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15,18).equals(newBTInputNum)){
                Log.i("BTSCAN", "onScanResult: 输入labelID  " + device.getAddress());
                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                newBTInputNum = "";
            }else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(0, 2).equals(mProductCode) && sDeviceName.substring(9, 15).equals(mDeviceSNO)) { // 新的
                mDeviceName = sDeviceName;

                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                mDeviceSNO = "";
                mProductCode = "";
            } else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(0, 2).equals("Nn") && !sDeviceName.substring(15, 18).equalsIgnoreCase("xxx")) { // 边扫描边绑定的时候，根据labelID（后3位）匹配
                labelID = sDeviceName.substring(15, 18) + "";

                int next = Integer.parseInt(sDeviceName.substring(15, 18)) + 1;
                String nextLabelID = next + "";
                if (nextLabelID.length() == 1) {
                    nextLabelID = "00" + Integer.parseInt(nextLabelID);
                } else if (nextLabelID.length() == 2) {
                    nextLabelID = "0" + Integer.parseInt(nextLabelID);
                }


                if (sDeviceName.substring(9, 15).equals(mDeviceSNO)) { // 新的

                    mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                    mDeviceName = sDeviceName;
                    mDeviceSNO = "";
                    deviceFound = true;
                    isStack = true;
                    stackLable = labelID + "/#" + nextLabelID;
                } else if (sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && (labelID.equals(newBTInputNum) || nextLabelID.equals(newBTInputNum) || labelID.equals(mOldQrCode) || nextLabelID.equals(mOldQrCode))) { // 老的
                    mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                    mDeviceName = sDeviceName;
                    newBTInputNum = "";
                    mOldQrCode = "";
                    deviceFound = true;
                }

            } else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(2, 9).equalsIgnoreCase(AppConfig.SRC) && sDeviceName.substring(15, 18).equals(mOldQrCode)) { // 老的,扫描二维码关联设备

                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                mOldQrCode = "";
            } else if (null != sDeviceName && sDeviceName.length() == 18 && sDeviceName.substring(9, 15).equals(mDeviceSNO)) { // 新的，扫描二维码关联设备

                mDeviceName = sDeviceName;

                mBluetoothLeService.stopScan(mScanCallback,mLeScanCallback);
                deviceFound = true;
                mDeviceSNO = "";
            }


            if(deviceFound) {

                mDeviceName = sDeviceName;

                deviceAddress = device.getAddress();

                mBluetoothLeService.connect(deviceAddress);
                mBluetoothLeService.stopScan(mScanCallback, mLeScanCallback);
            }

        }



    };


    private BluetoothAdapter.LeScanCallback mLeScanCallback4Check = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
            String deviceName = device.getName();
            String mac= device.getAddress();
            if(!TextUtils.isEmpty(deviceName)) {
                if(deviceName.toUpperCase().matches(getString(R.string.bt_name_matches))) {
                    Log.i(TAG1, "onScanResult: " + Thread.currentThread().getName()+ "   name=="+deviceName+"   mac=="+mac);
                    CheckMachine machine = new CheckMachine();
                    machine.setMachineName(deviceName);
                    checkMachineMap.put(mac,machine);
                }
            }
        }
    };


    private retrofit2.Callback<CardBalanceResponse> cardBalanceCallback = new retrofit2.Callback<CardBalanceResponse>() {
        @Override
        public void onResponse(Call<CardBalanceResponse> call, Response<CardBalanceResponse> response) {
            String msg = Utils.getErrorFromResponse(response);
            int code = response.code();
            switch (code) {
                case 200:
                    String card_number = response.body().getCard_number();
                    ConfigManager.saveCardInfo(response.body().getCard_balance(), card_number);
                    cardNoView.setText(getString(R.string.washboard_card_no, card_number));
                    getToken(1);
                    break;

                case 401:
                    logout(getString(R.string.err_session_expired_msg));
                    break;

                default:
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_card_bal), msg);
                    break;
            }

        }

        @Override
        public void onFailure(Call<CardBalanceResponse> call, Throwable t) {
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };
}
