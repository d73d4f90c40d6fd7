/*
 * Implements DataLoader with a loadData that ignores every call.
 */
package com.dalsavia

import unnamed.DataLoader

class EmptyDialogListener : DataLoader {
    override fun loadData(type: Int) {}
}
