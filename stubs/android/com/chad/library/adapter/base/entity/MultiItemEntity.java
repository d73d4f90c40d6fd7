// Stand-in for com.chad.library.adapter.base.entity.MultiItemEntity (BaseRecyclerViewAdapterHelper 2.x), not served by
// any registry: only the members this app calls, written from its callers. Java, as the library is, so that callers
// read it as the itemType property.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
