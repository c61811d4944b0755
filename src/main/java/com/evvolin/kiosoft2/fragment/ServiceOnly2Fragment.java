package com.evvolin.kiosoft2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.ServiceOnlyActivity;
import com.evvolin.kiosoft2.models.SendProblemResponse;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service-only location, step 2: the machine number and the description of the problem chosen in step 1,
 * sent with sendProblem. The description is kept in the activity for step 1 when going back.
 */
public class ServiceOnly2Fragment extends Fragment {
    private static final String ARG_MACHINE_TYPE = "machineType";
    private static final String ARG_PROBLEM_TYPE = "problemType";
    private static final String ARG_REMARKS = "remarks";
    ServiceOnlyActivity mContext;
    private OnFragment2InteractionListener mListener;
    private String mMachineType;
    private String mProblemType;
    private EditText etMachineNumber;
    private EditText etContent;

    public ServiceOnly2Fragment() {
    }

    public static ServiceOnly2Fragment newInstance(String machineType, String problemType, String remarks) {
        ServiceOnly2Fragment fragment = new ServiceOnly2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_MACHINE_TYPE, machineType);
        args.putString(ARG_PROBLEM_TYPE, problemType);
        args.putString(ARG_REMARKS, remarks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_only2, container, false);
        mMachineType = getArguments().getString(ARG_MACHINE_TYPE);
        mProblemType = getArguments().getString(ARG_PROBLEM_TYPE);
        TextView problem = view.findViewById(R.id.tv_problem);
        problem.setText(mMachineType + ": " + mProblemType);
        etMachineNumber = view.findViewById(R.id.et_machine_number);
        etContent = view.findViewById(R.id.et_content);
        etContent.setText(getArguments().getString(ARG_REMARKS));
        mContext.content = etContent.getText().toString();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mContext.content = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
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
        if (!mContext.isNetworkAvailable()) {
            CommonDialog.openSingleDialog(mContext, getString(R.string.submit_failed), getString(R.string.check_internet));
            return;
        }
        mContext.progressBarOn();
        WbApiModule.sendProblem(mContext, new Callback<SendProblemResponse>() {
            @Override
            public void onResponse(Call<SendProblemResponse> call, Response<SendProblemResponse> response) {
                mContext.progressBarOff();
                if (response.code() == 200) {
                    if (mListener != null)
                        mListener.onClickSubmit();
                } else {
                    CommonDialog.openSingleDialog(mContext, "", Utils.getErrorFromResponse(response));
                }
            }

            @Override
            public void onFailure(Call<SendProblemResponse> call, Throwable t) {
                mContext.progressBarOff();
                CommonDialog.openSingleDialog(mContext, mContext.getString(R.string.submit_failed), mContext.getString(R.string.check_internet));
            }
        }, mProblemType, etContent.getText().toString().trim(), "", "", mMachineType, etMachineNumber.getText().toString().trim());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (ServiceOnlyActivity) context;
        mListener = (OnFragment2InteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragment2InteractionListener {
        void onClickSubmit();
    }
}
