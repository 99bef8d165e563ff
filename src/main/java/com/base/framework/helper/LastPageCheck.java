package com.base.framework.helper;

import java.util.List;

/**
 * The page check of SimpleRecycleViewRefreshLoadWrapperV2, declared in Java so that an override
 * may take the page as List or MutableList. True means a full page: there is more to load.
 */
public interface LastPageCheck<T> {
    boolean checkLastPage(List<T> data);
}
