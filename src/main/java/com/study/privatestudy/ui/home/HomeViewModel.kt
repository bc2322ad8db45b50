/*
 * Android ViewModel whose only state is a private LiveData string, set to fixed text when the
 * model is created.
 */
package com.study.privatestudy.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val homeText: MutableLiveData<String>

    init {
        homeText = MutableLiveData<String>()
        homeText.value = "This is home Fragment"
    }
}
