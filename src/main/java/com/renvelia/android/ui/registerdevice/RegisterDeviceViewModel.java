/*
 * Registers the device with the server and reports the outcome through LiveData that the
 * registration screen observes. registerDevice builds an ApiKeys from two string resources and a
 * fresh random UUID. It sends a DeviceReport through the DeviceApi call asynchronously and passes
 * this object, wrapped in RegisterCallback, as the final callback. onSuccess and onError use
 * postValue, so they can be reached from whichever thread the response arrives on.
 */
package com.renvelia.android.ui.registerdevice;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.renvelia.android.R;

import java.util.UUID;

import api.DeviceApi;
import app.keys.ApiKeys;
import app.maia.RegisterCallback;
import app.maia.SdkFeatures;
import app.report.DeviceReport;
import app.scan.ResponseCallback;
import app.scan.ScanRepository;
import callbacks.ResultCallback;
import errors.HttpException;

public class RegisterDeviceViewModel extends AndroidViewModel implements ResultCallback<DeviceReport> {

    public final MutableLiveData<Integer> registerStatusCode = new MutableLiveData<>();
    public final MutableLiveData<Boolean> registrationComplete = new MutableLiveData<>();
    public final MutableLiveData<Integer> registerErrorMessage = new MutableLiveData<>();

    public RegisterDeviceViewModel(Application application) {
        super(application);
    }

    /**
     * Sends this device's report with a new device identifier and the app's SDK client key; the
     * keys are stored only when the server accepts them.
     */
    public void registerDevice() {
        // A new random UUID is made on every call, so calling this twice sends two different
        // device identifiers.
        ApiKeys keys = new ApiKeys(getApplication().getString(R.string.api_base_url),
                getApplication().getString(R.string.maia_sdk_client_key), UUID.randomUUID().toString());
        ScanRepository repo = ScanRepository.getInstance();
        repo.create(DeviceApi.class).registerDevice(new DeviceReport(keys.deviceIdentifier, keys.sdkClientKey))
                .enqueue(new ResponseCallback(repo, new RegisterCallback(keys, new SdkFeatures(), this)));
    }

    @Override
    public void onSuccess(DeviceReport report) {
        // postValue can be called from any thread and hands the value to the main thread for
        // observers.
        registrationComplete.postValue(true);
    }

    @Override
    public void onError(Exception error) {
        // An HttpException maps to the server-error string; any other exception, such as a network
        // failure, maps to the connection-error string. The LiveData carries a string resource id,
        // not text.
        registerErrorMessage.postValue(error instanceof HttpException ? R.string.register_error_server : R.string.register_error_connection);
    }
}
