/*
 * Keeps the logged-in user's profile as JSON under user_info in SpUtils. Each update method reads
 * the profile, changes one field and writes it back, and does nothing when no profile is stored.
 */
package unnamed

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.dalsavia.bean.UserInfoBean

object UserCache {
    fun getUserInfo(): UserInfoBean? {
        val user = SpUtils.getString("user_info")
        // An empty stored string means there is no user, so null is returned.
        return if (StringUtils.isEmpty(user)) {
            null
        } else Gson().fromJson(user, UserInfoBean::class.java)
    }

    /**
     * Clears the login flag and the token and posts two events; user_info is left in place.
     */
    fun logout() {
        SpUtils.put("is_login",false)
        SpUtils.put("token", "")
        RxBus.getDefault().post(LoginStateEvent())
        RxBus.getDefault().post(LogoutEvent())
    }

    fun updatePayService() {
        val userInfo = getUserInfo()
        if (userInfo != null) {
            userInfo.is_pay_service = 1
            SpUtils.put("user_info", Gson().toJson(userInfo))
        }
    }

    fun updateAvatar(avatar:String){
        var userInfo = getUserInfo()
        if (userInfo!=null){
            userInfo.avatar = avatar
            SpUtils.put("user_info", Gson().toJson(userInfo))
        }
    }
}
