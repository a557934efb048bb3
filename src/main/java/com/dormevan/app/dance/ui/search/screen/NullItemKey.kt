package com.dormevan.app.dance.ui.search.screen

/** 默认 contentType：任意 item 均返回 null */
val nullItemKey: (item: Any?) -> Any? = { null }
