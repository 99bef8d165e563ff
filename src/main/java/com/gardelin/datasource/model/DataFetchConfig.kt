package com.gardelin.datasource.model

/**
 * 数据抓取配置
 */
data class DataFetchConfig(
	val version: Int,
	val config: DataItemConfig
)
