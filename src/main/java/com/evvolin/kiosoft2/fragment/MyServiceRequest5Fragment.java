package com.evvolin.kiosoft2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvolin.kiosoft2.MyServiceRequestActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.SendProblemResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service request without a machine found over Bluetooth: machine type and number typed in, or "Other";
 * sent with sendProblemNew, queued for BaseActivity's timer when offline. Ends like step 3.
 */
public class MyServiceRequest5Fragment extends Fragment {
    private static final String TAG = "SrTrace";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    MyServiceRequestActivity mContext;
    private MyServiceRequest3Fragment.OnFragment3InteractionListener mListener;
    private Spinner spType;
    private Spinner spProblemType;
    private EditText etMachineNumber;
    private EditText etContent;

    public MyServiceRequest5Fragment() {
    }

    public static MyServiceRequest5Fragment newInstance(String param1, String param2) {
        MyServiceRequest5Fragment fragment = new MyServiceRequest5Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_service_request5, container, false);
        spType = view.findViewById(R.id.sp_type);
        spProblemType = view.findViewById(R.id.sp_problem_type);
        etMachineNumber = view.findViewById(R.id.et_machine_number);
        etContent = view.findViewById(R.id.et_content);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                mContext, R.array.machine_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(adapter);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
                String machineType = spType.getSelectedItem().toString();
                boolean other = "Other".equals(machineType);
                spProblemType.setVisibility(other ? View.GONE : View.VISIBLE);
                etMachineNumber.setVisibility(other ? View.GONE : View.VISIBLE);
                ArrayAdapter<CharSequence> problems = ArrayAdapter.createFromResource(mContext,
                        "Dryer".equals(machineType) ? R.array.machine_problems_dp : R.array.machine_problems_wp,
                        android.R.layout.simple_spinner_item);
                problems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spProblemType.setAdapter(problems);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });
        return view;
    }

    private void onSubmitPressed() {
        final String machineType = spType.getSelectedItem().toString();
        final boolean other = "Other".equals(machineType);
        final String problemType = other ? "none" : spProblemType.getSelectedItem().toString();
        final String machineNumber = other ? "" : etMachineNumber.getText().toString().trim();
        final String elaborate = etContent.getText().toString().trim();
        if (other && TextUtils.isEmpty(elaborate)) {
            mContext.openSingleDialog(mContext, "", getString(R.string.submit_issue), null);
            return;
        }
        if (!mContext.isNetworkAvailable()) {
            saveOffline(elaborate, machineType, machineNumber, problemType);
            return;
        }
        mContext.progressBarOn();
        WbApiModule.sendProblemNew(new Callback<SendProblemResponse>() {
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
                Log.e(TAG, "sendProblemNew: " + t);
                mContext.progressBarOff();
                saveOffline(elaborate, machineType, machineNumber, problemType);
            }
        }, machineType, problemType, elaborate, machineNumber);
    }

    private void saveOffline(String elaborate, String machineType, String machineNumber, String problemType) {
        MyServiceRequest3Fragment.saveRequest(elaborate, "", "", machineType, machineNumber, problemType);
        Toast.makeText(mContext, mContext.getString(R.string.sr_saved_offline), Toast.LENGTH_LONG).show();
        if (mListener != null)
            mListener.onClickSubmitSuccess();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (MyServiceRequestActivity) context;
        mListener = (MyServiceRequest3Fragment.OnFragment3InteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
