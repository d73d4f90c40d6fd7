package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentListAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    i9(fm) {
    override fun a(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page when notified, so a
     * replaced fragment list shows up.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

}
