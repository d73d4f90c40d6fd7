package unnamed

// Events posted on RxBus.

/** Posted after a login; MainTaskFragment reloads. */
class LoginEvent

/** Posted after a login, when the stored user changed. */
class UserInfoChangedEvent

/** Posted on logout, with LogoutEvent. */
class LoginStateEvent

/**
 * Posted on logout together with LoginStateEvent; MineFragment reloads on this one only.
 */
class LogoutEvent

/** Asks TaskDetailAct to reload its task. */
class TaskRefreshEvent

/** Asks the task lists (samples, orders) to reload. */
class RefreshEvent

/** A newly bound WeChat account. */
class WechatAccountInfo(val account: String)
