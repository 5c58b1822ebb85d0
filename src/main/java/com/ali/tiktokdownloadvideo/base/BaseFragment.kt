/*
 * Subclasses set up their views in init(), which runs right after the fragment's view exists and
 * onViewCreated's default work.
 */
package com.ali.tiktokdownloadvideo.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun init()
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }
}
