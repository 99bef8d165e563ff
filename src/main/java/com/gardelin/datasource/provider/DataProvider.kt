package com.gardelin.datasource.provider

import com.gardelin.datasource.model.DataResponse
import com.gardelin.datasource.model.ProviderItem

/**
 * Implementations turn one ProviderItem into a DataResponse; callers depend only on this method.
 */
interface DataProvider {

    /**
     * 执行取数逻辑
     * @param providerItem 取数项
     * @return 数据响应
     */
    fun fetchData(providerItem: ProviderItem): DataResponse
}
