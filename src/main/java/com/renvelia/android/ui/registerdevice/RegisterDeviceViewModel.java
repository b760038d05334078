package com.renvelia.android.ui.registerdevice;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * All three LiveData start with no value, so observers fire only after a value is set or posted.
 */
public class RegisterDeviceViewModel extends AndroidViewModel {

    public final MutableLiveData<Integer> registerStatusCode = new MutableLiveData<>();
    public final MutableLiveData<Boolean> registrationComplete = new MutableLiveData<>();
    public final MutableLiveData<Integer> registerErrorMessage = new MutableLiveData<>();

    public RegisterDeviceViewModel(Application application) {
        super(application);
    }
}
