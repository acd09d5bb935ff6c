package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import kotlinx.android.synthetic.main.activity_terms_and_condition.*

/**
 * Shows the operator's terms and conditions: the texts of its settings (angular_meta_app
 * `open_tic_tnc` and `pre_post_tnc`) that the splash and login screens store in the preferences.
 */
class TermsAndConditionActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        tv_back.text = getString(R.string.termsAndCondition)
        btn_back.setOnClickListener(this)

        val terms = listOf("pref open_tic_tnc", "pref pre_post_tnc")
            .mapNotNull { ModelPreferencesManager.getString(it) }
            .filter { it.isNotBlank() }
            .joinToString("<br><br>")
        tvTerms.text = if (terms.isEmpty()) getString(R.string.noTermsAndCondition)
        else HtmlCompat.fromHtml(terms, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) onBackPressed()
    }
}
