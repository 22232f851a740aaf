/*
 * Supplies a new page binder for each page the pager adapter instantiates.
 */
package com.cylalor.permissionguide.widget.viewpager;

public interface ViewHolderFactory<VH extends PageItemBinder> {
    VH createHolder();
}
