package unnamed

/**
 * A view contract for the password screen, with nothing beyond BaseContract.
 */
interface PasswordView : BaseContract {

}
