package app.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.log.LogConfig
import app.shower.Shower
import app.task.Task

class SplashFragment : Fragment() {

    /**
     * Set only by newInstance and not saved in arguments, so a recreated fragment has it null;
     * cleared again in onDestroyView.
     */
    private var shower: Shower<SplashFragment, ViewGroup>? = null
    private val logger = LogConfig.withScope("over")
    private val showAction = object : Task() {
        override fun execute() {
            showContent()
        }
    }

    /**
     * Hands this fragment and its root view to the shower; without a shower (recreated, or after
     * onDestroyView) it finishes the host activity instead.
     */
    private fun showContent() {
        if (shower == null) {
            logger.warn("show", "shower is null")
            finishActivity()
            return
        }
        logger.debug("show", "processing [c:$shower]")
        // The cast holds because onCreateView always returns a FrameLayout.
        shower?.show(this, view as ViewGroup)
    }

    fun finishActivity() {
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        // -1 is MATCH_PARENT for both width and height.
        root.layoutParams = FrameLayout.LayoutParams(-1, -1)
        logger.debug("create", "on created view [c:$shower]")
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        shower = null
    }

    override fun onResume() {
        super.onResume()
        // Reached on every resume, not only the first one.
        showAction.run()
    }

    companion object {
        fun newInstance(shower: Shower<SplashFragment, ViewGroup>): SplashFragment {
            // The arguments bundle stays empty; the shower is passed through the field.
            val args = Bundle()
            val fragment = SplashFragment()
            fragment.arguments = args
            fragment.shower = shower
            return fragment
        }
    }
}
