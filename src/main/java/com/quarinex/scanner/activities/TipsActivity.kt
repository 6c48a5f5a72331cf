package com.quarinex.scanner.activities

import com.quarinex.scanner.R

/** Tips for good scans. */
class TipsActivity : BaseActivity(R.layout.activity_tips)
