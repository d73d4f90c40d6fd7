/*
 * Declares the Retrofit endpoints the app calls, each an HTTP POST to a path resolved against the
 * base URL of the Retrofit instance that creates it. Every method returns Call<String>, so the
 * body arrives as raw text that callers parse themselves: HelpDetailPresenter and
 * HelpListPresenter run it through parseResponse and then map result.data with Gson. Requests with
 * arguments are form encoded, either field by field or from a map the caller builds. The list
 * calls take a current_page number, and HelpListPresenter's paging starts that number at 1.
 */
package unnamed

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Keeps Kotlin from writing wildcard types such as List<? extends MultipartBody.Part> and
 * Map<String, ? extends Object> into the JVM signatures that Retrofit reads by reflection.
 */
@JvmSuppressWildcards
interface ApiService {
    @POST("getMemberInfo")
    fun getMemberInfo(): Call<String>

    @POST("register")
    @FormUrlEncoded
    fun register(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("login")
    @FormUrlEncoded
    fun login(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("getSmsCode")
    @FormUrlEncoded
    fun getSmsCode(@Field("mobile") mobile: String?, @Field("type") type: Int): Call<String>

    @POST("memberIdCard")
    @FormUrlEncoded
    fun getMemberIdCard(@Field("type") type: Int): Call<String>

    /**
     * Posts to the same memberIdCard path as getMemberIdCard, but sends a field map built by the
     * caller instead of a single type field.
     */
    @POST("memberIdCard")
    @FormUrlEncoded
    fun submitMemberIdCard(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("getHostTag")
    fun getHostTag(): Call<String>

    @POST("getNewMember")
    fun getNewMember(): Call<String>

    @POST("getMainInfo")
    fun getMainInfo(): Call<String>

    @POST("getBannerForMember")
    fun getBannerForMember(): Call<String>

    @POST("getNoticeLists")
    @FormUrlEncoded
    fun getNoticeLists(@Field("current_page") currentPage: Int): Call<String>

    @POST("getNoticeInfo")
    @FormUrlEncoded
    fun getNoticeInfo(@Field("id") noticeId: Int): Call<String>

    @POST("getPoster")
    fun getPoster(): Call<String>

    @POST("getMemberForOath")
    fun getMemberForOath(): Call<String>

    @POST("getMemberForSetting")
    fun getMemberForSetting(): Call<String>

    @POST("getMemberLevel")
    fun getMemberLevel(): Call<String>

    @POST("uploads/picture")
    @Multipart
    fun uploadPictures(@Part multipartBodyList: List<MultipartBody.Part>): Call<String>

    @POST("getHelpLists")
    @FormUrlEncoded
    fun getHelpLists(@Field("current_page") currentPage: Int): Call<String>

    @POST("getHelpInfo")
    @FormUrlEncoded
    fun getHelpInfo(@Field("id") helpId: Int): Call<String>

    @POST("bindOathAccount")
    @FormUrlEncoded
    fun bindOathAccount(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("forgetPassword")
    @FormUrlEncoded
    fun forgetPassword(
        @Field("mobile") mobile: String?,
        @Field("password") password: String?,
        @Field("code") code: String?
    ): Call<String>

    @POST("getTaskLists")
    @FormUrlEncoded
    fun getTaskLists(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("saveMemberForSetting")
    @FormUrlEncoded
    fun saveMemberForSetting(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("editAvatar")
    @FormUrlEncoded
    fun editAvatar(@Field("avatar") avatar: String?): Call<String>

    @POST("updatePassword")
    @FormUrlEncoded
    fun updatePassword(
        @Field("old_password") oldPassword: String?,
        @Field("password") password: String?,
        @Field("repassword") repassword: String?
    ): Call<String>

    @POST("getMyCredit")
    fun getMyCredit(): Call<String>

    @POST("getTaskInfo")
    @FormUrlEncoded
    fun getTaskInfo(@Field("id") id: Int): Call<String>

    @POST("payForServiceFee")
    fun payForServiceFee(): Call<String>

    @POST("getTaskJoinLists")
    @FormUrlEncoded
    fun getTaskJoinLists(
        @Field("status") status: String?,
        @Field("current_page") currentPage: Int
    ): Call<String>

    @POST("confirmTask")
    @FormUrlEncoded
    fun confirmTask(@Field("id") id: Int): Call<String>

    @POST("getChargeType")
    fun getChargeType(): Call<String>

    @POST("getCustomer")
    fun getCustomer(): Call<String>

    @POST("postRecharge")
    @FormUrlEncoded
    fun postRecharge(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("postFeedback")
    @FormUrlEncoded
    fun postFeedback(@FieldMap params: Map<String, Any?>?): Call<String>

    /**
     * This is the only path under an extra api/ segment; request_pass is sent as an int alongside
     * the type and version strings.
     */
    @POST("api/getVersion")
    @FormUrlEncoded
    fun getVersion(
        @Field("request_pass") requestPass: Int,
        @Field("type") type: String?,
        @Field("version") version: String?
    ): Call<String>

    @POST("getExpressLists")
    fun getExpressLists(): Call<String>

    @POST("getRechargeChannel")
    fun getRechargeChannel(): Call<String>

    @POST("getRanking")
    @FormUrlEncoded
    fun getRanking(@Field("type") type: Int): Call<String>

    @POST("getMySampleLists")
    @FormUrlEncoded
    fun getMySampleLists(
        @Field("current_page") currentPage: Int,
        @Field("type") type: Int
    ): Call<String>

    @POST("getBackSampleInfo")
    @FormUrlEncoded
    fun getBackSampleInfo(@Field("id") id: Int): Call<String>

    @POST("getRechargeLists")
    @FormUrlEncoded
    fun getRechargeLists(@Field("current_page") currentPage: Int): Call<String>

    @POST("getWithdrawInfo")
    fun getWithdrawInfo(): Call<String>

    @POST("postWithdraw")
    @FormUrlEncoded
    fun postWithdraw(@FieldMap params: Map<String, Any?>?): Call<String>

    @POST("getWithdrawLists")
    @FormUrlEncoded
    fun getWithdrawLists(@Field("current_page") currentPage: Int): Call<String>

    @POST("getChargeLists")
    @FormUrlEncoded
    fun getChargeLists(
        @Field("current_page") currentPage: Int,
        @Field("type") type: String?,
        @Field("direction") direction: Int
    ): Call<String>

    @POST("completeTask")
    @FormUrlEncoded
    fun completeTask(@FieldMap params: Map<String, Any?>?): Call<String>
}
