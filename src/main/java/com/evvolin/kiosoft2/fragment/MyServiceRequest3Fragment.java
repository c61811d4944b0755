package com.evvolin.kiosoft2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvolin.kiosoft2.MyServiceRequestActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.SendProblemResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service request, step 3: the problem with the machine picked in step 2, sent with sendProblem;
 * offline it is queued for BaseActivity's timer.
 */
public class MyServiceRequest3Fragment extends Fragment {
    private static final String TAG = "SrTrace";
    private static final String ARG_MACHINE_ID = "machineId";
    private static final String ARG_MACHINE_TYPE = "machineType";
    private static final String ARG_SERIAL_NO = "serialNo";
    private static final String ARG_MODEL = "model";
    private static final String ARG_SRC = "src";
    private String mMachineId;
    private String mMachineType;
    private String mSerialNo;
    MyServiceRequestActivity mContext;
    private OnFragment3InteractionListener mListener;
    private Spinner spProblemType;
    private EditText etContent;

    public MyServiceRequest3Fragment() {
    }

    public static MyServiceRequest3Fragment newInstance(String machineId, String machineType, String serialNo, String model, String src) {
        MyServiceRequest3Fragment fragment = new MyServiceRequest3Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_MACHINE_ID, machineId);
        args.putString(ARG_MACHINE_TYPE, machineType);
        args.putString(ARG_SERIAL_NO, serialNo);
        args.putString(ARG_MODEL, model);
        args.putString(ARG_SRC, src);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queues a request in the format BaseActivity's MyRequestServiceTask sends:
     * elaborate:::serial:::roomId:::machineType:::machineNumber:::problemType/=0=/
     */
    static void saveRequest(String elaborate, String serialNumber, String roomId, String machineType, String machineNumber, String problemType) {
        ConfigManager.saveMyRequestService(ConfigManager.getMyRequestService() + elaborate + ":::" + serialNumber + ":::"
                + roomId + ":::" + machineType + ":::" + machineNumber + ":::" + problemType + "/=0=/");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_service_request3, container, false);
        mMachineId = getArguments().getString(ARG_MACHINE_ID);
        mMachineType = getArguments().getString(ARG_MACHINE_TYPE);
        mSerialNo = getArguments().getString(ARG_SERIAL_NO);
        boolean isDryer = "Dryer".equals(mMachineType);

        TextView machineInfo = view.findViewById(R.id.tv_machine_info);
        machineInfo.setText(getString(isDryer ? R.string.sr2_fragment_dryer : R.string.sr2_fragment_washer) + " " + mMachineId);
        spProblemType = view.findViewById(R.id.sp_problem_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                isDryer ? R.array.machine_problems_dp : R.array.machine_problems_wp, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProblemType.setAdapter(adapter);
        etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });
        return view;
    }

    private void onSubmitPressed() {
        String problemType = spProblemType.getSelectedItem().toString();
        String elaborate = etContent.getText().toString().trim();
        if (!mContext.isNetworkAvailable()) {
            saveOffline(problemType, elaborate);
            return;
        }
        // the location id the activity looked up by the machine's site code, once it has arrived
        String locationId = getArguments().getString("locationid", AppConfig.LOCATION_ID);
        mContext.progressBarOn();
        WbApiModule.sendProblem(sendProblemCallback, problemType, elaborate, mSerialNo, "", mMachineType, mMachineId, locationId);
    }

    private void saveOffline(String problemType, String elaborate) {
        saveRequest(elaborate, mSerialNo, "", mMachineType, mMachineId, problemType);
        Toast.makeText(mContext, mContext.getString(R.string.sr_saved_offline), Toast.LENGTH_LONG).show();
        if (mListener != null)
            mListener.onClickSubmitSuccess();
    }

    private Callback<SendProblemResponse> sendProblemCallback = new Callback<SendProblemResponse>() {
        @Override
        public void onResponse(Call<SendProblemResponse> call, Response<SendProblemResponse> response) {
            mContext.progressBarOff();
            if (response.code() == 200) {
                if (mListener != null)
                    mListener.onClickSubmitSuccess();
            } else if (response.code() == 401) {
                mContext.logout(mContext.getString(R.string.err_session_expired_msg));
            } else {
                mContext.openSingleDialog(mContext, mContext.getString(R.string.submit_failed), Utils.getErrorFromResponse(response), null);
            }
        }

        @Override
        public void onFailure(Call<SendProblemResponse> call, Throwable t) {
            Log.e(TAG, "sendProblem: " + t);
            mContext.progressBarOff();
            saveOffline(spProblemType.getSelectedItem().toString(), etContent.getText().toString().trim());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (MyServiceRequestActivity) context;
        mListener = (OnFragment3InteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragment3InteractionListener {
        void onClickSubmitSuccess();
    }
}
