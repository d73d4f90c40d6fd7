package unnamed

// Other names the screens and presenters use for the same view contracts.

typealias BaseContract = LoadMoreListView
typealias ListAdapterView = LoadMoreListView
typealias HelpListView = LoadMoreListView
typealias ApplyHistoryView = BaseListView
typealias SimpleListView = ContractView
typealias ChargeView = ChargeViewContract
