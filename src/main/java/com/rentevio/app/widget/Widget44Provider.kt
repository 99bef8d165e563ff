package com.rentevio.app.widget

/**
 * 小部件22, 42, 44共用 WidgetProvider 的逻辑。
 */

class Widget44Provider : WidgetProvider()
