package com.study.privatestudy.ui

import androidx.appcompat.app.AppCompatActivity

/** The AppCompat base of every activity. */
open class BaseActivity : AppCompatActivity()
