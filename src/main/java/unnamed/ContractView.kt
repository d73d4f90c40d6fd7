package unnamed

/**
 * A contract view that adds nothing beyond BaseContract.
 */
interface ContractView : BaseContract {
}
