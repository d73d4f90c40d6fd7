/*
 * Shows a static screen: it inflates the community layout, sets up the toolbar and sets its title.
 */
package com.dalsavia.ui.activity

import android.os.Bundle
import com.dalsavia.R
import com.dalsavia.base.BaseActivity

class CommunityAct : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community)
        initToolbar(this)
        setTitleText("网模社区")
    }
}
