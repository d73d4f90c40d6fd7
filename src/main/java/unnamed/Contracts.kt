/*
 * Declares the calls each screen can make on its presenter, one interface per feature. Presenters
 * implement these alongside BasePresenter, as ChargeHistoryPresenter does with
 * ApplyHistoryContract. LoginContract alone gives default bodies, so each login presenter
 * overrides only the calls it serves. Every other interface must be implemented in full, so adding
 * a method to one breaks each presenter that implements it until that presenter supplies the
 * method.
 */
package unnamed

// What each presenter offers its screen.

/** Each login presenter implements its own subset. */
interface LoginContract {
    /**
     * The empty defaults mean a call that a presenter does not override quietly does nothing, with
     * no error and no callback to the screen.
     */
    fun register(map: Map<String, Any>) {}
    fun sendSmsCode(mobile: String, type: Int) {}
    fun login(map: Map<String, Any>) {}
}

interface SmsContract {
    fun requestSmsCode(mobile: String, type: Int)
    fun resetPassword(phone: String, pwd: String, code: String)
}

interface PasswordContract {
    fun changePassword(old: String, new: String, repeat: String)
}

interface AnnounceContract {
    fun loadDetail(id: Int)
}

/** page 0 = refresh, 1 = more. */
interface AnnounceListContract {
    fun loadData(page: Int)
}

interface HelpListPresenterContract {
    fun loadData(type: Int)
}

interface ApplyHistoryContract {
    /**
     * loadType 0 restarts from the first page and shows loading; 1 fetches the next page and
     * appends it, as ChargeHistoryPresenter reads it.
     */
    fun loadPage(loadType: Int)
}

interface ChargeContract {
    fun fetchChargeInfo()
    fun fetchService()
    fun submitCharge(map: Map<String, Any>)
}

interface CreditContract {
    fun loadCredits()
}

interface IncomeContract {
    fun loadIncomeTypes()
    fun loadIncomeList(loadType: Int, type: Int, size: Int)
}

interface WithdrawContract {
    fun checkVerifyStatus()
    fun loadIncomeDetail()
    fun withdraw(payMethod: Int, credit2: String, account: String, realname: String)
}

interface BindAccountContract {
    fun bindAccount(account: String, name: String, bank: String, type: Int)
}

interface PayContract {
    fun loadCredit()
    fun confirmPay()
    fun acceptTask(id: Int)
}

interface FeedbackContract {
    fun submitFeedback(content: String)
}

interface HotListContract {
    fun loadHotList()
}

interface NewGuideContract {
    fun loadIdCardInfo()
}

interface IdCardContract {
    fun loadIdCard()
    fun uploadPictures(name: String, number: String, list: MutableList<String>)
}

/**
 * These three interfaces use a Presenting suffix rather than Contract but play the same role: each
 * lists the calls one screen makes on its presenter.
 */
interface LogisticsPresenting {
    fun loadLogistics()
}

interface MainPresenting {
    fun loadMainInfo()
    fun loadMemberInfo()
}

interface VersionPresenting {
    fun loadVersion()
}

interface MemberSettingContract {
    fun loadMemberSetting()
    fun submitInfo(map: MutableMap<String, Any>)
    fun compressImage(localPath: String)
}

interface MemberContract {
    fun loadBanners()
    fun loadService()
    fun loadMemberInfo()
}

interface MemberLevelContract {
    fun loadMemberLevels()
}

interface OauthContract {
    fun loadOauthInfo()
}

interface OrderContract {
    fun refundOrder(id: Int)
    fun completeOrder(id: Int)
    fun loadOrders(status: Int, mode: Int)
}

interface PosterContract {
    fun loadPosters()
}

interface BrokerPresenterContract {
    fun loadBrokerList(type: Int)
}

interface BackSampleContract {
    fun loadData(type: Int, pageSize: Int)
}

interface SampleDetailContract {
    fun loadDetail(id: Int)
    fun submitBackExpress(id: Int, backExpressId: Int, back_express_number: String)
}

interface ShowListContract {
    fun loadList(loadType: Int, keywords: String, categoryId: Int, time: Int, limitLevel: Int, unitPrice: String)
}

interface ShowPresenterContract {
    fun loadShows(type: Int, mCurrentTab: Int)
}

interface ShowUploadContract {
    fun loadShowDetail(id: Int)
    fun submitWithVideo(id: Int, pathList: MutableList<String>, totalList: MutableList<String>, videoThumb: String)
    fun loadTaskConfirm(id: Int)
}
